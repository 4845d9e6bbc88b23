package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Tencent push SDK (the SDK and its push servers cannot be had here). It
 * registers nothing and delivers no message: registration reports a failure to the callback.
 */
public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onFail(null, -1, "push service not available");
        }
    }
}
