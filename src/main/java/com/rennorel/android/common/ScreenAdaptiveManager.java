/*
 * Overrides display density so layouts scale with the screen width instead of the device's own
 * density. setCustomDensity writes the same density, scaledDensity and dpi into both the
 * application's and the activity's DisplayMetrics. It must therefore run for each activity whose
 * views should use these values.
 */
package com.rennorel.android.common;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.rennorel.android.core.LogHelper;

public final class ScreenAdaptiveManager {
    private ScreenAdaptiveManager(){
    }

    private static final String TAG =
            ScreenAdaptiveManager.class.getSimpleName();

    //屏幕宽度
    private static final float WIDTH = 1080;
    //屏幕高度
    private static final float HIGH = 1280;

    private static float sTextScaledDensity;
    private static float sTextDensity;

    public static void setCustomDensity(Activity activity) {
        setCustomDensity(activity, true);
    }

    /**
     * @param activity
     * @param widthBased 为true时以640为基准宽度，否则以540为基准宽度
     */
    public static void setCustomDensity(Activity activity, boolean widthBased) {
        DisplayMetrics displayMetrics =
                activity.getApplication().getResources().getDisplayMetrics();
        float targetDensity;
        if (widthBased) {
            // A 1920-pixel-wide screen gives density 3.0 and dpi 480 in width-based mode, or about
            // 3.56 and dpi 568 otherwise. scaledDensity gets the same value, so sp text ignores
            // the user's font scale.
            targetDensity = displayMetrics.widthPixels / 640f;
        } else {
            targetDensity = displayMetrics.widthPixels / 540f;
        }

        int targetDpi = (int) (160 * targetDensity);

        LogHelper.i(TAG, "displayMetrics.widthPixels " + displayMetrics.widthPixels);
        LogHelper.i(TAG, "targetDensity " + targetDensity);
        LogHelper.i(TAG, "targetDpi " + targetDpi);

        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetDensity;
        displayMetrics.densityDpi = targetDpi;

        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetDensity;
        activityDisplayMetrics.densityDpi = targetDpi;
    }
}
