package com.melverix.wifimousefree.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class DelayedTask {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void run(long delayMillis, Runnable task) {
        handler.postDelayed(task, delayMillis);
    }
}
