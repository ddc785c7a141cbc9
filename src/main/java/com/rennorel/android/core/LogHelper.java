/*
 * Thin static wrappers over android.util.Log that write info and error messages, under a fixed tag
 * when none is given; String.valueOf turns a null message into the text "null".
 */
package com.rennorel.android.core;

import android.util.Log;

/**
 * 日志工具
 */
public class LogHelper {

    private static final String DEFAULT_TAG = "Rennorel";

    public static void i(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
