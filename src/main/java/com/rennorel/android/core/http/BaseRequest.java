/*
 * Adapts a RequestListener into a Retrofit Callback. A non-null body goes to bizIntercept when it
 * is a BaseModel and then to the listener. A response without a body, which in Retrofit includes
 * unsuccessful HTTP statuses, becomes a BaseHttpException on the failure path. Failures are
 * logged; cancelled calls stop there, and the rest go to bizIntercept(Throwable) and then to the
 * listener.
 */
package com.rennorel.android.core.http;

import com.rennorel.android.core.LogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求基类：把 retrofit 的 Callback 转成 RequestListener，并在交给业务之前调用 bizIntercept 统一处理
 */
public class BaseRequest {

    private static final String TAG = "BaseRequest";

    protected <T> Callback<T> callback(final RequestListener<T> listener) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                if (body == null) {
                    // Calls this callback's own onFailure, so the null-body case is logged,
                    // intercepted and reported the same way as a network error.
                    onFailure(call, new BaseHttpException(response.toString()));
                    return;
                }
                if (body instanceof BaseModel) {
                    bizIntercept((BaseModel) body);
                }
                if (listener != null) {
                    listener.onResponse(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                LogHelper.e(TAG, "onFailure " + call.request().url() + " " + t);
                if (call.isCanceled()) {
                    return;
                }
                bizIntercept(t);
                if (listener != null) {
                    listener.onFailure(t);
                }
            }
        };
    }

    /**
     * 业务结果统一拦截，子类处理（登录失效、错误提示等）
     */
    public void bizIntercept(BaseModel result) {
    }

    /**
     * 请求失败统一拦截，子类处理
     */
    public void bizIntercept(Throwable t) {
    }
}
