/*
 * Recycler adapter listing the stages of a course. Each row shows an icon chosen from the stage
 * name, the stage name, and its motion count followed by a fixed suffix. The divider under a row
 * is hidden only for the final row, so the list ends without a trailing line.
 */
package com.rennorel.android.biz.course.accompany.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ObjectHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class YSBSMotionListAdapter extends BaseRVAdapter {

    private Context mContext;

    /**
     * The list goes to the superclass, and rows read it back through mDataList with a cast to
     * CourseStage.
     */
    public YSBSMotionListAdapter(Context context, List<CourseModel.CourseStage> list) {
        super(context, list);
        mContext = context;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_ysbs_motion_list;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        CourseModel.CourseStage courseStage = (CourseModel.CourseStage) mDataList.get(position);
        // Rows that ObjectHelper.isIllegal rejects are skipped entirely and get no icon, text or
        // divider update.
        if (ObjectHelper.isIllegal(courseStage)) {
            return;
        }

        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_item_ysbs_motion_icon);
        View divider = holder.getView(R.id.divider_ysbs_item);
        TextView tvName = (TextView) holder.getView(R.id.tv_item_ysbs_motion_name);
        TextView tvCount = (TextView) holder.getView(R.id.tv_item_ysbs_motion_count);

        setImageIcon(ivIcon, courseStage.courseStageName);
        // For a list of 3 stages, only position 2 hides its divider. Both branches set visibility
        // explicitly because a reused holder may carry the other state from an earlier position.
        if (position == mDataList.size() - 1) {
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(divider, View.VISIBLE);
        }

        tvName.setText(courseStage.courseStageName);
        // String concatenation turns motionCount into text, so a count of 5 shows as "5" plus the
        // suffix.
        tvCount.setText(courseStage.motionCount + "组动作");
    }

    /**
     * Matches by substring, testing the keywords in this fixed order, so a name holding two
     * keywords gets the icon of the earlier one. A name with no keyword falls back to the same
     * icon as the first case. The name must be non-null, since contains is called on it directly.
     */
    private void setImageIcon(ImageView imageView, String name) {
        if (name.contains("预热")) {
            imageView.setImageResource(R.drawable.icon_motion_yure);
        } else if (name.contains("心率攀升")) {
            imageView.setImageResource(R.drawable.icon_motion_xinlvpansheng);
        } else if (name.contains("精准雕刻")) {
            imageView.setImageResource(R.drawable.icon_motion_jingzhundiaoke);
        } else if (name.contains("动作整合")) {
            imageView.setImageResource(R.drawable.icon_motion_dongzuozhenghe);
        } else if (name.contains("舒展")) {
            imageView.setImageResource(R.drawable.icon_motion_shuzhan);
        } else if (name.contains("回合")) {
            imageView.setImageResource(R.drawable.icon_motion_huihe);
        } else {
            imageView.setImageResource(R.drawable.icon_motion_yure);
        }
    }
}
