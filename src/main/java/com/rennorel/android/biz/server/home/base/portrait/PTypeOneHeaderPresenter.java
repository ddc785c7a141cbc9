/*
 * Presents row headers in a Leanback list by inflating a chosen layout into a HeadViewHolder and,
 * on bind, either filling it from the row's HeaderItem or hiding it. Every constructor ends in the
 * two-argument one, which fixes the layout and whether a new holder starts at select level zero.
 */
package com.rennorel.android.biz.server.home.base.portrait;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.rennorel.android.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 负责行标题处理
 */
public class PTypeOneHeaderPresenter extends RowHeaderPresenter {

    private final int mLayoutResourceId;
    private final boolean mAnimateSelect;

    /**
     * Creates a HeaderPresenter with the default layout.
     */
    public PTypeOneHeaderPresenter() {
        this(R.layout.lb_img_row_header);
    }

    /**
     * Creates a HeaderPresenter with the given layout resource id.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public PTypeOneHeaderPresenter(int layoutResourceId) {
        // animateSelect defaults to false, so onCreateViewHolder skips the initial setSelectLevel
        // call.
        this(layoutResourceId, false);
    }

    /**
     * Creates a HeaderPresenter with the given layout resource id, and override the default
     * setting of
     * animate selection.
     * <p>
     * Subclass may override the default item animation by passing true or false to animateSelect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public PTypeOneHeaderPresenter(int layoutResourceId, boolean animateSelect) {
        mLayoutResourceId = layoutResourceId;
        mAnimateSelect = animateSelect;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Passing false for attachToRoot uses parent only for layout parameters and returns the
        // inflated root itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(mLayoutResourceId, parent,
                false);
        HeadViewHolder headViewHolder = new HeadViewHolder(root);
        if (mAnimateSelect) {
            // With animation on, each new holder starts fully unselected at level 0.
            setSelectLevel(headViewHolder, 0f);
        }
        return headViewHolder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a Row or null; any other type throws ClassCastException here.
        Row row = (Row) item;
        HeaderItem headerItem = row == null ? null : row.getHeaderItem();
        // A null row and a row whose header item is null both take this hiding branch.
        if (headerItem == null) {
            // 无标题时隐藏
            if (viewHolder.view.findViewById(R.id.row_header) != null) {
                ((TextView) viewHolder.view.findViewById(R.id.row_header)).setText(null);
            }
            viewHolder.view.setContentDescription(null);
            // GONE rather than INVISIBLE, so a header-less row reserves no header space.
            viewHolder.view.setVisibility(View.GONE);
            // Each visibility change is also passed to VdsAgent right after it is applied to the
            // view.
            VdsAgent.onSetViewVisibility(viewHolder.view, View.GONE);
        } else {
            // The null check lets layouts without a row_header view still bind the content
            // description and visibility.
            if (viewHolder.view.findViewById(R.id.row_header) != null) {
                ((TextView) viewHolder.view.findViewById(R.id.row_header)).setText(
                        headerItem.getName()
                );
            }
            viewHolder.view.setContentDescription(headerItem.getContentDescription());
            viewHolder.view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.view, View.VISIBLE);
        }
    }

    public static class HeadViewHolder extends RowHeaderPresenter.ViewHolder {

        public HeadViewHolder(View view) {
            super(view);
        }
    }
}
