/*
 * Detects Xiaomi-family devices by comparing build manufacturer and brand, ignoring case, against
 * the Xiaomi and Redmi names.
 */
package com.rennorel.android.core;

import android.os.Build;

/**
 * 系统/厂商判断
 */
public class OSUtils {

    public static boolean isXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND)
                || "redmi".equalsIgnoreCase(Build.BRAND);
    }
}
