/*
 * Serves two single-value URIs under an authority built from the app's package name:
 * device_id_time returns the installation's device-id time, and api_key reads or replaces an API
 * key string kept in shared preferences under key_client_key. onCreate must run before query or
 * update, since it initialises Utils and builds the URI matcher both use. Insert and delete change
 * nothing, update touches only api_key, and buildApiKeyValues makes the ContentValues that update
 * reads.
 */
package com.raltatia.datacollection;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.raltatia.datacollection.utils.Utils;

public class RaltatiaContentProvider extends ContentProvider {
	private static final int DEVICE_ID_TIME = 1;
	private static final int API_KEY = 2;

	public UriMatcher uriMatcher;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();

		Utils.init(context);

		// NO_MATCH is the code for the root and any unregistered path, which query maps to a null
		// cursor and update to 0 rows.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(
				getAuthority(context),
				"device_id_time",
				DEVICE_ID_TIME);
		uriMatcher.addURI(getAuthority(context), "api_key", API_KEY);

		return true;
	}

	public static String getAuthority(Context context) {
		// For package "com.example.app" this gives "com.example.app.RaltatiaContentProvider".
		return context.getPackageName() + ".RaltatiaContentProvider";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor;

		switch (uriMatcher.match(uri)) {
			case DEVICE_ID_TIME:
				cursor = newSingleRowCursor(
						"device_id_time",
						Installation.getInstance().getDeviceIdTime());
				break;
			case API_KEY:
				SharedPreferences pref = PreferenceManager.InstanceHolder.INSTANCE.getSharedPreferences();
				// A missing preference reads as an empty string, so the cursor still has one row.
				String encryptedApiKey = pref.getString("key_client_key", "");
				cursor = newSingleRowCursor("api_key", encryptedApiKey);
				break;
			default:
				cursor = null;
		}

		return cursor;
	}

	/**
	 * Builds a one-column, one-row cursor named after the key, e.g. ("api_key", "x") gives column
	 * api_key holding x.
	 */
	public final MatrixCursor newSingleRowCursor(String key, String value) {
		MatrixCursor cursor = new MatrixCursor(new String[] { key });
		cursor.addRow(new String[] { value });
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int match = uriMatcher.match(uri);

		if (match != API_KEY) {
			return 0;
		}

		String apiKey = "";
		if (values != null) apiKey = values.getAsString("encrypted_api_key");

		// Null ContentValues, a missing key or an empty string all end here with an exception
		// instead of storing an empty key.
		if (TextUtils.isEmpty(apiKey)) {
			throw new IllegalArgumentException("Requested apiKey update with an invalid value (null or empty)");
		}

		SharedPreferences.Editor editor = PreferenceManager.InstanceHolder.INSTANCE.getSharedPreferences().edit();
		// commit writes synchronously, so the new key is stored before 1 is returned.
		editor.putString("key_client_key", apiKey).commit();

		return 1;
	}

	public static ContentValues buildApiKeyValues(String apiKey) {
		ContentValues values = new ContentValues(1);
		values.put("encrypted_api_key", apiKey);
		return values;
	}
}
