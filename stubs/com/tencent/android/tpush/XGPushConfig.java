package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Tencent push SDK's settings (the SDK cannot be had here): keeps nothing.
 */
public class XGPushConfig {
    public static void enableDebug(Context context, boolean debug) {
    }
}
