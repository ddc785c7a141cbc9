/*
 * Collects the request fields shared by backend calls into a string map: login token, channel, app
 * and OS version, device model, hashed device identifiers, and fixed language and terminal values.
 * It can also flatten that map into a key=value string. Every insertion goes through put, so the
 * map never holds a null value.
 */
package com.rennorel.android.http;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.ChannelManager;
import com.rennorel.android.core.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public class BizCommonFieldMap {

    /**
     * Builds a new HashMap on each call, so one caller's changes never reach another. The keys are
     * non-null constants, so the map always ends up with the eleven entries below, and a missing
     * value is stored as an empty string.
     */
    public static Map<String, String> buildCommonFieldMap() {
        Map<String, String> map = new HashMap<>();
        put(map, BizHttpConstants.TOKEN, LoginController.getToken());
        put(map, BizHttpConstants.CHANNEL, ChannelManager.getChannel(BizApplication.getInstance()));
        put(map, BizHttpConstants.APP_VERSION, AppManager.getVersionName(BizApplication.getInstance()));
        put(map, BizHttpConstants.OS_VERSION, DeviceManager.getSystemVersion());
        put(map, BizHttpConstants.LANGUAGE, "zh");
        put(map, BizHttpConstants.TERMINAL_ID, "4");
        put(map, BizHttpConstants.PHONE_MODEL, DeviceManager.getSystemModel());
        put(map, BizHttpConstants.HASH_IMEI, DeviceManager.getImeiByMd5(BizApplication.getInstance()));
        put(map, BizHttpConstants.OAID, DeviceManager.getOaid());
        put(map, BizHttpConstants.HASH_ANDROID_ID, DeviceManager.getAndroidIdByMd5(BizApplication.getInstance()));
        put(map, BizHttpConstants.HASH_MAC, DeviceManager.getMacByMd5(BizApplication.getInstance()));
        return map;
    }

    /**
     * Joins the entries in HashMap iteration order, which is unspecified, for example
     * token=t1&channel=c1. Only the first pair is written without a leading &, and an empty map
     * gives an empty string.
     */
    public static String buildCommonParams() {
        Map<String, String> map = buildCommonFieldMap();
        StringBuilder builder = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (builder.length() == 0) {
                builder.append(key).append("=").append(value);
            } else {
                builder.append("&").append(key).append("=").append(value);
            }
        }
        return builder.toString();
    }

    /**
     * Ignores the call when map or key is null and stores a null value as an empty string. Without
     * this, StringBuilder would print the text null, and Retrofit's FieldMap, which rejects null
     * values, could not take the map.
     */
    public static void put(Map<String, String> map, String key, String value) {
        if (map==null) {
            return;
        }
        if (key==null) {
            return;
        }
        map.put(key, value==null?"":value);
    }
}
