/*
 * Builds one shared Retrofit service for the robust endpoint and sends asynchronous fetches
 * through it. The constructor picks a base URL, preferring a non-empty debug host in debug builds,
 * attaches a basic-params interceptor and creates the service. Each fetch registers its Call with
 * CallManager, enqueues it, unregisters it in either callback, then reports to the listener.
 */
package com.rennorel.android.robust.http;

import android.text.TextUtils;

import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.android.core.http.BaseHttpException;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.BaseRequest;
import com.rennorel.android.core.http.BasicParamsInterceptor;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.core.http.RequestManager;
import com.rennorel.android.robust.Robust;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RobustRequest extends BaseRequest {

    private static final String TAG = "RobustRequest";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile RobustRequest mInstance = null;

    private RobustHttpService mBizHttpService;
    private BasicParamsInterceptor mParamsInterceptor = null;

    public static RobustRequest getInstance() {
        if (mInstance == null) {
            synchronized (RobustRequest.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (mInstance == null) {
                    mInstance = new RobustRequest();
                }
            }
        }
        return mInstance;
    }

    public RobustRequest() {
        mParamsInterceptor = new BasicParamsInterceptor.Builder().build();

        String baseUrl = "https://robust.example:18081/robust-service/";
        // Outside debug builds the fixed default always stands; in debug builds a stored debug
        // host replaces it only when non-empty.
        if (AppManager.isDebug()) {
            String url = DebugToolsManager.getDebugRobustHost(Robust.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(url)) {
                baseUrl = url;
            }
        }
        mBizHttpService = RequestManager.getInstance()
                .addInterceptors(mParamsInterceptor)
                .createService(baseUrl, RobustHttpService.class);
    }

    public void fetchRobustData(Map<String, String> params, final RequestListener<BaseModel<JsonElement>> listener) {
        Call<BaseModel<JsonElement>> call = mBizHttpService.fetchRobustData(params);
        // Tracked while in flight; both callbacks remove it before notifying anyone.
        CallManager.getInstance().add(call);
        call.enqueue(new Callback<BaseModel<JsonElement>>() {
            @Override
            public void onFailure(Call<BaseModel<JsonElement>> call, Throwable t) {
                CallManager.getInstance().remove(call);
                if (listener != null) {
                    listener.onFailure(t);
                }
            }

            @Override
            public void onResponse(Call<BaseModel<JsonElement>> call, Response<BaseModel<JsonElement>> response) {
                CallManager.getInstance().remove(call);
                if (listener != null) {
                    // Retrofit leaves the body null for cases such as a non-2xx status, so that
                    // case is sent through this callback's own onFailure with the response text as
                    // the error. With a null listener nothing is reported.
                    if (response.body() == null) {
                        onFailure(call, new BaseHttpException(response.toString()));
                    } else {
                        listener.onResponse( response.body());
                    }
                }
            }
        });
    }
}
