/*
 * Binds each course in a list to one row: the schedule status picks the status icon and the tint
 * of the dark overlay on the image, and the course style decides which device badges and text show
 * and how the image is shaped. It then loads the cover image and fills in the name, the difficulty
 * and calories, and the duration. Tapping a row opens one of three detail screens, chosen by
 * style; only the style-1 screen also gets the schedule id held by the adapter.
 */
package com.rennorel.android.biz.course.discipline.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseDetailActivity;
import com.rennorel.android.biz.course.discipline.page.CourseDetailActivity;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.physical.page.YSTCHomePageActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CourseListAdapter extends BaseRVAdapter {
    private boolean isLock;
    private int scheduleId;//计划id
    private long startDate;//开始时间  long格式

    public CourseListAdapter(Context context, List<CourseModel> dataList) {
        super(context, dataList);
    }

    /**
     * Only this constructor sets scheduleId; rows built through the first one pass 0 to the
     * style-1 detail screen.
     */
    public CourseListAdapter(Context context, List<CourseModel> dataList, int scheduleId, long startDate) {
        super(context, dataList);
        this.scheduleId = scheduleId;
        this.startDate = startDate;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The cast assumes every list entry is a CourseModel; an illegal model returns before any
        // view is touched.
        final CourseModel model = (CourseModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        RoundedImageView image = (RoundedImageView) holder.getView(R.id.iv_item_course_list);
        TextView nameView = (TextView) holder.getView(R.id.tv_item_course_list_name);
        TextView detailView = (TextView) holder.getView(R.id.tv_item_course_list_detail);
        ImageView statusView = (ImageView) holder.getView(R.id.iv_item_course_list_status);
        TextView timeView = (TextView) holder.getView(R.id.tv_item_course_list_time);
        View shadeView = holder.getView(R.id.v_item_course_list_shade);
        View imageShadeView = holder.getView(R.id.v_item_course_list_image_shade);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_item_experience_course_corner);
        ImageView phoneImageView = (ImageView) holder.getView(R.id.iv_phone_image);
        ImageView televisionImageView = (ImageView) holder.getView(R.id.iv_television_image);
        RelativeLayout rl_course_message = (RelativeLayout) holder.getView(R.id.rv_course_message);
        ConstraintLayout cl_item = (ConstraintLayout) holder.getView(R.id.cl_item);



        // The casts assume both shade backgrounds are GradientDrawables; the color and corner
        // changes below act on these drawable objects directly.
        GradientDrawable shadeDrawable = (GradientDrawable) shadeView.getBackground();
        GradientDrawable imageShadeDrawable = (GradientDrawable) imageShadeView.getBackground();

        // Status 1 uses the darker 0x99 black overlay, and style 3 also rounds the overlay by 4dp
        // to match the image corners set further down; any other status uses the lighter 0x33
        // overlay, except that style 3 hides it.
        if (model.scheduleStatus == 1) {
            statusView.setImageResource(R.drawable.ysca_calendar_point);
            imageShadeView.setVisibility(View.VISIBLE);
            imageShadeDrawable.setColor(mContext.getResources().getColor(R.color.black_99000000));
            if (model.courseStyle == 3) {
                imageShadeDrawable.setCornerRadius(DisplayUtils.dp2px(mContext, 4.0f));
            }
        } else {
            statusView.setImageResource(R.drawable.ca_main_train_sel);
            if (model.courseStyle != 3) {
                imageShadeView.setVisibility(View.VISIBLE);
                imageShadeDrawable.setColor(mContext.getResources().getColor(R.color.black_33000000));
            } else {
                imageShadeView.setVisibility(View.GONE);
            }
        }


        //根据课程风格，是否多屏 1:手机版 2:家庭版
        rl_course_message.setVisibility(View.VISIBLE);
        // These views are made visible again before the style checks so that a recycled row that
        // was last bound as style 3 shows its text again.
        nameView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        if (model.courseStyle == 2) {
            imageView.setVisibility(View.VISIBLE);
            televisionImageView.setVisibility(View.VISIBLE);
            phoneImageView.setVisibility(View.GONE);
        } else if (model.courseStyle == 1) {
            imageView.setVisibility(View.GONE);
            televisionImageView.setVisibility(View.GONE);
            phoneImageView.setVisibility(View.VISIBLE);
        }else if (model.courseStyle == 3){
            imageView.setVisibility(View.GONE);
            televisionImageView.setVisibility(View.GONE);

            phoneImageView.setVisibility(View.GONE);
            rl_course_message.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);

            // Style 3 clones the row's constraints and gives the course block and its shade a 2.45
            // width-to-height ratio, so a 490px-wide block is 200px tall; applyTo writes the
            // result back to the layout.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(cl_item);
            constraintSet.setDimensionRatio(R.id.cl_course,"2.45");
            constraintSet.setDimensionRatio(R.id.v_item_course_list_shade,"2.45");
            constraintSet.applyTo(cl_item);

            image.setCornerRadius(DisplayUtils.dp2px(mContext, 4.0f), DisplayUtils.dp2px(mContext, 4.0f), DisplayUtils.dp2px(mContext, 4.0f), DisplayUtils.dp2px(mContext, 4.0f));
        }


        String imageUrl = "";
        // The image is loaded only when the model has a legal image value, which is first turned
        // into a full URL.
        if (!ObjectHelper.isIllegal(model.image)) {
            imageUrl = CommonFactory.buildImageUrl(model.image);
            ImageManager.load(mContext, imageUrl, image);
        }


        nameView.setText(model.courseName);
        // The int cast drops the fraction, so 312.7 consumed calories shows as the difficulty
        // label, then " · 312千卡".
        detailView.setText(CommonFactory.getDifficultyString(model.difficulty) + " · " + (int) model.consumedCalories + "千卡");
        // A courseDuration of 45 shows as "45min", with the font style that ViewHelper applies.
        timeView.setText(model.courseDuration + "min");
        ViewHelper.setTextFontType(timeView);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap that comes too soon after the last one is ignored, so the screen
                // does not open twice.
                if (DisplayUtils.isFastDoubleClick()) {
                    return;
                }
                // Style 2 opens the accompany detail and style 3 the physical home page, which
                // gets only userCourseId; a style other than 1, 2 or 3 opens nothing.
                if (model.courseStyle == 2) {
                    YSBSCourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq);
                } else if (model.courseStyle == 1) {
                    CourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq,scheduleId);
                }else if (model.courseStyle == 3){
                    YSTCHomePageActivity.start(mContext,model.userCourseId);
                }
            }
        });

    }

    /**
     * The row layout must hold every view id looked up in onBindBaseViewHolder, including cl_item,
     * cl_course and the two shade views.
     */
    @Override
    public int getItemLayout() {
        return R.layout.item_course_list;
    }
}
