/*
 * CTCC implementation of VendorAuth. The private constructor and the native static factory are the
 * only ways to create an instance. Its setup and request methods are native, and their bodies come
 * from the library the static block loads. The static accessors let callback classes in this
 * package read and write the inherited state: context, vendor key, access code, CSRF value,
 * pre-login phone and cache, the UStruct metrics record, listeners and request type. Through them
 * those classes can also call the inherited notify and verify steps, so every callback works on
 * the same instance's fields.
 */
package com.mobile.auth.gatewayauth.ctcc;

import android.content.Context;

import cn.com.chinatelecom.gateway.lib.PreCodeListener;
import cn.com.chinatelecom.gateway.lib.g;

import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.VendorAuth;
import com.mobile.auth.gatewayauth.model.UStruct;

import java.util.HashMap;

//电信 CTCC
public class CtccAuth extends VendorAuth {
    private static CtccAuth instance = null;
    private g sdkCore;
    private PreCodeListener preCodeListener;

    static {
        // The library loads once, when the class is initialized, and it must be loaded before any
        // native method here runs, including the a() call in the constructor. If it cannot be
        // loaded, class initialization fails with UnsatisfiedLinkError and no instance can be
        // made.
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    // Accessors used by the callback classes of this provider
    static String access$9600(CtccAuth auth) {
        return auth.mPreLoginPhone;
    }

    /**
     * Several accessors return the same field, for example mPreLoginCache, mUStruct or
     * mAccessCode. Each one reads the field at the moment of the call. The HashMap and UStruct
     * come back as live references, so changes made through them change this instance's state.
     */
    static HashMap access$9700(CtccAuth auth) {
        return auth.mPreLoginCache;
    }

    static HashMap access$9800(CtccAuth auth) {
        return auth.mPreLoginCache;
    }

    static Context access$9900(CtccAuth auth) {
        return auth.mContext;
    }

    static HashMap access$10000(CtccAuth auth) {
        return auth.mPreLoginCache;
    }

    static Context access$10100(CtccAuth auth) {
        return auth.mContext;
    }

    static HashMap access$10200(CtccAuth auth) {
        return auth.mPreLoginCache;
    }

    static Context access$10300(CtccAuth auth) {
        return auth.mContext;
    }

    static HashMap access$10400(CtccAuth auth) {
        return auth.mPreLoginCache;
    }

    static String access$10500(CtccAuth auth) {
        return auth.mVendorKey;
    }

    static PreLoginResultListener access$10600(CtccAuth auth) {
        return auth.mPreLoginListener;
    }

    /**
     * This runs the inherited success notification on this instance, so a callback class can
     * finish a pre-login without touching the listener itself.
     */
    static void access$10700(CtccAuth auth) {
        auth.notifyPreLoginSuccess();
    }

    static String access$10800(CtccAuth auth) {
        return auth.mAccessCode;
    }

    static UStruct access$10900(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$11000(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$11100(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$11200(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$11300(CtccAuth auth) {
        return auth.mUStruct;
    }

    static String access$11400(CtccAuth auth) {
        return auth.mAccessCode;
    }

    static String access$11500(CtccAuth auth) {
        return auth.mVendorKey;
    }

    static Context access$11600(CtccAuth auth) {
        return auth.mContext;
    }

    static String access$11700(CtccAuth auth) {
        return auth.mAccessCode;
    }

    static String access$11800(CtccAuth auth) {
        return auth.mCsrf;
    }

    static String access$11900(CtccAuth auth) {
        return auth.mVendorKey;
    }

    static Context access$12000(CtccAuth auth) {
        return auth.mContext;
    }

    static TokenResultListener access$12100(CtccAuth auth) {
        return auth.mTokenListener;
    }

    /**
     * Setter accessors store the argument in the inherited field and return that same value, so a
     * caller can use the assignment as an expression. A later getter accessor, such as the one
     * returning mAccessCode, sees the new value.
     */
    static String access$12200(CtccAuth auth, String accessCode) {
        auth.mAccessCode = accessCode;
        return accessCode;
    }

    /**
     * Passing null here clears the pre-login cache reference. Passing a map makes this instance
     * share that map, so later edits to it are seen through the cache getters.
     */
    static HashMap access$12300(CtccAuth auth, HashMap preLoginCache) {
        auth.mPreLoginCache = preLoginCache;
        return preLoginCache;
    }

    /**
     * The result, code and message go unchanged to the inherited notifyTokenFailed. Several
     * accessors below do exactly the same, and any of them can be used.
     */
    static void access$12400(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static int access$12500(CtccAuth auth) {
        return auth.mRequestType;
    }

    static HashMap access$12600(CtccAuth auth, HashMap preLoginCache) {
        auth.mPreLoginCache = preLoginCache;
        return preLoginCache;
    }

    /**
     * The request string goes as-is to the inherited verifyAccessCode, so the caller must already
     * have built and encoded it.
     */
    static void access$12700(CtccAuth auth, String request) {
        auth.verifyAccessCode(request);
    }

    static void access$12800(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static String access$12900(CtccAuth auth) {
        return auth.mAccessCode;
    }

    /**
     * This stores the phone value that the pre-login phone getters return afterwards.
     */
    static String access$13000(CtccAuth auth, String preLoginPhone) {
        auth.mPreLoginPhone = preLoginPhone;
        return preLoginPhone;
    }

    static void access$13100(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static UStruct access$13200(CtccAuth auth) {
        return auth.mUStruct;
    }

    static String access$13300(CtccAuth auth, String accessCode) {
        auth.mAccessCode = accessCode;
        return accessCode;
    }

    static void access$13400(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static UStruct access$13500(CtccAuth auth) {
        return auth.mUStruct;
    }

    static void access$13600(CtccAuth auth, String request) {
        auth.verifyAccessCode(request);
    }

    static void access$13700(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static UStruct access$13800(CtccAuth auth) {
        return auth.mUStruct;
    }

    static void access$13900(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static UStruct access$14000(CtccAuth auth) {
        return auth.mUStruct;
    }

    static void access$14100(CtccAuth auth, String result, String code, String message) {
        auth.notifyTokenFailed(result, code, message);
    }

    static UStruct access$14200(CtccAuth auth) {
        return auth.mUStruct;
    }

    static String access$14300(CtccAuth auth) {
        return auth.mAccessCode;
    }

    static String access$14400(CtccAuth auth) {
        return auth.mVendorKey;
    }

    static Context access$14500(CtccAuth auth) {
        return auth.mContext;
    }

    static String access$14600(CtccAuth auth) {
        return auth.mAccessCode;
    }

    static String access$14700(CtccAuth auth) {
        return auth.mCsrf;
    }

    static String access$14800(CtccAuth auth) {
        return auth.mVendorKey;
    }

    static Context access$14900(CtccAuth auth) {
        return auth.mContext;
    }

    static String access$15000(CtccAuth auth) {
        return auth.mPreLoginPhone;
    }

    static UStruct access$15100(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$15200(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$15300(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$15400(CtccAuth auth) {
        return auth.mUStruct;
    }

    static UStruct access$15500(CtccAuth auth) {
        return auth.mUStruct;
    }

    static String access$15600(CtccAuth auth) {
        return auth.mAccessCode;
    }

    static String access$15700(CtccAuth auth) {
        return auth.mVendorKey;
    }

    static Context access$15800(CtccAuth auth) {
        return auth.mContext;
    }

    static int access$15900(CtccAuth auth) {
        return auth.mRequestType;
    }

    static HashMap access$16000(CtccAuth auth) {
        return auth.mPreLoginCache;
    }

    /**
     * Arguments go into inherited fields first, then the vendor key and name are fixed for this
     * provider. Native a() is called last, so every one of these fields is already set when it
     * runs.
     */
    private CtccAuth(Context mContext, TokenResultListener mTokenNumListener, String APP_ID,
                     String APP_SECRET, int mPhoneType) {
        this.mContext = mContext;
        this.mTokenListener = mTokenNumListener;
        this.mAppId = APP_ID;
        this.mAppSecret = APP_SECRET;
        this.mPhoneType = mPhoneType;
        this.mVendorKey = "ct_sjl";
        this.mVendorName = "CTCC";
        a();
    }

    public static native CtccAuth a(Context context, TokenResultListener mTokenListener,
                                    String APP_ID, String APP_SECRET, int type);

    @Override
    public native void a();

    protected native boolean h();

    @Override
    public native void a(String str);

    @Override
    public native void a(Context context, String appId);

    @Override
    public native void a(String accessToken, int cacheExpiredTime,
                         PreLoginResultListener mPreLoginResultListener);

    @Override
    public native void b(String str);
}
