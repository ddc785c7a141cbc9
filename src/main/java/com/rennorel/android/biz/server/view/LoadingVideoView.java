/*
 * Overlay for video loading with two states: loading, with a spinner and an optional speed after
 * the loading text, and failed, with a retry button. setStatus is the one place that switches the
 * views and may be called from any thread; off the main thread it re-posts itself through
 * View.post. A retry tap in the failed state switches back to loading first and then asks the
 * listener to reload.
 */
package com.rennorel.android.biz.server.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennorel.android.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 视频加载蒙层：0 加载中（显示网速），1 加载失败（点击重试）
 */
public class LoadingVideoView extends FrameLayout {

    public static final int STATUS_LOADING = 0;
    public static final int STATUS_FAILED = 1;

    private ProgressBar pbLoading;
    private TextView tvLoading;
    private TextView tvRetry;
    /**
     * Starts as loading; the constructor also applies this state to the views.
     */
    private int status = STATUS_LOADING;
    private OnRefreshListener onRefreshListener;

    public LoadingVideoView(Context context) {
        this(context, null);
    }

    public LoadingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_video_view, this, true);
        pbLoading = findViewById(R.id.pb_loading_video);
        tvLoading = findViewById(R.id.tv_loading_video);
        tvRetry = findViewById(R.id.tv_loading_video_retry);
        tvRetry.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Acts only in the failed state; switching to loading before the callback means
                // further taps are ignored until the next failure.
                if (status != STATUS_FAILED) {
                    return;
                }
                setStatus(STATUS_LOADING, 0);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
        setStatus(STATUS_LOADING, 0);
    }

    public int getStatus() {
        return status;
    }

    /**
     * @param status    0 加载中 1 加载失败
     * @param errorCode 失败原因（0 网络不可用/超时）
     */
    public void setStatus(final int status, final int errorCode) {
        // 加载超时的计时在线程池里，界面切回主线程
        if (!isMainThread()) {
            // View.post repeats the same call with the same arguments on the UI thread, where the
            // view updates must happen.
            post(new Runnable() {
                @Override
                public void run() {
                    setStatus(status, errorCode);
                }
            });
            return;
        }
        this.status = status;
        // Any value other than STATUS_FAILED is shown as loading but stored as given; e.g.
        // setStatus(2, 0) shows the spinner, yet updateLoadingText ignores speeds because 2 is not
        // STATUS_LOADING.
        if (status == STATUS_FAILED) {
            pbLoading.setVisibility(View.GONE);
            tvLoading.setText(R.string.tv_loading_video_failed);
            tvRetry.setVisibility(View.VISIBLE);
            // Focus moves to the retry text so key presses reach it.
            tvRetry.requestFocus();
        } else {
            pbLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(R.string.tv_loading_video);
            tvRetry.setVisibility(View.GONE);
        }
    }

    public void updateLoadingText(String speed) {
        // Speed updates are dropped once loading has failed, so they can't overwrite the failed
        // text.
        if (status != STATUS_LOADING) {
            return;
        }
        String text = getResources().getString(R.string.tv_loading_video);
        // E.g. speed "256KB/s" is appended after a space; a null or empty speed restores the plain
        // loading text.
        tvLoading.setText(TextUtils.isEmpty(speed) ? text : text + " " + speed);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private boolean isMainThread() {
        return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
