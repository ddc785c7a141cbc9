/*
 * Builds Retrofit service proxies on top of one lazily created OkHttp client with 15-second
 * timeouts. Interceptors queued with addInterceptors are consumed by the next createService call.
 * Each service gets a client derived through newBuilder, which keeps the base client's connection
 * pool and dispatcher, and every Retrofit callback is posted to the main thread.
 */
package com.rennorel.android.core.http;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理：Retrofit + OkHttp + Gson
 * addInterceptors 添加的拦截器只用于紧接着 createService 创建的那个 service；
 * 所有 service 共用一个 OkHttp 连接池和线程池，回调都在主线程。
 */
public class RequestManager {

    private static final int TIMEOUT_SECONDS = 15;

    private static volatile RequestManager mInstance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads before they skip the lock.
     */
    public static RequestManager getInstance() {
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager();
                }
            }
        }
        return mInstance;
    }

    private final OkHttpClient mBaseClient;
    private final List<Interceptor> mInterceptors = new ArrayList<>();
    private final Executor mMainExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private RequestManager() {
        mBaseClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Queued interceptors belong to whichever createService runs next, on any thread; null is
     * ignored.
     */
    public synchronized RequestManager addInterceptors(Interceptor interceptor) {
        if (interceptor != null) {
            mInterceptors.add(interceptor);
        }
        return this;
    }

    public synchronized <T> T createService(String baseUrl, Class<T> service) {
        OkHttpClient.Builder builder = mBaseClient.newBuilder();
        for (Interceptor interceptor : mInterceptors) {
            builder.addInterceptor(interceptor);
        }
        // Clearing here means the next service starts with no interceptors unless new ones are
        // queued.
        mInterceptors.clear();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mMainExecutor)
                .build();
        return retrofit.create(service);
    }
}
