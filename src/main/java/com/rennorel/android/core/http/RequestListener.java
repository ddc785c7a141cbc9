/*
 * Receives either the parsed body or the failure of one request.
 */
package com.rennorel.android.core.http;

/**
 * 请求回调（主线程）
 */
public interface RequestListener<T> {

    void onResponse(T response);

    void onFailure(Throwable t);
}
