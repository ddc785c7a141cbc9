/*
 * A base for card presenters: it runs the click intercept and calls the listener only when the
 * intercept passes. Unbinding is left empty.
 */
package com.rennorel.android.biz.server.home.base;

import android.content.Context;

import androidx.leanback.widget.Presenter;

import com.rennorel.android.biz.server.controller.YSXJController;

/**
 * 课程卡片 Presenter 基类：点击开始前的检查
 */
public abstract class BizTypeOneContentPresenter extends Presenter {

    /**
     * 点击卡片前检查是否可以开始课程
     */
    public void checkStatusBeforeItemClick(Context context, StatusListener listener) {
        // A rejected click ends here and the listener is never called.
        if (!YSXJController.getInstance().onDanceCardClickIntercept(context)) {
            return;
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    public interface StatusListener {
        void onSuccess();
    }
}
