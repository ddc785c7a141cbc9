/*
 * Binds each service card to a RecyclerView row. It picks a cover image, shows a play badge only
 * when the card has a playable video, and fills in the teacher, introduction, starting price and
 * enrollment count. Tapping the cover plays the video when there is one and enrolls otherwise;
 * tapping elsewhere on the row always enrolls. Both taps pass a fast-double-click guard first, and
 * enrolling opens the enroll screen for the card's first schedule.
 */
package com.rennorel.android.biz.coach;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.ServiceCardModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.growth.activity.Sales2BizEnrollActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.NumberFormat;
import com.rennorel.android.core.ObjectHelper;

import java.util.List;

/**
 * 教练页服务卡列表：封面（有视频时点击播放）、教练、简介、最低价、报名人数；点击卡片报名该服务卡的课表
 */
public class CoachAdapter extends BaseRVAdapter {

    public CoachAdapter(Context context, List<ServiceCardModel> list) {
        super(context, list);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_coach;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The base adapter holds the list untyped, so every entry is cast to ServiceCardModel; an
        // entry of any other type fails the cast here.
        final ServiceCardModel model = (ServiceCardModel) mDataList.get(position);
        // A rejected model returns early, so a recycled holder keeps whatever views and listeners
        // it already had.
        if (ObjectHelper.isIllegal(model)) {
            return;
        }
        ImageView ivCover = holder.getView(R.id.iv_item_coach_cover);
        View vPlay = holder.getView(R.id.iv_item_coach_play);
        TextView tvTeacher = holder.getView(R.id.tv_item_coach_teacher);
        TextView tvIntroduction = holder.getView(R.id.tv_item_coach_introduction);
        TextView tvPrice = holder.getView(R.id.tv_item_coach_price);
        TextView tvEnrollNum = holder.getView(R.id.tv_item_coach_enroll_num);

        // Final so the click listeners below can read it; a video object whose url is empty counts
        // as no video.
        final boolean hasVideo = model.video != null && !TextUtils.isEmpty(model.video.url);
        // The fallback order is the video cover (only when a video exists), then image, then
        // bkgImage. For example, with no video, an illegal image and a set bkgImage, bkgImage is
        // used; that last choice is only checked on the next line.
        ImageModel cover = hasVideo && !ObjectHelper.isIllegal(model.videoCover) ? model.videoCover
                : !ObjectHelper.isIllegal(model.image) ? model.image : model.bkgImage;
        // When no cover qualifies, the ImageView is left as it was, so a recycled row can still
        // show an earlier card's cover.
        if (!ObjectHelper.isIllegal(cover)) {
            ImageManager.load(mContext, CommonFactory.buildImageUrl(cover), ivCover);
        }
        vPlay.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        tvTeacher.setText(model.teacher != null ? model.teacher.teacherName : "");
        tvIntroduction.setText(model.introduction);
        // The minimum price is formatted through NumberFormat.tripZeros and wrapped between the
        // currency sign and a trailing 起.
        tvPrice.setText("¥" + NumberFormat.tripZeros(model.minCoursePrice) + "起");
        tvEnrollNum.setText(model.enrollNum + "人已报名");

        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastDoubleClick())
                    return;
                if (hasVideo) {
                    VideoDetailActivity.start(mContext, model.video.url);
                } else {
                    enroll(model);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isFastDoubleClick())
                    return;
                enroll(model);
            }
        });
    }

    /**
     * Only the first schedule is ever used; an illegal list or a null first entry makes the tap do
     * nothing.
     */
    private void enroll(ServiceCardModel model) {
        if (ObjectHelper.isIllegal(model.scheduleList) || model.scheduleList.get(0) == null) {
            return;
        }
        Sales2BizEnrollActivity.start(mContext, model.scheduleList.get(0).scheduleId);
    }
}
