/*
 * Binds course models to list cells showing a cover, a name, a difficulty and minutes line, and a
 * lock icon driven by danceStatus. Tapping a cell opens YSJDCourseDetailActivity for that course's
 * id, and rapid repeat taps are ignored.
 */
package com.rennorel.android.biz.course.justdance;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;

import java.util.List;

/**
 * 舞力全开首页的舞蹈卡片（两列）：封面、名称、难度 · 时长，未解锁的 VIP 舞蹈显示锁；点击进入舞蹈详情
 */
public class YSJDCourseItemAdapter extends BaseRVAdapter {

    public YSJDCourseItemAdapter(Context context, List<CourseModel> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_ysjd_course;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // mDataList must hold CourseModel items, because the cast fails for any other type.
        final CourseModel model = (CourseModel) mDataList.get(position);
        // Illegal models skip binding entirely, so a recycled holder keeps whatever the previous
        // item set on it.
        if (ObjectHelper.isIllegal(model)) {
            return;
        }
        ImageView ivCover = holder.getView(R.id.iv_ysjd_course_cover);
        ImageView ivLock = holder.getView(R.id.iv_ysjd_course_lock);
        TextView tvName = holder.getView(R.id.tv_ysjd_course_name);
        TextView tvInfo = holder.getView(R.id.tv_ysjd_course_info);

        ImageManager.load(mContext, CommonFactory.buildImageUrl(model.image), ivCover);
        tvName.setText(model.courseName);
        // Uses the same rounding as the detail screen: seconds to the nearest minute, with a
        // minimum of 1.
        int minutes = Math.max(1, Math.round(model.danceDuration / 60f));
        tvInfo.setText(CommonFactory.getDifficultyDanceChineseString(model.difficulty) + " · " + minutes + "分钟");
        // Only status 1 shows the lock; statuses 0 and 2 hide it.
        ivLock.setVisibility(model.danceStatus == 1 ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Debounces taps so that a quick double tap does not open the detail screen twice.
                if (DisplayUtils.isFastDoubleClick()) {
                    return;
                }
                YSJDCourseDetailActivity.start(mContext, model.courseId);
            }
        });
    }
}
