/*
 * Renders the header of a Leanback row. It inflates a layout (lb_img_row_header by default) and,
 * on bind, fills that layout's row_header text from the row's HeaderItem. When the item is null or
 * has no HeaderItem, it clears the text and hides the whole header view. Each visibility change is
 * reported to VdsAgent right after it is applied. The select-animation option is used only at view
 * creation.
 */
package com.rennorel.android.biz.server.home.base;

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

public class TypeOneHeaderPresenter extends RowHeaderPresenter {

    /**
     * Layout inflated for every header view, fixed at construction.
     */
    private final int mLayoutResourceId;
    /**
     * When true, each newly created holder gets setSelectLevel 0 before it is returned.
     */
    private final boolean mAnimateSelect;

    public TypeOneHeaderPresenter() {
        // Chains to the two-argument constructor with no select animation.
        this(R.layout.lb_img_row_header);
    }

    /**
     * Creates a TypeOneHeaderPresenter with custom layout resource id and no select animation.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public TypeOneHeaderPresenter(int layoutResourceId) {
        this(layoutResourceId, false);
    }

    /**
     * Creates a TypeOneHeaderPresenter with custom layout resource id and select animation option.
     * @param layoutResourceId custom layout resource id.
     * @param animateSelect whether to set the initial select level to 0.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public TypeOneHeaderPresenter(int layoutResourceId, boolean animateSelect) {
        mLayoutResourceId = layoutResourceId;
        mAnimateSelect = animateSelect;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the parent container adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutResourceId, parent, false);
        HeadViewHolder vh =  new HeadViewHolder(view);
        if (mAnimateSelect) {
            setSelectLevel(vh, 0f);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {

        // The item is cast to Row, so a non-Row item throws ClassCastException. A null item and a
        // Row without a HeaderItem both take the blank branch.
        HeaderItem headerItem = item == null ? null : ((Row) item).getHeaderItem();

        if (headerItem == null) {
            // Blank header
            if (holder.view.findViewById(R.id.row_header) != null) {
                ((TextView) holder.view.findViewById(R.id.row_header))
                        .setText(null);
            }
            // The description is cleared so a hidden header keeps no stale description from an
            // earlier bind.
            holder.view.setContentDescription(null);
            // GONE rather than INVISIBLE, so a blank header takes no space in the row.
            holder.view.setVisibility(View.GONE);
            // Keep this VdsAgent call paired with the setVisibility call above it.
            VdsAgent.onSetViewVisibility(holder.view, View.GONE);

        } else {
            // If the layout has no row_header view, only the description and visibility change.
            if (holder.view.findViewById(R.id.row_header) != null) {
                ((TextView) holder.view.findViewById(R.id.row_header))
                        .setText(headerItem.getName());
            }
            holder.view.setContentDescription(headerItem.getContentDescription());
            holder.view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.view, View.VISIBLE);
        }
    }

    /**
     * A plain holder with no extra state, created in onCreateViewHolder.
     */
    public static class HeadViewHolder extends ViewHolder {
        public HeadViewHolder(View view) {
            super(view);
        }
    }


}
