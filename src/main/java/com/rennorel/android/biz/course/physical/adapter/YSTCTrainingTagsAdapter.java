/*
 * Shows selectable tags and lets the user toggle them, with at most three chosen at once.
 * Selection is stored on each TagModel's isSelected flag, so it persists across rebinds and
 * getSelectedTagsList reads it back. mTagChoosedCount tracks how many tags are chosen and enforces
 * the cap. Each toggle rebinds the whole list so that setTagStatus redraws the colors and
 * backgrounds.
 */
package com.rennorel.android.biz.course.physical.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.PhysicalDetailModel;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ToastManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class YSTCTrainingTagsAdapter extends BaseRVAdapter {

    /**
     * Starts at 0 and changes only through clicks in this adapter; the cap check compares against
     * this counter rather than recounting the isSelected flags.
     */
    private int mTagChoosedCount = 0;

    public YSTCTrainingTagsAdapter(Context context, List<PhysicalDetailModel.TagModel> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_ystc_training_tags_item;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull final BaseViewHolder holder, int position) {
        final PhysicalDetailModel.TagModel tagInfo = (PhysicalDetailModel.TagModel) mDataList.get(position);

        final TextView tvTagName = (TextView) holder.getView(R.id.tv_tag_name);
        setTagStatus(tvTagName, tagInfo);

        tvTagName.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 切换按钮选中状态
                if (!tagInfo.isSelected && mTagChoosedCount >= 3) {
                    // Deselecting is always allowed and only a fourth selection is refused: with
                    // three tags chosen, tapping an unchosen tag shows this toast and changes
                    // nothing.
                    ToastManager.show(mContext, "最多选择3个标签");
                    return;
                }

                // The flag flips first and the counter follows its new value, so selecting adds
                // one and deselecting subtracts one.
                tagInfo.isSelected = !tagInfo.isSelected;
                if (tagInfo.isSelected) {
                    mTagChoosedCount += 1;
                } else {
                    mTagChoosedCount -= 1;
                }

                // Rebinds all rows so the tapped tag is redrawn through setTagStatus.
                notifyDataSetChanged();
            }
        });
    }

    private void setTagStatus(TextView tvTag, final PhysicalDetailModel.TagModel tagInfo) {
        tvTag.setText(tagInfo.tagName);
        if (tagInfo.isSelected) {
            tvTag.setTextColor(mContext.getResources().getColor(R.color.sup_color_white));
            tvTag.setBackgroundResource(R.drawable.shape_ystc_training_tag_choosed);
        } else {
            tvTag.setTextColor(mContext.getResources().getColor(R.color.sup_color_gray3));
            tvTag.setBackgroundResource(R.drawable.shape_ystc_training_tag_normal);
        }
    }

    public List<PhysicalDetailModel.TagModel> getSelectedTagsList() {
        if (mDataList == null) {
            // Returns null rather than an empty list when there is no data, so callers must handle
            // both cases.
            return null;
        }
        // Walks the list in order, so selected tags come back in display order.
        List<PhysicalDetailModel.TagModel> selectedTagList = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            PhysicalDetailModel.TagModel tagModel = (PhysicalDetailModel.TagModel) mDataList.get(i);
            if (tagModel.isSelected) {
                selectedTagList.add(tagModel);
            }
        }
        return selectedTagList;
    }
}
