/*
 * Formats messages with String.format in the default locale and sends them to android.util.Log. i
 * and d print only while the public isDebug flag is true, e always prints, and a null tag becomes
 * "SenseTime".
 */
package com.rennorel.android.skeleton.sensetime;

import android.util.Log;

import java.util.Locale;

/**
 * 商汤 SDK 相关日志（格式化输出）
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "SenseTime";
    public static boolean isDebug = true;

    public static void i(String tag, String msg, Object... args) {
        if (isDebug) {
            Log.i(tag == null ? DEFAULT_TAG : tag, format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (isDebug) {
            Log.d(tag == null ? DEFAULT_TAG : tag, format(msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag == null ? DEFAULT_TAG : tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // With no args the text is logged verbatim, so a lone "%" needs no escaping; a bad pattern
        // below also falls back to the raw text.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.getDefault(), msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
