/*
 * Gathers shared string constants: two namespace names, keys for channel, app version, terminal id
 * and token, two name labels, and a base service URL.
 */
package com.rennorel.android.robust.constans;

public class RobustConstants {
    public static final String NAMESPACE_ANDROID = "Android";
    public static final String NAMESPACE_DEFAULT = "default";
    public static final String CHANNEL = "channel";
    public static final String APP_VERSION = "app_version";
    public static final String TERMINAL_ID = "terminal_id";
    public static final String TOKEN = "token";
    public static final String ROBUST = "robust";
    public static final String ANDROID = "android";

    /**
     * Ends with a trailing slash, so relative paths can be appended without adding a separator.
     */
    public static final String BASE_URL = "https://robust.service.example:18081/robust/";

}
