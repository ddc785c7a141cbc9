/*
 * Shows instalment options as tag-like text views, from which at most one can be chosen. A tap
 * first clears the selection on every other item, then toggles or forces on the tapped one
 * depending on canCancel. It calls the listener only when the tapped item ends up selected, and
 * redraws the whole list. The selection is kept in each HBCreditInfo's isSelected flag, which
 * getSelectInfo and getSelectHBCreditNum scan to report the choice.
 */
package com.rennorel.android.biz.plan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.plan.model.HBCreditInfo;
import com.rennorel.android.core.BaseRVAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class HBCreditAdapter extends BaseRVAdapter {

    /**
     * True lets a second tap on the selected item clear it; false keeps the tapped item selected.
     */
    private boolean canCancel = true;
    private OnSelectedListener mOnSelectedListener;

    public HBCreditAdapter(Context context, List<HBCreditInfo> list) {
        super(context, list);
        this.canCancel = true;
    }

    public HBCreditAdapter(Context context, List<HBCreditInfo> list, boolean canCancel) {
        super(context, list);
        this.canCancel = canCancel;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, final int position) {
        // The position is captured by the click listener; notifyDataSetChanged rebinds all rows,
        // so each captured position is refreshed after every tap.
        final HBCreditInfo tagInfo = (HBCreditInfo) mDataList.get(position);
        TextView hbcreditItem = (TextView) holder.getView(R.id.tv_hbcredit_item);
        setTagStatus(hbcreditItem, tagInfo);
        hbcreditItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clearing the other items first guarantees that after a tap, only the tapped item
                // can be selected.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (position != i) {
                        HBCreditInfo otherInfo = (HBCreditInfo) mDataList.get(i);
                        otherInfo.isSelected = false;
                    }
                }
                if (canCancel) {
                    tagInfo.isSelected = !tagInfo.isSelected;
                } else {
                    if (!tagInfo.isSelected)
                        tagInfo.isSelected = true;
                }

                // Clearing the tapped item through canCancel produces no callback.
                if (tagInfo.isSelected && mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(position);
                }

                // The whole list is redrawn because items other than the tapped one may have
                // changed state.
                notifyDataSetChanged();
            }
        });
    }

    private void setTagStatus(TextView textView, HBCreditInfo tagInfo) {
        textView.setText(tagInfo.content);
        if (tagInfo.isSelected) {
            textView.setTextColor(mContext.getResources().getColor(R.color.biz_theme_red));
            textView.setBackgroundResource(R.drawable.shape_hbcredit_item_choosed);

        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.sup_color_black));
            textView.setBackgroundResource(R.drawable.shape_hbcredit_item_normal);
        }
    }

    /**
     * Returns the first selected item, or null when none is selected.
     */
    public HBCreditInfo getSelectInfo() {
        for (int i = 0; i < mDataList.size(); i++) {
            HBCreditInfo info = (HBCreditInfo) mDataList.get(i);
            if (info.isSelected) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns -1 when nothing is selected; for example, a selection at index 2 returns 12, as
     * would any index beyond 1.
     */
    public int getSelectHBCreditNum() {
        for (int i = 0; i < mDataList.size(); i++) {
            HBCreditInfo info = (HBCreditInfo) mDataList.get(i);
            if (info.isSelected) {
                // Position maps to the instalment count: 3, 6 or 12
                if (i == 0) {
                    return 3;
                } else if (i == 1) {
                    return 6;
                } else {
                    return 12;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_hbcredit_item;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up here on the
     * next redraw.
     */
    public void setDatas(List<HBCreditInfo> beans) {
        mDataList = beans;
        notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelected(int position);
    }
}
