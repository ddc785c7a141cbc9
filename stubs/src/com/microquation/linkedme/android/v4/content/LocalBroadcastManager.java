/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), class
 * com.microquation.linkedme.android.v4.content.LocalBroadcastManager: the SDK's bundled copy of the support
 * library's in-process broadcaster; it hands the broadcasts to the served androidx LocalBroadcastManager.
 */
package com.microquation.linkedme.android.v4.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
