/*
 * Shows short or long toasts with the application context, on the main thread directly or posted
 * through UIHandler when called from another thread.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 封装（非主线程调用时切到主线程显示）
 */
public class ToastManager {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLengthLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // A null context or empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context outlives any activity, so a toast posted after an activity
        // closes still has a valid context; the passed context is used if it has none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toast needs a Looper thread, so calls from other threads are queued onto the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
            return;
        }
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, duration).show();
            }
        });
    }
}
