// Stand-in for the Lebo/hpplay cast SDK 3.18.x (com.hpplay.sdk.source, vendor download, not served here): its logger,
// writing to logcat.
package com.hpplay.sdk.source.log;

import android.util.Log;

public class SourceLog {
    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg == null ? "" : msg);
    }

    public static void logException(String tag, Exception e) {
        Log.w(tag, e);
    }
}
