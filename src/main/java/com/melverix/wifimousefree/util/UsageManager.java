/*
 * Keeps a per-day counter in SharedPreferences that limits a feature to three uses a day.
 * canUseProFeature resets the counter when the stored day differs from today, so it should run
 * before incrementUsageCount each day. getRemainingTimes calls it too, so it may also do that
 * reset.
 */
package com.melverix.wifimousefree.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UsageManager {
    private static final String PREF_NAME = "WiFiMouseUsagePrefs";
    private static final String KEY_USAGE_COUNT = "usage_count";
    private static final String KEY_LAST_USAGE_DATE = "last_usage_date";
    private static final int DAILY_FREE_LIMIT = 3;

    public static boolean canUseProFeature(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The day is formatted with US digits, so the stored string compares the same under any
        // locale; before any day is stored, the default never matches today, so the first call
        // counts as a new day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String currentDate = sdf.format(new Date());
        String lastDate = prefs.getString(KEY_LAST_USAGE_DATE, "");

        if (!currentDate.equals(lastDate)) {
            // 新的一天，重置计数
            prefs.edit().putString(KEY_LAST_USAGE_DATE, currentDate).putInt(KEY_USAGE_COUNT, 0).apply();
            return true;
        }

        int count = prefs.getInt(KEY_USAGE_COUNT, 0);
        return count < DAILY_FREE_LIMIT;
    }

    public static void incrementUsageCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_USAGE_COUNT, 0);
        prefs.edit().putInt(KEY_USAGE_COUNT, count + 1).apply();
    }

    public static int getRemainingTimes(Context context) {
        if (!canUseProFeature(context)) return 0;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_USAGE_COUNT, 0);
        // With two uses recorded today this gives 3 - 2 = 1; the check above returns 0 once the
        // count reaches 3.
        return DAILY_FREE_LIMIT - count;
    }
}
