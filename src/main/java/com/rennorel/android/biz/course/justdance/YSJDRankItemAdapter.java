/*
 * Binds each leaderboard entry to a rank row. The row's name, score and rank number come from a
 * BillboardItemModel, and ranks 1 to 3 get a badge style. The avatar loads from a URL built by
 * CommonFactory, or falls back to a default picture.
 */
package com.rennorel.android.biz.course.justdance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.BillboardItemModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class YSJDRankItemAdapter extends BaseRVAdapter {

    private RelativeLayout.LayoutParams param;
    private LinearLayout.LayoutParams para;

    public YSJDRankItemAdapter(Context mContext, List mDataList) {
        super(mContext, mDataList);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_ysjd_rank;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
       // The raw list must hold BillboardItemModel objects, or this cast throws.
       final BillboardItemModel item = (BillboardItemModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(item)) {
            // Returning here leaves the recycled row showing whatever it was bound to before.
            return;
        }
      RelativeLayout rlItemRank = (RelativeLayout) holder.getView(R.id.rv_item_rank);
      TextView tvItemRankNum = (TextView) holder.getView(R.id.tv_item_rank_num);
      TextView tvItemRankName = (TextView) holder.getView(R.id.tv_item_rank_name);
      TextView tvItemRankScore = (TextView) holder.getView(R.id.tv_item_rank_score);
      RoundedImageView ivItemRankImg = (RoundedImageView) holder.getView(R.id.iv_item_rank_img);
        // The font is read from assets on every bind; createFromAsset throws if the file is
        // absent.
        Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "DIN_Alternate_Bold.ttf");
        tvItemRankScore.setTypeface(myFont);
        tvItemRankName.setText(String.valueOf(item.userName));
        // The int cast drops the fraction, so 98.7 shows as 98.
        tvItemRankScore.setText(String.valueOf((int)item.score));
        tvItemRankNum.setText(String.valueOf(item.rank));
             // Ranks 0 and below fall to the plain style.
             if (item.rank <= 3 && item.rank >= 1) {
                 tvItemRankNum.setBackgroundResource(R.drawable.item_rank_num_bg);
                 tvItemRankNum.setTextColor(mContext.getResources().getColor(R.color.sup_color_white));
             } else {
                 // Zero clears the background, so a recycled top-three row loses its badge.
                 tvItemRankNum.setBackgroundResource(0);
                 tvItemRankNum.setTextColor(mContext.getResources().getColor(R.color.black));
             }
        // 头像
        if (item.profilePicture != null && item.profilePicture.url != null) {
            // The adapter's context must be an Activity, or this cast throws.
            ImageManager.load(((Activity)mContext), CommonFactory.buildImageUrl(item.profilePicture), ivItemRankImg);
        } else {
            // Setting the default picture also replaces an avatar left over from a recycled row.
            ivItemRankImg.setImageResource(R.drawable.avatar_male);
        }
    }


}
