/*
 * Reads and writes debug overrides in a private SharedPreferences file named debug_tools. Every
 * getter goes through getSP, which falls back to the application instance when no context is
 * given. When no preferences are available the getters yield an empty string or false, so callers
 * treat "" as not set. Host getters also pass through asBaseUrl, so a stored host always comes
 * back ending in a slash.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rennorel.android.BizApplication;

/**
 * 调试工具设置（仅调试包生效）：后端地址、Robust 地址、直达课程 id 等，存于 SharedPreferences。
 * 未设置时返回空串，请求层使用线上地址。
 */
public class DebugToolsManager {

    private static final String SP_NAME = "debug_tools";
    private static final String KEY_DEBUG_HOST = "debug_host";
    private static final String KEY_DEBUG_ROBUST_HOST = "debug_robust_host";
    private static final String KEY_COURSE_ID = "debug_course_id";
    private static final String KEY_BS_COURSE_ID = "debug_bs_course_id";
    private static final String KEY_DANCE_WEB_TEST = "debug_dance_web_test";

    /**
     * A null context falls back to BizApplication.getInstance(); null is returned only when that
     * is null too.
     */
    private static SharedPreferences getSP(Context context) {
        if (context == null) {
            context = BizApplication.getInstance();
        }
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        SharedPreferences sp = getSP(context);
        if (sp == null) {
            return "";
        }
        String value = sp.getString(key, "");
        // Trimming happens only on read, so a host stored as " abc " comes back as "abc" before
        // the slash is added.
        return value == null ? "" : value.trim();
    }

    /**
     * Retrofit 的 baseUrl 必须以 '/' 结尾
     */
    private static String asBaseUrl(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        // For example "abc" becomes "abc/", while "abc/" is returned unchanged.
        return host.endsWith("/") ? host : host + "/";
    }

    public static String getDebugHost(Context context) {
        return asBaseUrl(getString(context, KEY_DEBUG_HOST));
    }

    public static void setDebugHost(Context context, String host) {
        SharedPreferences sp = getSP(context);
        if (sp != null) {
            // Null is stored as "", which the getters report as not set; commit writes
            // synchronously, so the next read sees the value.
            sp.edit().putString(KEY_DEBUG_HOST, host == null ? "" : host).commit();
        }
    }

    public static String getDebugRobustHost(Context context) {
        return asBaseUrl(getString(context, KEY_DEBUG_ROBUST_HOST));
    }

    public static void setDebugRobustHost(Context context, String host) {
        SharedPreferences sp = getSP(context);
        if (sp != null) {
            sp.edit().putString(KEY_DEBUG_ROBUST_HOST, host == null ? "" : host).commit();
        }
    }

    /**
     * 调试直达的课程 id（空串表示未设置）
     */
    public static String getCourseId(Context context) {
        return getString(context, KEY_COURSE_ID);
    }

    public static String getBSCourseId(Context context) {
        return getString(context, KEY_BS_COURSE_ID);
    }

    /**
     * 跳舞首页是否使用测试网页
     */
    public static boolean isDanceWebTest(Context context) {
        SharedPreferences sp = getSP(context);
        // False when the key was never written or preferences are unavailable.
        return sp != null && sp.getBoolean(KEY_DANCE_WEB_TEST, false);
    }
}
