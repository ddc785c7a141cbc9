/*
 * Collects device details for reporting: SDK level, OS release, model, a vendor check and hashed
 * identifiers. Each identifier getter returns an empty string instead of throwing when the value
 * cannot be read. Otherwise it returns the MD5 of the raw value from MD5Utils.
 */
package com.rennorel.android.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（设备标识均以 MD5 上报，取不到时为空串）
 */
public class DeviceManager {

    public static int getSDKint() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean isHuawei() {
        // True when the manufacturer is huawei or the brand is huawei or honor, ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * IMEI 的 MD5（需要 READ_PHONE_STATE，Android 10 起不可读）
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiByMd5(Context context) {
        // Returns "" before touching TelephonyManager on Android 10 and later, without
        // READ_PHONE_STATE, or with a null context.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            // An empty or missing IMEI yields "" rather than the hash of an empty string.
            return TextUtils.isEmpty(imei) ? "" : MD5Utils.getMd5Value(imei);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * OAID 需要移动安全联盟 SDK，本应用未集成
     */
    public static String getOaid() {
        // Always empty, so callers must treat OAID as unavailable.
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidIdByMd5(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "" : MD5Utils.getMd5Value(androidId);
    }

    /**
     * wlan0 网卡 MAC 的 MD5
     */
    public static String getMacByMd5(Context context) {
        try {
            // Only the first interface named wlan0, ignoring case, is used; if there is none the
            // loop ends and "" is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is written as two uppercase hex digits joined by colons, so bytes
                    // 0x0A and 0xFF give "0A:FF"; Formatter treats a negative byte as unsigned
                    // here.
                    sb.append(String.format("%02X", b));
                }
                return MD5Utils.getMd5Value(sb.toString());
            }
        } catch (Exception e) {
            // Errors are logged and fall through to the empty result.
            LogHelper.e("DeviceManager", "getMacByMd5 error: " + e.getMessage());
        }
        return "";
    }
}
