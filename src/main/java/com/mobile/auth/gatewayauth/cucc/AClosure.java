/*
 * Callback that receives the CUCC SDK's JSON result for a UnicomAuth instance and parses it with
 * fastjson into CUCCTokenRB. Which fields it takes depends on the owner's mRequestType. It then
 * either encrypts and verifies an access code, records or caches a pre-login result, or reports
 * failure through the owner's notify methods. It reads and writes the owner's fields directly, so
 * the outcome also depends on values already held there.
 */
package com.mobile.auth.gatewayauth.cucc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.manager.CacheManager;
import com.mobile.auth.gatewayauth.manager.MonitorManager;
import com.mobile.auth.gatewayauth.model.CUCCTokenRB;
import com.mobile.auth.gatewayauth.model.VaildRequest;
import com.mobile.auth.gatewayauth.utils.TimeUtils;
import com.mobile.auth.gatewayauth.utils.ValidDataUtils;
import com.mobile.auth.gatewayauth.utils.RequestEncryptor;
import com.mobile.auth.gatewayauth.utils.ExceptionUtils;
import com.mobile.auth.gatewayauth.utils.SimUtils;
import com.mobile.auth.gatewayauth.utils.DeviceUtils;
import com.mobile.auth.gatewayauth.utils.LogUtils;
import com.unicom.xiaowo.login.a_2;

import java.util.HashMap;

// Handles the access code result returned by the Unicom SDK
class AClosure implements a_2 {
    /**
     * The owning provider. Every field read or write and every notification in a(String) goes to
     * this instance.
     */
    final UnicomAuth auth;

    AClosure(UnicomAuth unicomAuth) {
        this.auth = unicomAuth;
    }

    @Override
    public void a(String str) {
        CUCCTokenRB parseObject;
        // With no token listener there is nowhere to report the result, so it is logged and
        // dropped before any parsing.
        if (this.auth.mTokenListener == null) {
            LogUtils.info("cucc：mTokenListener is null return!" + str);
            return;
        }
        LogUtils.info("cucc：getAccessCode:" + str);
        // An empty string and a parse exception both leave parseObject null. That leads to the
        // JSON-parse failure notice at the end of the method.
        try {
            if (!TextUtils.isEmpty(str)) {
                parseObject = JSON.parseObject(str, CUCCTokenRB.class);
            } else {
                parseObject = null;
            }
        } catch (Exception e) {
            LogUtils.error(ExceptionUtils.getStackTrace(e));
            parseObject = null;
        }
        if (parseObject != null) {
            if (parseObject == null || parseObject.getResultCode() != 0 || parseObject.getResultData() == null) {
                auth.notifyTokenFailed(str, "" + parseObject.getResultCode(), "获得的手机授权码失败：" + parseObject.getResultMsg());
            } else {
                // Type 1 takes accessCode as the access code. Types 2 and 4 take mobile and
                // accessCode as pre-login values. Type 3 clears the pre-login cache and takes
                // access_token. Any other type sends a failure notice.
                switch (auth.mRequestType) {
                    case 1:
                        auth.mAccessCode = parseObject.getResultData().getAccessCode();
                        break;
                    case 2:
                    case 4:
                        auth.mPreLoginPhone = parseObject.getResultData().getMobile();
                        auth.mPreLoginAccessCode = parseObject.getResultData().getAccessCode();
                        break;
                    case 3:
                        auth.mPreLoginCache = null;
                        auth.mAccessCode = parseObject.getResultData().getAccess_token();
                        break;
                    default:
                        auth.notifyTokenFailed(str, "", "获得的手机授权码失败：" + str);
                        break;
                }
                // This branch is chosen by the mAccessCode field as it stands after the switch,
                // not only by what this call stored.
                if (!TextUtils.isEmpty(auth.mAccessCode)) {
                    auth.mUStruct.setEndTime(TimeUtils.now());
                    // The elapsed time in milliseconds is stored as a string. For example, a start
                    // time of 1000 ms and a current time of 1350 ms give "350".
                    auth.mUStruct.setWholeMS(String.valueOf(System.currentTimeMillis() - TimeUtils.toMillis(auth.mUStruct.getStartTime())));
                    auth.mUStruct.setSuccess(true);
                    MonitorManager.getInstance(auth.mContext).report(auth.mUStruct, auth.mAccessCode, auth.mVendorKey);
                    VaildRequest vaildRequest = new VaildRequest();
                    vaildRequest.setAccessCode(auth.mAccessCode);
                    vaildRequest.setCsrf(auth.mCsrf);
                    vaildRequest.setDeviceType(DeviceUtils.getDeviceType());
                    vaildRequest.setOsType("android");
                    vaildRequest.setVendorKey(auth.mVendorKey);
                    // The encrypted request is turned into UTF-8 bytes and passed through the SDK
                    // helper, and that result goes to verifyAccessCode. An exception here is only
                    // logged, so the listener gets no failure notice on this path.
                    try {
                        auth.verifyAccessCode(com.unicom.xiaowo.login.a.b.a(RequestEncryptor.encrypt(auth.mContext, RequestEncryptor.getKey(), vaildRequest).getBytes("UTF-8")));
                    } catch (Exception e2) {
                        LogUtils.error(ExceptionUtils.getStackTrace(e2));
                    }
                } else if (!TextUtils.isEmpty(auth.mPreLoginPhone) && !TextUtils.isEmpty(auth.mPreLoginAccessCode)) {
                    auth.mUStruct.setEndTime(TimeUtils.now());
                    auth.mUStruct.setWholeMS(String.valueOf(System.currentTimeMillis() - TimeUtils.toMillis(auth.mUStruct.getStartTime())));
                    auth.mUStruct.setSuccess(true);
                    MonitorManager.getInstance(auth.mContext).report(auth.mUStruct, auth.mAccessCode, auth.mVendorKey);
                    if (auth.mRequestType == 4) {
                        if (auth.mPreLoginCache == null) {
                            // The cache starts with initial capacity 4. HashMap grows on its own
                            // as the five entries below are added.
                            auth.mPreLoginCache = new HashMap<>(4);
                        }
                        auth.mPreLoginCache.put("preLoginAccesscode", auth.mPreLoginAccessCode);
                        auth.mPreLoginCache.put("preLoginPhone", auth.mPreLoginPhone);
                        auth.mPreLoginCache.put("preLoginVendor", SimUtils.getVendor(auth.mContext));
                        // Cached pre-login data expires 600000 ms (10 minutes) after now. For
                        // example, a current time of 1000000 ms gives 1600000 ms.
                        auth.mPreLoginCache.put("preLoginExpiredTime", System.currentTimeMillis() + 600000L);
                        auth.mPreLoginCache.put("preLoginValidData", ValidDataUtils.generate());
                        // The cache manager is updated only after all five entries are in the map.
                        // The listener is then told "CUCC" directly instead of through
                        // notifyPreLoginSuccess.
                        CacheManager.update(auth.mContext);
                        auth.mPreLoginListener.onTokenSuccess("CUCC");
                    } else {
                        auth.notifyPreLoginSuccess();
                    }
                } else {
                    // Neither an access code nor a full pre-login pair was found, so the SDK's
                    // result code and message are reported as a failure.
                    auth.notifyTokenFailed(str, "" + parseObject.getResultCode(), "获得的手机授权码失败：" + parseObject.getResultMsg());
                }
            }
        } else {
            auth.notifyTokenFailed(str, "", "获得的手机授权码失败，json解析失败：" + str);
        }
    }
}
