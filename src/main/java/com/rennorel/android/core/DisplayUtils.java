/*
 * Converts between dp and px using the display density. It also filters repeated clicks that
 * arrive within 500 ms by comparing elapsedRealtime with static timestamps shared by all callers.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.os.SystemClock;

/**
 * 尺寸换算、防连点
 */
public class DisplayUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starts at -500 so the very first click is never fast, even when elapsedRealtime is still
     * under 500 ms after boot.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;
    private static int lastClickViewId = -1;
    private static long lastClickTimeNew = -FAST_CLICK_INTERVAL;

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value: 10 dp at density 2.75 is 27.5,
        // giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 是否快速重复点击（任意控件）
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        // Only an accepted click moves the timestamp, so taps every 300 ms starting at 0 pass on
        // alternate taps (0, 600, 1200).
        lastClickTime = now;
        return false;
    }

    /**
     * 同一个控件是否快速重复点击
     */
    public static boolean isFastDoubleClickNew(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastClickViewId && now - lastClickTimeNew < FAST_CLICK_INTERVAL) {
            return true;
        }
        // A different view id is always accepted and becomes the tracked view, so switching views
        // resets the window.
        lastClickViewId = viewId;
        lastClickTimeNew = now;
        return false;
    }
}
