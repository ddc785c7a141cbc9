/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), class
 * com.microquation.linkedme.android.LinkedME: the SDK singleton. Only getAppKey() is called (by the
 * decompiled server/SchemeSocketHandler): the 32-character LinkedME key of the app. No LinkedME key is
 * configured for this app, so the key is empty, and the handler refuses (204) to pass on a scheme of another
 * app, as the SDK does without a valid key.
 */
package com.microquation.linkedme.android;

public class LinkedME {

    private static LinkedME instance;

    private final String appKey;

    private LinkedME(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized LinkedME getInstance() {
        if (instance == null) {
            instance = new LinkedME("");
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }
}
