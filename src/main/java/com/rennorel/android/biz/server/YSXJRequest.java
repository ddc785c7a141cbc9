/*
 * Provides a lazily created singleton that sends the query for dances by tag through a service
 * built by RequestManager. The constructor picks the base URL once: the built-in one, or in debug
 * builds a non-empty host from DebugToolsManager. Each call enqueues its request and routes the
 * reply through callback(listener). bizIntercept runs the base handling first, then shows a toast
 * with the hint when the result is illegal.
 */
package com.rennorel.android.biz.server;

import android.text.TextUtils;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.server.model.WSTagDetailModel;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.android.core.ToastManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.BaseRequest;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.core.http.RequestManager;
import com.rennorel.android.http.BizHttpService;

import java.util.Map;

/**
 * 电视端（YSXJ）用到的、BizRequest 没有封装的接口（GET 查询）
 */
public class YSXJRequest extends BaseRequest {

    private static final String TAG = "YSXJRequest";
    private static volatile YSXJRequest mInstance;

    private BizHttpService mBizHttpService;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads. The constructor is public, so other instances can still be created directly.
     */
    public static YSXJRequest getInstance() {
        if (mInstance == null) {
            synchronized (YSXJRequest.class) {
                if (mInstance == null) {
                    mInstance = new YSXJRequest();
                }
            }
        }
        return mInstance;
    }

    public YSXJRequest() {
        String baseUrl = "https://api.service.example/backend/v2/";
        // A debug host replaces the default only when it is non-empty; an empty or missing value
        // keeps the built-in base URL.
        if (AppManager.isDebug()) {
            String tmp = DebugToolsManager.getDebugHost(BizApplication.getInstance());
            if (!TextUtils.isEmpty(tmp)) {
                baseUrl = tmp;
            }
        }
        // The service is fixed at construction, so a debug host changed later only affects a new
        // instance.
        mBizHttpService = RequestManager.getInstance().createService(baseUrl, BizHttpService.class);
    }

    @Override
    public void bizIntercept(BaseModel result) {
        super.bizIntercept(result);
        if (result.isIllegal()) {
            ToastManager.show(BizApplication.getInstance(), result.getHint());
        }
    }

    //根据舞蹈标签获取舞蹈列表
    public void fetchDanceTagDetail(Map<String, String> params, RequestListener<BaseModel<WSTagDetailModel>> listener) {
        mBizHttpService.fetchDanceTagDetail(params).enqueue(this.callback(listener));
    }
}
