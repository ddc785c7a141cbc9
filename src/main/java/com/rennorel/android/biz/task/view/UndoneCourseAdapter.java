/*
 * Binds ExperienceCourseModel items into item_undone_course rows. Each row shows the course name
 * and a line with difficulty, calories and duration, and tapping the row opens
 * CourseDetailActivity for that course. BaseRVAdapter supplies the holder and mDataList, so the
 * list passed to the constructor must hold only ExperienceCourseModel entries.
 */
package com.rennorel.android.biz.task.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.ExperienceCourseModel;
import com.rennorel.android.biz.course.discipline.page.CourseDetailActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ObjectHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;
import java.util.Locale;

/**
 * @deprecated 已弃用。
 */
@Deprecated
public class UndoneCourseAdapter extends BaseRVAdapter {

    public UndoneCourseAdapter(Context context, List<ExperienceCourseModel> list) {
        super(context, list);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_undone_course;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The cast relies on the constructor's typed list; when ObjectHelper.isIllegal rejects the
        // model, the row is left without text or click handling.
        final ExperienceCourseModel model = (ExperienceCourseModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(model)) {
            return;
        }
        TextView tv_item_undone_course_name = holder.getView(R.id.tv_item_undone_course_name);
        TextView tv_item_undone_course_detail = holder.getView(R.id.tv_item_undone_course_detail);
        tv_item_undone_course_name.setText(model.courseName);
        // Produces text such as "<difficulty> 320千卡 45分钟"; calories are cast to int because %d
        // accepts only integral arguments.
        tv_item_undone_course_detail.setText(String.format(Locale.getDefault(), "%s %d千卡 %d分钟",
                CommonFactory.getDifficultyString(model.difficulty),
                (int) model.consumedCalories,
                model.courseDuration));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO agent, then opens the detail screen with the
                // course, user-course and schedule ids and the date sequence.
                VdsAgent.onClick(this, view);
                CourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq, model.scheduleId);
            }
        });
    }
}
