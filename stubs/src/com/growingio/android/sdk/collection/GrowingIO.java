/*
 * Stand-in for the GrowingIO Android SDK (com.growingio.android:vds-android-agent), class
 * com.growingio.android.sdk.collection.GrowingIO: the analytics entry point. Analytics only:
 * nothing is collected or sent; the user id is kept so the instance reflects what was set.
 */
package com.growingio.android.sdk.collection;

import org.json.JSONObject;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    private String userId;

    private GrowingIO() {
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void track(String eventId) {
    }

    public void track(String eventId, JSONObject eventLevelVariable) {
    }
}
