/*
 * Stores and reads boolean and long values in one private SharedPreferences file through a lazily
 * created singleton. Each call opens the file through the application context; a null context
 * turns writes into no-ops and reads into the default value.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装
 */
public class SPManager {

    private static final String SP_NAME = "rennorel_sp";

    private static volatile SPManager mInstance;

    public static SPManager getInstance() {
        // Double-checked locking on the volatile field creates one instance even when several
        // threads call this first at once.
        if (mInstance == null) {
            synchronized (SPManager.class) {
                if (mInstance == null) {
                    mInstance = new SPManager();
                }
            }
        }
        return mInstance;
    }

    private SharedPreferences getSP(Context context) {
        // Going through the application context makes every caller reach the same file no matter
        // which component passes the context.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getSP(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getSP(context).getBoolean(key, defValue);
    }

    public void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getSP(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        return getSP(context).getLong(key, defValue);
    }
}
