/*
 * Generic RecyclerView adapter over a raw list: every item is inflated from the single layout
 * returned by getItemLayout, and binding is delegated to onBindBaseViewHolder. BaseViewHolder
 * caches child views by id, so repeated binds of a recycled holder avoid findViewById.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 通用 Adapter：子类给出条目布局 getItemLayout() 并在 onBindBaseViewHolder 中绑定
 */
public abstract class BaseRVAdapter extends RecyclerView.Adapter<BaseRVAdapter.BaseViewHolder> {

    protected Context mContext;
    /**
     * Untyped list whose size is the item count; a null list shows no items.
     */
    protected List mDataList;

    public BaseRVAdapter(Context context, List dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    public abstract int getItemLayout();

    public abstract void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position);

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null context.
        View itemView = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                .inflate(getItemLayout(), parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindBaseViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            // Returns the cached view for the id or looks it up once and stores it; the cast to T
            // is unchecked, so asking for the wrong view type fails with ClassCastException at the
            // caller.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
