/*
 * CUCC implementation of VendorAuth. The constructor stores the context, listener, app credentials
 * and phone type in inherited fields, gets the UniAuthHelper for the context, and fixes the vendor
 * key and name. It then calls native a(). The overridden methods are native, and their bodies come
 * from the library loaded in the static block.
 */
package com.mobile.auth.gatewayauth.cucc;

import android.content.Context;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.VendorAuth;
import com.unicom.xiaowo.login.UniAuthHelper;
import com.unicom.xiaowo.login.a_2;
import com.unicom.xiaowo.login.b_2;

//联通 CUCC
public class UnicomAuth extends VendorAuth {
    private static UnicomAuth instance = null;
    private b_2 tokenConfig;
    private a_2 unicomLoginApi;
    private UniAuthHelper authHelper;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    private UnicomAuth(Context context, TokenResultListener tokenResultListener, String appId, String appSecret,
                       int phoneType) {
        this.mContext = context;
        this.mTokenListener = tokenResultListener;
        this.mAppId = appId;
        this.mAppSecret = appSecret;
        // The helper is fetched only after mContext is assigned, because it is looked up from that
        // field.
        authHelper = UniAuthHelper.getInstance(this.mContext);
        this.mPhoneType = phoneType;
        this.mVendorKey = "cu_xw";
        this.mVendorName = "CUCC";
        a();
    }

    public static native UnicomAuth a(Context context, TokenResultListener tokenResultListener, String appId,
                                      String appSecret, int phoneType);

    @Override
    public native void a();

    protected native boolean h();

    @Override
    public native void a(String str);

    @Override
    public native void a(Context context, String str);

    @Override
    public native void a(String str, int i, PreLoginResultListener preLoginResultListener);

    @Override
    public native void b(String str);
}
