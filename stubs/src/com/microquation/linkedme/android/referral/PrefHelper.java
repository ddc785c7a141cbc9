/*
 * Stand-in for the LinkedME deep-link SDK (vendor download, not served), class
 * com.microquation.linkedme.android.referral.PrefHelper: the SDK's stored settings. The start-type and the
 * device brand/model black lists (comma lists the SDK gets from its server) are read from the SDK's preferences,
 * empty until set; the URI scheme handed over by the local HTTP server is stored there.
 */
package com.microquation.linkedme.android.referral;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    private static final String PREF_FILE = "linkedme_referral_shared_pref";
    private static final String KEY_START_TYPE = "lkme_start_type";
    private static final String KEY_DEVICE_BRAND = "lkme_device_brand";
    private static final String KEY_DEVICE_MODEL = "lkme_device_model";
    private static final String KEY_HTTP_SERVER_URI_SCHEME = "lkme_http_server_uri_scheme";

    private static PrefHelper instance;
    private final SharedPreferences prefs;

    private PrefHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PrefHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefHelper(context);
        }
        return instance;
    }

    public String getStartType() {
        return prefs.getString(KEY_START_TYPE, "");
    }

    public String getDeviceBrand() {
        return prefs.getString(KEY_DEVICE_BRAND, "");
    }

    public String getDeviceModel() {
        return prefs.getString(KEY_DEVICE_MODEL, "");
    }

    public void setHttpServerUriScheme(String uriScheme) {
        prefs.edit().putString(KEY_HTTP_SERVER_URI_SCHEME, uriScheme).apply();
    }
}
