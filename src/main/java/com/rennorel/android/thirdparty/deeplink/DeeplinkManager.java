/*
 * Lazily created singleton with two separate jobs. createYSXJDeepLink asks LinkedME for a short
 * URL whose control parameters carry a source tag and the given mode, and passes the URL to the
 * listener only on success. bindCoachPlus posts the common request fields to the server once per
 * process for a logged-in user. Two flags make it skip calls while a request is in flight or after
 * one has answered.
 */
package com.rennorel.android.thirdparty.deeplink;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.google.gson.JsonObject;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.referral.LMErrorCode;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.Map;

/**
 * 深度链接（LinkedME）
 */
public class DeeplinkManager {

    private static final String TAG = "DeeplinkManager";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DeeplinkManager mInstance;

    public static DeeplinkManager getInstance() {
        if (mInstance == null) {
            synchronized (DeeplinkManager.class) {
                if (mInstance == null) {
                    mInstance = new DeeplinkManager();
                }
            }
        }
        return mInstance;
    }

    // 本次启动是否已完成教练+绑定校验
    private boolean mCoachPlusChecked;
    private boolean mCoachPlusChecking;

    /**
     * 生成电视端扫码用的深度链接（手机扫码后打开 app 进入对应模式）
     *
     * @param mode 1 单人模式 2 多人模式
     */
    public void createYSXJDeepLink(final int mode, final OnLinkCreateListener listener) {
        LinkProperties properties = new LinkProperties();
        properties.setChannel("tv");
        properties.setFeature("ysxj");
        properties.addControlParameter("source", "xj");
        properties.addControlParameter("mode", String.valueOf(mode));

        LMUniversalObject universalObject = new LMUniversalObject();
        universalObject.setTitle("ysxj");
        universalObject.generateShortUrl(BizApplication.getInstance(), properties, new LMLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, LMErrorCode error) {
                // A failure is only logged; the listener gets no call, so a caller waiting for a
                // URL hears nothing.
                if (error != null) {
                    AliLogManager.loge(TAG, "createYSXJDeepLink mode " + mode + " error " + error.getMessage());
                    return;
                }
                if (listener != null) {
                    listener.onCreated(url);
                }
            }
        });
    }

    /**
     * 进入 app 时校验教练+绑定：已登录用户每次启动向服务端提交一次，服务端完成绑定
     */
    public void bindCoachPlus() {
        // Calls made before login return without setting any flag, so a call after login still
        // sends the request.
        if (mCoachPlusChecked || mCoachPlusChecking || !LoginController.isLogin()) {
            return;
        }
        mCoachPlusChecking = true;
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().bindCoachPlus(params, new RequestListener<BaseModel<JsonObject>>() {
            @Override
            public void onResponse(BaseModel<JsonObject> response) {
                mCoachPlusChecking = false;
                // Any response, whatever its content, marks the check done for the life of the
                // process; onFailure only clears the in-flight flag, so the next call retries.
                mCoachPlusChecked = true;
            }

            @Override
            public void onFailure(Throwable t) {
                mCoachPlusChecking = false;
            }
        });
    }

    public interface OnLinkCreateListener {
        void onCreated(String url);
    }
}
