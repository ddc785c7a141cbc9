/*
 * Interprets the grant results of a permission request and declares a granted/denied callback.
 */
package com.rennorel.android.core;

import android.content.pm.PackageManager;

/**
 * 权限申请结果
 */
public class PermissionHelper {

    public interface PermissionsListener {
        void onGranted();

        void onDenied();
    }

    public static boolean isGranted(int[] grantResults) {
        // An empty result array counts as not granted; otherwise every entry must be
        // PERMISSION_GRANTED.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
