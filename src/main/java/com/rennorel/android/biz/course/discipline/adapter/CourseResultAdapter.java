/*
 * Binds each MotionReportModel in the list to one row that shows the motion's trimmed name, a
 * rating of up to three stars taken from its score, and either a touch count or a holding time.
 * The layout comes from getItemLayout.
 */
package com.rennorel.android.biz.course.discipline.adapter;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.components.exercise.MotionReportModel;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ObjectHelper;

import java.text.MessageFormat;
import java.util.List;

public class CourseResultAdapter extends BaseRVAdapter {


    public CourseResultAdapter(Context context, List<MotionReportModel> dataList) {
        super(context, dataList);
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The cast needs every list element to be a MotionReportModel.
        final MotionReportModel model = (MotionReportModel) mDataList.get(position);
        // An illegal model returns before any view is touched, so the row keeps whatever the views
        // already held.
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        TextView nameView = (TextView) holder.getView(R.id.tv_item_course_result_name);
        TextView scoreView = (TextView) holder.getView(R.id.tv_item_course_result_score);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rb_item_course_result);
        // 评分star
        ratingBar.setNumStars(3);

        if (model.motionName!=null) {
            nameView.setText(model.motionName.trim());
            // 设置评分值
        }
        ratingBar.setRating(getRating(model.motionScore));

        // 设置描述

        if (model.counterFloaterTouch > model.realHoldingTime) {
            scoreView.setText(MessageFormat.format("x{0}", model.counterFloaterTouch));
        } else {
            scoreView.setText(String.valueOf((int) model.realHoldingTime));
        }
    }

    /**
     * Divides the score by 100 and maps it to half-star steps with strict lower bounds. A score of
     * 85 gives 0.85, which is above 0.8 but not 0.9, so 2.5. Anything at or below 0.2, including
     * negative, still gets 0.5, so no row shows zero stars.
     */
    private float getRating(double motionScore) {
        float rating = (float) (motionScore / 100.00d);

        if (rating > 0.9d) {
            return 3f;
        } else if (rating > 0.8d) {
            return 2.5f;
        } else if (rating > 0.6d) {
            return 2f;
        } else if (rating > 0.4d) {
            return 1.5f;
        } else if (rating > 0.2d) {
            return 1f;
        } else {
            return 0.5f;
        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_course_result_motion;
    }
}
