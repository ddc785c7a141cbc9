/*
 * Binds CourseModel entries into clickable course cards and routes each tap by courseStyle. Styles
 * 1 and 2 open CourseDetailActivity or YSBSCourseDetailActivity with the course, user-course and
 * date-sequence ids. Style 4 calls CourseService.startWuKong, style 5 opens YSJDHomePageActivity,
 * and other values do nothing. In debug builds, course ids stored by DebugToolsManager take
 * precedence over the model's own.
 */
package com.rennorel.android.biz.coach;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseDetailActivity;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.page.CourseDetailActivity;
import com.rennorel.android.biz.course.justdance.YSJDHomePageActivity;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.view.cardview.CardView;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;

import java.util.List;

public class ExperienceAdapter extends BaseRVAdapter {
    public ExperienceAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_experience;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, final int position) {
        final CourseModel model = (CourseModel) mDataList.get(position);
        // Returns before touching any view, so a recycled row keeps whatever the previous item
        // bound into it.
        if(ObjectHelper.isIllegal(model))
            return;

        TextView textView = (TextView) holder.getView(R.id.tv_item_experience_description);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_item_experience);
        CardView cardView = (CardView) holder.getView(R.id.cv_item);

        textView.setText(model.courseName);

        // Style 4 uses a bundled drawable and never reads model.image; every other style loads its
        // image through CommonFactory.buildImageUrl, which needs mContext to be an Activity.
        if (model.courseStyle == 4) {
            imageView.setImageResource(R.drawable.tc_experience_area);
        } else {
            ImageManager.load((Activity) mContext, CommonFactory.buildImageUrl(model.image), imageView);
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The debug checks run first and return, so a non-empty debug course id opens that
                // course for every card regardless of its style; with no ids set, the card at
                // position 0 opens YSJDHomePageActivity.
                if (AppManager.isDebug()) {
                    if (!TextUtils.isEmpty(DebugToolsManager.getCourseId(mContext))) {
                        // Integer.parseInt throws NumberFormatException if the stored debug id is
                        // not a plain integer.
                        CourseDetailActivity.start(mContext, Integer.parseInt(DebugToolsManager.getCourseId(mContext)), model.userCourseId, model.dateSeq, true);
                        return;
                    } else if (!TextUtils.isEmpty(DebugToolsManager.getBSCourseId(mContext))) {
                        YSBSCourseDetailActivity.start(mContext, Integer.parseInt(DebugToolsManager.getBSCourseId(mContext)), model.userCourseId, model.dateSeq);
                        return;
                    } else if (position == 0) {
                        YSJDHomePageActivity.start(mContext);
                        return;
                    }
                }
                // Styles 1, 2 and 5 drop rapid repeat taps through DisplayUtils; style 4 has no
                // such guard.
                if (model.courseStyle == 1) {
                    if (DisplayUtils.isFastDoubleClick())
                        return;
                    CourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq, true);
                } else if (model.courseStyle == 2) {
                    if (DisplayUtils.isFastDoubleClick())
                        return;

                    YSBSCourseDetailActivity.start(mContext, model.courseId, model.userCourseId, model.dateSeq);
                } else if (model.courseStyle == 4) {
                    CourseService.getInstance().startWuKong();
                } else if (model.courseStyle == 5) {//歌能舞
                    if (DisplayUtils.isFastDoubleClickNew(cardView.getId()))
                        return;

                    YSJDHomePageActivity.start(mContext);
                }
            }
        });
    }
}
