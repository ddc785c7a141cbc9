package com.rennorel.android.core;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceManager {

    public static int getSDKint() {
        return Build.VERSION.SDK_INT;
    }
}
