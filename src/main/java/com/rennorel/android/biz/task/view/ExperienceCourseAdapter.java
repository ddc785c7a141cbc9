/*
 * Binds a list of experience cards into a RecyclerView, and each row is drawn as one of three
 * kinds chosen by extraCardType: 1 is a schedule card, 2 is a questionnaire card, and any other
 * value is a single-course card. Every branch fills the same five views of the row layout, then
 * installs a click listener that opens the matching screen. The source code given to the
 * three-argument constructor is forwarded only to the schedule detail screen. The shared views are
 * reset before branching because view holders are recycled between rows.
 */
package com.rennorel.android.biz.task.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.ScheduleDetailActivity;
import com.rennorel.android.biz.coach.model.ExperienceCourseModel;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseDetailActivity;
import com.rennorel.android.biz.course.discipline.page.CourseDetailActivity;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;
import java.util.Locale;

public class ExperienceCourseAdapter extends BaseRVAdapter {
    /**
     * Source codes for formSource; the shown code only forwards the value to
     * ScheduleDetailActivity.start.
     */
    public static final int SOURCE_FROM_COACH_DETAIL_ACTIVITY = 2;
    public static final int SOURCE_FROM_EXCLUSIVE_TEACHER_ACTIVITY = 1;
    public static final int SOURCE_FROM_CURRENT_TASK_FRAGMENT = 3;

    /**
     * Stays 0 when the two-argument constructor is used, and is read only by the schedule card's
     * click listener.
     */
    private int formSource;

    public ExperienceCourseAdapter(Context context, List<ExperienceCourseModel> list) {
        super(context, list);
    }

    public ExperienceCourseAdapter(Context context, List<ExperienceCourseModel> list, int formSource) {
        super(context, list);
        this.formSource = formSource;
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_experience_course;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The cast requires mDataList to hold ExperienceCourseModel items; an illegal model skips
        // binding for that row entirely.
        final ExperienceCourseModel model = (ExperienceCourseModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(model)) {
            return;
        }
        ImageView iv_item_experience_course = holder.getView(R.id.iv_item_experience_course);
        TextView tv_item_experience_course_name = holder.getView(R.id.tv_item_experience_course_name);
        TextView tv_item_experience_course_detail = holder.getView(R.id.tv_item_experience_course_detail);
        ImageView iv_item_experience_course_enter = holder.getView(R.id.iv_item_experience_course_enter);
        ImageView iv_item_experience_course_corner = holder.getView(R.id.iv_item_experience_course_corner);

        // Each branch sets the corner badge and enter icon only in some cases, so both are reset
        // here. For example, a finished questionnaire row (state 1) reused from a course row keeps
        // an empty enter icon instead of the old arrow.
        iv_item_experience_course_corner.setVisibility(View.GONE);
        iv_item_experience_course_enter.setImageDrawable(null);
        if (model.extraCardType == 1) {       //课表item显示
            ScheduleModel extraScheduleInfo = model.extraScheduleInfo;
            iv_item_experience_course_enter.setImageResource(R.drawable.schedule_shopping_car);       //显示购物车按钮
            // mContext is cast to Activity, so the adapter must be built with an Activity context
            // or binding throws ClassCastException.
            ImageManager.load((Activity) mContext, CommonFactory.buildImageUrl(extraScheduleInfo.scheduleImage), iv_item_experience_course);
            tv_item_experience_course_name.setText(extraScheduleInfo.scheduleName);
            // Shows the intensity text followed by the day count; a dayAmount of 14 ends the line
            // with "14天".
            tv_item_experience_course_detail.setText(String.format(Locale.getDefault(), "%s %d天",//课表简介
                    extraScheduleInfo.scheduleIntensity,
                    extraScheduleInfo.dayAmount));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Passes the whole model with its extraState and the stored formSource.
                    ScheduleDetailActivity.start(mContext, model, model.extraState,formSource);
                }
            });
        } else if (model.extraCardType == 2) {       //问卷item显示
            // Only questionnaires whose state is not 1 get the arrow icon; for state 1 the icon
            // stays cleared.
            if (model.questionnaireItem.questionnaireState != 1) {       //问卷状态，未完成
                iv_item_experience_course_enter.setImageResource(R.drawable.go_w);
            }
            // The background loads only when both the image object and its url exist; otherwise
            // the image is cleared so a recycled row does not show another card's picture.
            if (model.questionnaireItem.questionnaireBackgroundImage != null && !TextUtils.isEmpty(model.questionnaireItem.questionnaireBackgroundImage.url)) {
                ImageManager.load((Activity) mContext, model.questionnaireItem.questionnaireBackgroundImage.url, iv_item_experience_course);//问卷背景图
            } else {
                iv_item_experience_course.setImageDrawable(null);
            }
            // Questionnaire cards have no subtitle, so any text left from a reused row is cleared.
            tv_item_experience_course_detail.setText("");

            if (!TextUtils.isEmpty(model.questionnaireItem.questionnaireTitle)) {       //问卷标题
                tv_item_experience_course_name.setText(model.questionnaireItem.questionnaireTitle);
            } else {
                tv_item_experience_course_name.setText("");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {       //跳转到问卷页面
                    VdsAgent.onClick(this, view);
                    // An empty questionnaire url makes the click do nothing.
                    if (!TextUtils.isEmpty(model.questionnaireItem.questionnaireUrl)) {
                        BizWebViewActivity.start(mContext, model.questionnaireItem.questionnaireUrl);
                    }
                }
            });
        } else {        //单课item显示
            // A courseStyle of 2 both shows the corner badge and sends the click to the YSBS
            // detail screen.
            if (model.courseStyle == 2) {        //精品课
                iv_item_experience_course_corner.setVisibility(View.VISIBLE);
            } else {
                iv_item_experience_course_corner.setVisibility(View.GONE);
            }

            // When scheduleStatus is 1 the enter icon stays cleared.
            if (model.scheduleStatus != 1) {        //未加入课表时替换进入图标
                iv_item_experience_course_enter.setImageResource(R.drawable.go_w);
            }
            ImageManager.load((Activity) mContext, CommonFactory.buildImageUrl(model.image), iv_item_experience_course);
            tv_item_experience_course_name.setText(model.courseName);
            // Calories are cast to int and so truncated, for example 85.7 becomes 85 in the text.
            tv_item_experience_course_detail.setText(String.format(Locale.getDefault(), "%s %d千卡 %d分钟",
                    CommonFactory.getDifficultyString(model.difficulty),
                    (int) model.consumedCalories,
                    model.courseDuration));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (model.courseStyle == 2) {        //精品课
                        //  YSBS 专享课
                        YSBSCourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq);
                    } else {
                        // Only this path passes scheduleId to the detail screen.
                        CourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq, model.scheduleId);
                    }

                }
            });
        }
    }
}
