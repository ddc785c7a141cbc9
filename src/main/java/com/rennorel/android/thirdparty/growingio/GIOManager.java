/*
 * Static pass-throughs to GrowingIO.getInstance().track, sending an event name alone or with a
 * JSON object of variables.
 */
package com.rennorel.android.thirdparty.growingio;

import com.growingio.android.sdk.collection.GrowingIO;

import org.json.JSONObject;

/**
 * GrowingIO 埋点
 */
public class GIOManager {

    public static void track(String event) {
        GrowingIO.getInstance().track(event);
    }

    public static void track(String event, JSONObject variable) {
        GrowingIO.getInstance().track(event, variable);
    }
}
