/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), class
 * com.microquation.linkedme.android.log.LMLogger: the SDK's debug logger, writing to logcat.
 */
package com.microquation.linkedme.android.log;

import android.util.Log;

public class LMLogger {

    private static final String TAG = "LinkedME";

    public static void debug(String message) {
        Log.d(TAG, message == null ? "" : message);
    }

    public static void debugExceptionError(Exception e) {
        Log.d(TAG, String.valueOf(e), e);
    }
}
