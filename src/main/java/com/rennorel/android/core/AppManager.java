/*
 * Reads two facts about the installed app: whether it is built debuggable and its version name,
 * answering false or an empty string when the information is unavailable.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rennorel.android.BizApplication;

/**
 * 应用信息
 */
public class AppManager {

    /**
     * 是否调试包（取应用的 debuggable 标志）
     */
    public static boolean isDebug() {
        BizApplication application = BizApplication.getInstance();
        // Before the application instance exists, the app is treated as a non-debug build.
        if (application == null) {
            return false;
        }
        ApplicationInfo info = application.getApplicationInfo();
        // Tests the debuggable bit in the flags of the installed application.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null context, a missing package or a null versionName all give an empty string
            // rather than null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
