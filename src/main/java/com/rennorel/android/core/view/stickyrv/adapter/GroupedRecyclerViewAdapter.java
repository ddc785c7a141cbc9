/*
 * Maps a list of groups onto the flat positions RecyclerView expects: each group takes an optional
 * header, its children and an optional footer, in that order. Subclasses supply counts and
 * layouts. judgeType, getGroupPositionForPosition and getChildPositionForPosition turn a flat
 * position back into type, group and child index, and each of them walks the groups from the
 * start, so cost grows with the group count. Example used below: group 0 with a header, two
 * children and a footer occupies 0 to 3; group 1 with three children only occupies 4 to 6.
 */
package com.rennorel.android.core.view.stickyrv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.core.view.stickyrv.holder.BaseViewHolder;

/**
 * 分组列表 Adapter：每组由 [头部] + 子项 + [尾部] 组成，子类给出组数、每组子项数、是否有头/尾及各自布局
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * These constants are also the view types, so each kind shares one layout and one holder pool.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;

    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            // The argument is always TYPE_HEADER here, so all headers use a single layout; footers
            // and children work the same way.
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        int type = judgeType(position);
        final int groupPosition = getGroupPositionForPosition(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, groupPosition);
        } else {
            final int childPosition = getChildPositionForPosition(groupPosition, position);
            // The listener recomputes group and child from getAdapterPosition at click time,
            // because positions captured at bind go stale after inserts or removals; NO_POSITION
            // means the item is being removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnChildClickListener != null) {
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        int group = getGroupPositionForPosition(pos);
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder,
                                group, getChildPositionForPosition(group, pos));
                    }
                }
            });
            onBindChildViewHolder(holder, groupPosition, childPosition);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The total is the sum of the group sizes: 4 + 3 = 7 in the example.
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return judgeType(position);
    }

    /**
     * 列表位置的类型：头部、尾部或子项
     */
    public int judgeType(int position) {
        // Adds each part's size in order and returns once position falls inside it. Position 5
        // passes group 0 at 4, then lands in group 1's children at 7, so the result is TYPE_CHILD.
        // Positions at or beyond the total throw.
        int itemCount = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (hasHeader(i)) {
                itemCount += 1;
                if (position < itemCount) {
                    return TYPE_HEADER;
                }
            }
            itemCount += getChildrenCount(i);
            if (position < itemCount) {
                return TYPE_CHILD;
            }
            if (hasFooter(i)) {
                itemCount += 1;
                if (position < itemCount) {
                    return TYPE_FOOTER;
                }
            }
        }
        throw new IndexOutOfBoundsException("can't determine the item type of the position."
                + "position = " + position + ",item count = " + getItemCount());
    }

    /**
     * 一组占的列表项数
     */
    public int countGroupItem(int groupPosition) {
        int count = 0;
        // Out-of-range groups count as zero items.
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            if (hasHeader(groupPosition)) {
                count += 1;
            }
            count += getChildrenCount(groupPosition);
            if (hasFooter(groupPosition)) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 列表位置所在的组
     */
    public int getGroupPositionForPosition(int position) {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
            if (position < count) {
                return i;
            }
        }
        // Past the last item there is no group.
        return -1;
    }

    /**
     * 列表位置在组内的子项位置，不是子项时返回 -1
     */
    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return -1;
        }
        // Items before this group plus its header give the first child's position, so position 5
        // in group 1 gives 5 - 4 = 1. Header and footer positions fall outside 0..children-1 and
        // yield -1.
        int itemCount = countGroupRangeItem(0, groupPosition);
        if (hasHeader(groupPosition)) {
            itemCount += 1;
        }
        int childPosition = position - itemCount;
        if (childPosition >= 0 && childPosition < getChildrenCount(groupPosition)) {
            return childPosition;
        }
        return -1;
    }

    /**
     * 组头部的列表位置，没有头部时返回 -1
     */
    public int getPositionForGroupHeader(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount() || !hasHeader(groupPosition)) {
            return -1;
        }
        // The header is the group's first item, so its position is the size of all earlier groups:
        // 0 for group 0.
        return countGroupRangeItem(0, groupPosition);
    }

    /**
     * 组尾部的列表位置，没有尾部时返回 -1
     */
    public int getPositionForGroupFooter(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount() || !hasFooter(groupPosition)) {
            return -1;
        }
        // The footer is the last item before the next group starts: 4 - 1 = 3 for group 0.
        return countGroupRangeItem(0, groupPosition + 1) - 1;
    }

    private int countGroupRangeItem(int start, int end) {
        int count = 0;
        // end is exclusive and capped at the group count.
        for (int i = start; i < end && i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    /**
     * 数据整体变化
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * 某组尾部变化
     */
    public void notifyFooterChanged(int groupPosition) {
        int index = getPositionForGroupFooter(groupPosition);
        // A group without a footer, or an invalid group, notifies nothing.
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * The listener is read at click time, so setting or clearing it later also affects items that
     * are already bound.
     */
    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
