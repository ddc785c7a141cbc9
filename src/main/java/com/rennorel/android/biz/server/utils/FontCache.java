/*
 * Loads Typeface objects from the app's assets and keeps each one in a map keyed by file name, so
 * repeated requests reuse one instance. getTypeface on the lazily created singleton is
 * synchronized, so the HashMap is read and filled by one thread at a time.
 */
package com.rennorel.android.biz.server.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.rennorel.android.core.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * assets 字体缓存，同一字体只加载一次
 */
public class FontCache {

    private static final String TAG = "FontCache";

    private static volatile FontCache mInstance;

    public static FontCache getInstance() {
        if (mInstance == null) {
            synchronized (FontCache.class) {
                if (mInstance == null) {
                    mInstance = new FontCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only successful loads are stored; a name that fails to load is tried again on every call.
     */
    private final Map<String, Typeface> mCache = new HashMap<>();

    /**
     * @param fontName assets 下的字体文件名，如 "DIN_Alternate_Bold.ttf"
     * @return 字体，加载失败时为 null
     */
    public synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = mCache.get(fontName);
        if (typeface == null) {
            try {
                // createFromAsset throws when the file can't be loaded; the catch below turns that
                // into null.
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                mCache.put(fontName, typeface);
            } catch (Exception e) {
                LogHelper.e(TAG, "getTypeface " + fontName + " " + e.getMessage());
                return null;
            }
        }
        return typeface;
    }
}
