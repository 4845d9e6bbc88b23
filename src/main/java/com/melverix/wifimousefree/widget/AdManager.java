package com.melverix.wifimousefree.widget;

import android.content.Context;

import com.melverix.wifimousefree.util.sharedData;

/**
 * Keeps the record of the house ads shown (OurAdActivity): how many and when the last one was.
 */
public class AdManager {
    private static volatile AdManager instance;
    private final Context mContext;

    private AdManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) instance = new AdManager(context);
            }
        }
        return instance;
    }

    public void onAdShown() {
        sharedData sd = sharedData.getDefault(mContext);
        sd.saveInt("ouradshown", sd.getInt("ouradshown", 0) + 1);
        sd.saveLong("ouradlasttime", System.currentTimeMillis());
    }
}
