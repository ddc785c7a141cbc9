/*
 * Calls onLoadMore when a RecyclerView with a LinearLayoutManager comes to rest with its last item
 * fully visible, after a scroll that moved toward the end of the list. onScrolled records the
 * direction of the latest scroll step, and onScrollStateChanged reads that flag when scrolling
 * turns idle.
 */
package com.rennorel.android.biz.me.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreRVOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * True only when the most recent scroll step had a positive dy, so an upward fling that ends
     * at the bottom does not load.
     */
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast requires a LinearLayoutManager or a subclass of it on the RecyclerView.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 当不滚动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
            // 获取最后一个完全显示的ItemPosition
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();

            // 判断是否滚动到底部，并且是向下滚动
            if (lastVisibleItemPosition == (totalItemCount - 1) && isSlidingUpward) {
                //加载更多功能的代码
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A dy of zero counts as not moving down, so a list that is already at the bottom and not
        // moving does not trigger a reload.
        isSlidingUpward = dy > 0;
    }

    /**
     * May be called again each time a downward scroll settles at the bottom, so implementations
     * need their own guard against repeated requests.
     */
    public abstract void onLoadMore();
}
