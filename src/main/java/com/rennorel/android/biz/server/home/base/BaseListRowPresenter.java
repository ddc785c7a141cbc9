/*
 * A row presenter that keeps click and selection listeners itself and gives them to each row
 * holder when the row is bound. A listener set after rows are bound only reaches rows bound later.
 */
package com.rennorel.android.biz.server.home.base;

import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * 行 Presenter 基类：点击、选中监听挂在 Presenter 上，每次绑定行时交给行的 ViewHolder
 */
public class BaseListRowPresenter extends ListRowPresenter {

    private BaseOnItemViewClickedListener mOnItemViewClickedListener;
    private BaseOnItemViewSelectedListener mOnItemViewSelectedListener;

    public void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    public void setOnItemViewSelectedListener(BaseOnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        holder.setOnItemViewClickedListener(mOnItemViewClickedListener);
        holder.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
    }
}
