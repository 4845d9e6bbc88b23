/*
 * Settings screen that sends each row tap to another screen, an outside link or an in-app purchase
 * action, and keeps the paid-feature flags held by freePaid in step with the billing service.
 * onCreate binds the billing service, whose connection callbacks fill mService, and routes every
 * row to onClick. startBuy and restoreFeatures both go through mService, and a purchase started by
 * startBuy completes in onActivityResult under request code 1001. onResume reapplies the stored
 * theme, hides the remove-ads row once freePaid reports ads off, and swaps the message icon by the
 * unread flag.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.FloatView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private RelativeLayout rl_buy_pro;
	private RelativeLayout rl_general;
	private RelativeLayout rl_facebook;
	private RelativeLayout rl_restore;
	private RelativeLayout rl_removeads;
	private RelativeLayout rl_invite;
	private RelativeLayout rl_testing;
	private RelativeLayout rl_faq;
	private RelativeLayout rl_setup;
	private RelativeLayout rl_handwriting;
	private RelativeLayout rl_message;
	private TextView tv_version;
	/**
	 * Billing interface, null until onServiceConnected runs and set back to null on disconnect;
	 * startBuy and restoreFeatures call it directly.
	 */
	private IInAppBillingService mService;
	private ImageView iv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// In-app billing
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The binding is asynchronous, so mService is not usable right after this call; it becomes
		// set only when mServiceConn is called back.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		iv_back = (ImageView) findViewById(R.id.iv_setting_back);
		rl_buy_pro = (RelativeLayout) findViewById(R.id.rl_buy_pro);
		rl_general = (RelativeLayout) findViewById(R.id.rl_general);
		rl_facebook = (RelativeLayout) findViewById(R.id.rl_facebook);
		rl_restore = (RelativeLayout) findViewById(R.id.rl_restore);
		rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);
		rl_testing = (RelativeLayout) findViewById(R.id.rl_testing);
		rl_faq = (RelativeLayout) findViewById(R.id.rl_faq);
		rl_setup = (RelativeLayout) findViewById(R.id.rl_setup);
		rl_handwriting = (RelativeLayout) findViewById(R.id.rl_handwriting);
		rl_removeads = (RelativeLayout) findViewById(R.id.rl_removeads);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_message = (ImageView) findViewById(R.id.iv_message);

		iv_back.setOnClickListener(this);
		rl_buy_pro.setOnClickListener(this);
		rl_general.setOnClickListener(this);
		rl_facebook.setOnClickListener(this);
		rl_restore.setOnClickListener(this);
		rl_invite.setOnClickListener(this);
		rl_testing.setOnClickListener(this);
		rl_faq.setOnClickListener(this);
		rl_setup.setOnClickListener(this);
		rl_handwriting.setOnClickListener(this);
		rl_removeads.setOnClickListener(this);
		rl_message.setOnClickListener(this);

		// set version
		try {
			// If the package lookup throws, the version text keeps whatever the layout gave it and
			// the exception is only printed.
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pi.versionName;
			tv_version.setText(getString(R.string.app_name) + " V" + version);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The floating view is hidden while this screen is open.
		FloatView.getDefault(this).hide();
	}

	private void setTheme() {
		// Falls back to "blue" when no theme is stored; any other unknown value matches no branch
		// and leaves the background as the layout set it.
		String theme = sharedData.getDefault(this).getString("theme", "blue");
		View view = findViewById(R.id.ll_general);
		if (theme.equals("blue")) {
			view.setBackgroundResource(R.drawable.blue_bg);
		} else if (theme.equals("red")) {
			view.setBackgroundColor(Color.parseColor("#960001"));
		} else if (theme.equals("dark")) {
			view.setBackgroundColor(Color.parseColor("#000000"));
		} else if (theme.equals("green")) {
			view.setBackgroundColor(Color.parseColor("#0d5302"));
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so a theme or flag changed while another screen was on top takes
		// effect when this screen returns.
		super.onResume();
		// set Theme
		setTheme();
		// hide the remove-ads entry when ads are already off
		freePaid paidFeatures = new freePaid(SettingsActivity.this);
		if (!paidFeatures.isShowOrHideAds()) {
			// Nothing in this class sets the row back to VISIBLE, so once hidden it stays hidden
			// for the life of this activity.
			rl_removeads.setVisibility(View.GONE);
		}
		// news
		boolean isUnreadmessage = sharedData.getDefault(this).getBoolean(
				"unreadmessage", false);
		if (isUnreadmessage) {
			iv_message.setBackgroundResource(R.mipmap.ic_message_new);
		} else {
			iv_message.setBackgroundResource(R.mipmap.ic_message_nor);
		}
	}

	/**
	 * Unbinds only while mService is set, that is after onServiceConnected and before any
	 * onServiceDisconnected.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Bridges the asynchronous bind from onCreate to the mService field.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Closing slides right, while the rows that open another screen below slide left.
		case R.id.iv_setting_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.rl_general:
			Intent intent_general = new Intent(this, GeneralActivity.class);
			startActivity(intent_general);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_buy_pro:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=com.melverix.wifimouse"));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_facebook:
			Intent bonusintent = new Intent(this, bonusActivity.class);
			startActivity(bonusintent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_restore:
			restoreFeatures();
			break;
		case R.id.rl_removeads:
			startBuy();
			break;
		case R.id.rl_invite:
			invitefriends();
			break;
		case R.id.rl_testing:
			Intent googlePlus = new Intent(android.content.Intent.ACTION_VIEW);
			googlePlus
					.setData(Uri
							.parse("https://plus.google.com/communities/000000000000000000000"));
			startActivity(googlePlus);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_faq:
			Intent intent_faq = new Intent(this, FAQActivity.class);
			startActivity(intent_faq);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_setup:
			Intent intent_setup = new Intent(this, SetupActivity.class);
			startActivity(intent_setup);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_handwriting:
			Intent intent_hw = new Intent(this, HandwritingActivity.class);
			startActivity(intent_hw);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_message:
			Intent intent_news = new Intent(this, NewsActivity.class);
			// Tells NewsActivity it was opened from settings.
			intent_news.putExtra("startmode", "settings");
			startActivity(intent_news);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a buy intent for the "removeads" item with billing API version 3. Response 0
	 * launches the purchase screen, whose result comes back to onActivityResult under request code
	 * 1001. Response 7 means the item is already owned, so ads are switched off at once without a
	 * purchase screen. Any other code is only logged, and any exception, including one thrown
	 * while mService is still null, is printed and swallowed.
	 */
	private void startBuy() {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					"removeads", "inapp",
					"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			int result = buyIntentBundle.getInt("RESPONSE_CODE");
			Log.i("removeads", "start to buy" + result);
			if (result == 0) {
				PendingIntent buyIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				startIntentSenderForResult(buyIntent.getIntentSender(), 1001,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
			} else if (result == 7) {
				// already purchased !
				freePaid paidFeatures = new freePaid(SettingsActivity.this);
				paidFeatures.setShowAds(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restoreFeatures() {
		try {
			// Asks for all owned "inapp" items; the null argument requests the first page.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(),
					"inapp", null);
			Log.i("restorefeatures", "start.....");
			int response = ownedItems.getInt("RESPONSE_CODE");
			Log.i("restorefeatures", "result :" + response);
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems
						.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String continuationToken = ownedItems
						.getString("INAPP_CONTINUATION_TOKEN");

				freePaid paidFeatures = new freePaid(SettingsActivity.this);
				// The three lists run in parallel by index, so entry i of each describes the same
				// purchase.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
					Log.i("purchased", sku);
					// Each known SKU turns on its matching freePaid flag. For example an owned
					// list of "joystick" and "removeads" sets the joystick flag and turns ads off;
					// SKUs matching no branch are ignored.
					if (sku.equals("mediacontroller")) {
						paidFeatures.setMediaController(true);
					} else if (sku.equals("fullkeyboard")) {
						paidFeatures.setFullkeyboard(true);
					} else if (sku.equals("joystick")) {
						paidFeatures.setJoystick(true);
					} else if (sku.equals("remoteapplications")) {
						paidFeatures.setRemoteapplications();
					} else if (sku.equals("rdp")) {
						paidFeatures.setRDP(true);
					} else if (sku.equals("removeads")) {
						paidFeatures.setShowAds(false);
					} else if (sku.endsWith("fileexplorer")) {
						paidFeatures.setFileExplorer(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown after the try block, so the toast appears whether or not the query succeeded.
		Toast.makeText(this, getString(R.string.setting_restore_ok),
				Toast.LENGTH_SHORT).show();
	}

	private void invitefriends() {
		try {
			// Builds an invite intent carrying the app name, message, deep link, image and button
			// text; any failure while building or launching it is ignored.
			Intent intent = new AppInviteInvitation.IntentBuilder(
					getString(R.string.app_name))
					.setMessage(getString(R.string.setting_invite_subject))
					.setDeepLink(Uri.parse("android-app://com.melverix.wifimousefree"))
					.setCustomImage(
							Uri.parse("http://media.example/img/n1-2.png"))
					.setCallToActionText(
							getString(R.string.setting_invite_Download)).build();
			// Request code 20015 is not handled in onActivityResult, so its result only reaches
			// the superclass.
			startActivityForResult(intent, 20015);
		} catch (Exception e) {
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from startBuy (request code 1001) that carry data are examined; every other
		// request passes straight to super.
		if (requestCode == 1001 && data != null) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == RESULT_OK) {
				try {
					// On success the purchase JSON gives the productId, and only "removeads"
					// changes a flag here; a parse failure is printed and no flag changes.
					JSONObject jo = new JSONObject(purchaseData);
					String productId = jo.getString("productId");
					Log.i("purchase result",
							"You have bought the " + productId
									+ ". Excellent choice, adventurer!");
					if (productId.equals("removeads")) {
						freePaid paidFeatures = new freePaid(
								SettingsActivity.this);
						paidFeatures.setShowAds(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i("onactivityresult", "purchase failed");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the back key just like the back icon, returning true so the default back handling
	 * does not also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
