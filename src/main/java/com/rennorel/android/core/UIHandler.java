/*
 * One Handler bound to the main Looper, created when the class loads, for posting work to the UI
 * thread from any thread.
 */
package com.rennorel.android.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class UIHandler {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        sHandler.post(runnable);
    }

    /**
     * 延时执行，注意：延时参数在前
     */
    public static void postDelayed(long delayMillis, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Arguments are passed on in Handler's own order, runnable first.
        sHandler.postDelayed(runnable, delayMillis);
    }
}
