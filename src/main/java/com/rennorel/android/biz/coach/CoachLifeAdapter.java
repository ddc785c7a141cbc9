/*
 * Binds a list of FeedModel entries into RecyclerView rows that are each either a picture or a
 * video. onBindBaseViewHolder chooses by model.type. Type 1 shows the image and opens
 * ImageDetailActivity on tap. Any other value shows the video cover with a play marker and opens
 * VideoDetailActivity with the video URL.
 */
package com.rennorel.android.biz.coach;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.FeedModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ImageManager;

import java.util.List;

public class CoachLifeAdapter extends BaseRVAdapter {
    public CoachLifeAdapter(Context context, List<FeedModel> list) {
        super(context, list);
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_coach_life;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseRVAdapter.BaseViewHolder holder, int position) {
        FeedModel model = (FeedModel) mDataList.get(position);

        ImageView imageView = (ImageView) holder.getView(R.id.iv_item_coach_life);
        View view = holder.getView(R.id.iv_item_coach_life_play);
        // Both branches set the play marker's visibility because rows are recycled; leaving either
        // out would keep a stale marker from the previous item.
        if (model.type == 1) {
            view.setVisibility(View.GONE);
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            ImageManager.load((Activity) mContext, CommonFactory.buildImageUrl(model.image), imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDetailActivity.start(mContext, CommonFactory.buildImageUrl(model.image));
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
            ImageManager.load((Activity) mContext, CommonFactory.buildImageUrl(model.video.videoCover), imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.start(mContext, model.video.url);
                }
            });
        }
    }
}
