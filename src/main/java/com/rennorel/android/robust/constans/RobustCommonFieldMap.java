/*
 * Builds the string map of common fields sent with each fetch: the token, the channel and app
 * version read through the stored application context, and a fixed terminal id. Channel and
 * version are "" until init has stored a context.
 */
package com.rennorel.android.robust.constans;

import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.ChannelManager;
import com.rennorel.android.robust.Robust;

import java.util.HashMap;
import java.util.Map;

public class RobustCommonFieldMap {

    public static Map<String, String> buildCommonFieldMap() {
        Map<String, String> map = new HashMap<>();

        put(map, RobustConstants.TOKEN, Robust.getInstance().getToken());
        put(map, RobustConstants.CHANNEL, Robust.getInstance().getApplicationContext() == null ? "" : ChannelManager.getChannel(Robust.getInstance().getApplicationContext()));
        put(map, RobustConstants.APP_VERSION, Robust.getInstance().getApplicationContext() == null ? "" : AppManager.getVersionName(Robust.getInstance().getApplicationContext()));
        put(map, RobustConstants.TERMINAL_ID, "4");

        return map;
    }

    /**
     * Skips a null map or a null key, and stores a null value as "" so that every field in the map
     * is non-null.
     */
    public static void put(Map<String, String> params, String k, String v) {
        if (params == null) {
            return;
        }

        if (k == null) {
            return;
        }

        params.put(k, v == null ? "" : v);
    }
}
