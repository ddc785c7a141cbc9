/*
 * Wraps the first RecyclerView child and lays a FrameLayout over it that shows a copy of the
 * header of the group holding the topmost visible item. Every scroll and layout pass calls
 * updateStickyView. It tracks the adapter and creates a header holder once per adapter. It rebinds
 * that holder only when the group changes or the data changed, and it shifts the holder up when
 * the next group's header reaches it. The adapter must be a GroupedRecyclerViewAdapter, otherwise
 * nothing happens.
 */
package com.rennorel.android.core.view.stickyrv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.core.view.stickyrv.adapter.GroupedRecyclerViewAdapter;
import com.rennorel.android.core.view.stickyrv.holder.BaseViewHolder;

/**
 * 吸顶布局：包住一个使用 GroupedRecyclerViewAdapter 的 RecyclerView，
 * 列表滚动时把当前第一个可见项所在组的头部固定在顶部，下一组头部到达时把它顶上去
 */
public class StickyHeaderLayout extends FrameLayout {

    private RecyclerView mRecyclerView;
    private FrameLayout mStickyLayout;
    private BaseViewHolder mStickyHolder;
    /**
     * Group currently bound into mStickyHolder; -1 forces a rebind on the next update.
     */
    private int mCurrentStickyGroup = -1;
    private RecyclerView.Adapter mObservedAdapter;
    // 数据变化后重新绑定吸顶头部
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Only the marker is reset; the rebind itself happens at the next scroll or layout.
            mCurrentStickyGroup = -1;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mCurrentStickyGroup = -1;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mCurrentStickyGroup = -1;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mCurrentStickyGroup = -1;
        }
    };

    public StickyHeaderLayout(@NonNull Context context) {
        this(context, null);
    }

    public StickyHeaderLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyHeaderLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Layout inflation and the shorter addView overloads end up here. Only the first
        // RecyclerView is captured, and the overlay is added after it so it draws on top.
        if (mRecyclerView == null && child instanceof RecyclerView) {
            mRecyclerView = (RecyclerView) child;
            super.addView(child, index, params);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    updateStickyView();
                }
            });
            mStickyLayout = new FrameLayout(getContext());
            super.addView(mStickyLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        super.addView(child, index, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateStickyView();
    }

    private void updateStickyView() {
        if (mRecyclerView == null || !(mRecyclerView.getAdapter() instanceof GroupedRecyclerViewAdapter)) {
            return;
        }
        GroupedRecyclerViewAdapter adapter = (GroupedRecyclerViewAdapter) mRecyclerView.getAdapter();
        // On a new adapter the observer moves to it and the old holder is dropped, because it was
        // created from the previous adapter's layout.
        if (mObservedAdapter != adapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
            adapter.registerAdapterDataObserver(mDataObserver);
            mObservedAdapter = adapter;
            mCurrentStickyGroup = -1;
            mStickyLayout.removeAllViews();
            mStickyHolder = null;
        }
        int firstPosition = firstVisiblePosition();
        int group = firstPosition < 0 ? -1 : adapter.getGroupPositionForPosition(firstPosition);
        // No visible item, a NO_POSITION child or a group without a header hides the overlay.
        if (group < 0 || !adapter.hasHeader(group)) {
            mStickyLayout.setVisibility(View.GONE);
            mCurrentStickyGroup = -1;
            return;
        }

        if (mStickyHolder == null) {
            mStickyHolder = adapter.onCreateViewHolder(mStickyLayout, GroupedRecyclerViewAdapter.TYPE_HEADER);
            mStickyLayout.addView(mStickyHolder.itemView);
        }
        // Binding only on a group change avoids rebinding on every scroll frame.
        if (group != mCurrentStickyGroup) {
            adapter.onBindHeaderViewHolder(mStickyHolder, group);
            mCurrentStickyGroup = group;
        }
        mStickyLayout.setVisibility(View.VISIBLE);

        // 下一组的头部顶上来时，吸顶头部跟着上移
        int offset = 0;
        int nextHeaderPosition = adapter.getPositionForGroupHeader(group + 1);
        if (nextHeaderPosition >= 0) {
            RecyclerView.ViewHolder next = mRecyclerView.findViewHolderForAdapterPosition(nextHeaderPosition);
            int stickyHeight = mStickyLayout.getHeight();
            // With an overlay height of 100 and the next header's top at 60, offset is -40, so the
            // overlay's bottom meets that header. A next header that isn't laid out, or a zero
            // overlay height, leaves the offset at 0.
            if (next != null && stickyHeight > 0 && next.itemView.getTop() < stickyHeight) {
                offset = next.itemView.getTop() - stickyHeight;
            }
        }
        mStickyLayout.setTranslationY(offset);
    }

    private int firstVisiblePosition() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            // The first child whose bottom is below the list's top is at least partly visible; a
            // child with bottom -5 is skipped, and the next one with bottom 80 is taken.
            if (child.getBottom() > 0) {
                return mRecyclerView.getChildAdapterPosition(child);
            }
        }
        return -1;
    }
}
