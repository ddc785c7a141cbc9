/*
 * Adapts the AuthnHelper SDK to the VendorAuthHelper contract, with nearly every method
 * implemented in a native library loaded when the class initialises. The private constructor
 * copies the caller's credentials into inherited fields, configures the SDK timeout, fixes the
 * vendor key and name, and then hands over to native a(). The static native a takes the same
 * parameters as the constructor and returns an instance.
 */
package com.mobile.auth.gatewayauth.login;

import android.content.Context;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.VendorAuthHelper;

public class PhoneAuthHelper extends VendorAuthHelper {

    private static PhoneAuthHelper instance;
    private AuthnHelper authnHelper;
    private LoginAuthActivity loginActivity;
    private TokenListener tokenListener;
    private String authKey;
    private String authToken;

    static {
        // loads the library that implements the native methods below
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
        instance = null;
    }

    public static native PhoneAuthHelper a(Context context,
            TokenResultListener tokenResultListener, String appId,
            String appSecret, int timeout);

    private PhoneAuthHelper(Context context,
            TokenResultListener tokenResultListener, String appId,
            String appSecret, int timeout) {
        this.context = context;
        this.tokenResultListener = tokenResultListener;
        this.appId = appId;
        this.appSecret = appSecret;
        // Uses the application context so the SDK object is not tied to the lifetime of the
        // Context passed in.
        this.authnHelper = AuthnHelper.getInstance(this.context.getApplicationContext());
        // The same timeout goes to the SDK and to the inherited field, keeping both in step.
        this.authnHelper.setOverTime(timeout);
        this.timeout = timeout;
        vendorKey = "cm_zyhl";
        vendorName = "CMCC";
        // Runs last so native initialisation sees every field already set.
        a();
    }

    @Override
    public native void a();

    @Override
    public native void a(String vendor, int timeout, PreLoginResultListener preLoginResultListener);

    @Override
    public native void a(boolean succeed, String methodName, String jsonString);

    public native void a(LoginAuthActivity loginAuthActivity);

    @Override
    public native void a(String activeTime);

    @Override
    public native void a(Context context, String operatorInfo);

    @Override
    public native void b();

    @Override
    public native void b(String packageName);

    public native void a(AuthThemeConfig authThemeConfig);

    @Override
    protected native void a(String action, String key, String value);
}
