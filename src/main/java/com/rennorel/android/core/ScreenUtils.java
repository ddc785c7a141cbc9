/*
 * Reads screen measurements: width and height from resource display metrics, the status bar height
 * from the platform dimension, and the full physical pixel size used to classify tall full-screen
 * devices.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * 全面屏判定的最小长宽比
     */
    private static final float ALL_SCREEN_RATIO = 1.97f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; 0 is returned when the
        // platform has none.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * 屏幕真实像素尺寸（含虚拟按键等），{宽, 高}
     */
    public static int[] getAccurateScreenDpi(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            // getRealMetrics includes areas such as the navigation bar that the resource metrics
            // leave out.
            display.getRealMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 是否全面屏（长边/短边 >= 1.97）
     */
    public static boolean isAllScreenDevice(Context context) {
        int[] size = getAccurateScreenDpi(context);
        // Taking the short and long side makes the test independent of orientation.
        float w = Math.min(size[0], size[1]);
        float h = Math.max(size[0], size[1]);
        // Guards the division below against a zero-size display.
        if (w <= 0) {
            return false;
        }
        // Example: 1080×2340 gives 2340 / 1080 ≈ 2.17, true; 1080×1920 gives ≈ 1.78, false.
        return h / w >= ALL_SCREEN_RATIO;
    }
}
