/*
 * Returns the distribution channel from the application's CHANNEL meta-data, falling back to
 * official when there is no context, no value or a lookup error.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道号：取 AndroidManifest 中 application 的 meta-data "CHANNEL"
 */
public class ChannelManager {

    private static final String KEY_CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";

    public static String getChannel(Context context) {
        if (context == null) {
            return DEFAULT_CHANNEL;
        }
        try {
            // GET_META_DATA is required, otherwise metaData is not filled in.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // get is used instead of getString because a numeric manifest value is stored as a
                // number; toString turns it back into text.
                Object channel = metaData.get(KEY_CHANNEL);
                // An empty value counts as missing and gives the default channel.
                if (channel != null && channel.toString().length() > 0) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
