/*
 * Binds MotionModel rows (thumbnail, name, countdown) and expands a tapped row into an inline
 * video player. A tap on a row that has a video opens its ExpandableLayout and downloads the row's
 * resources through CloudDownLoadManager. Playback starts via VideoViewManager only once the
 * download finishes. Only one row can be open at a time: isExpanded and the cur* fields record the
 * open row, and the caller must invoke collapse() before another row can expand. An optional
 * OnExpandListener is told the tapped row's window y-position 500 ms after expansion begins.
 */
package com.rennorel.android.biz.course.discipline.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.view.ExpandableLayout;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.BaseRVAdapter;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.VideoViewManager;
import com.rennorel.android.download.CloudDownLoadListener;
import com.rennorel.android.download.CloudDownLoadManager;

import java.util.List;

public class MotionListAdapter extends BaseRVAdapter {

    private static final String TAG = "MotionListAdapter";

    /**
     * Replaced by a new manager on every expansion; only the latest one is referenced.
     */
    private CloudDownLoadManager mCloudDownLoadManager;

    /**
     * curVideoView, curElMotionDetail and curImageView point at the open row's views. They are set
     * on expansion and cleared by collapse().
     */
    private VideoView curVideoView;
    private ExpandableLayout curElMotionDetail;
    private ImageView curImageView;
    /**
     * While true, taps on every row are ignored. It turns false only when a collapse() animation
     * reports state 0.
     */
    private boolean isExpanded;
    private OnExpandListener onExpandListener;
    /**
     * ImageManager.load casts this to Activity, so the adapter must be built with an Activity
     * context.
     */
    private Context mContext;

    public MotionListAdapter(Context context, List<MotionModel> dataList) {
        super(context, dataList);
        this.mContext = context;
    }

    @Override
    public void onBindBaseViewHolder(@NonNull BaseViewHolder holder, int position) {
        final MotionModel model = (MotionModel) mDataList.get(position);
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        ImageView image = (ImageView) holder.getView(R.id.iv_item_motion_list);
        TextView nameView = (TextView) holder.getView(R.id.tv_item_motion_list_name);
        TextView detailView = (TextView) holder.getView(R.id.tv_item_motion_list_detail);
        final VideoView vvMotionDetail = (VideoView) holder.getView(R.id.vv_motion_detail);
        final ExpandableLayout elMotionDetail = (ExpandableLayout) holder.getView(R.id.el_motion_detail);
        final ProgressBar progressBar = (ProgressBar) holder.getView(R.id.vv_progressbar);
        final View viewCover = holder.getView(R.id.view_cover);
        final ImageView ivArrow = (ImageView) holder.getView(R.id.iv_arrow);

        // Video and cover fill the width at a 16:9 height with integer math, e.g. 1080 * 9 / 16 =
        // 607px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(mContext) * 9 / 16);
        lp.gravity = Gravity.CENTER;
        vvMotionDetail.setLayoutParams(lp);
        viewCover.setLayoutParams(lp);


        String imageUrl = "";
        if (!ObjectHelper.isIllegal(model.image)) {
            imageUrl = CommonFactory.buildImageUrl(model.image);
            ImageManager.load((Activity) mContext,imageUrl, image);
        }

        nameView.setText(model.motionName);
        // The countdown is truncated to an int, so 30.0 shows as "X 30''".
        detailView.setText("X " + (int) model.motionCountdown + "''");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a video or ossFileId cannot expand, and the tap is ignored.
                if (model.video == null || TextUtils.isEmpty(model.video.ossFileId)) {
                    return;
                }
                //只能展开一个
                if (!isExpanded) {
                    isExpanded = true;
                    elMotionDetail.expand(true);
                    vvMotionDetail.setVisibility(View.VISIBLE);
                    vvMotionDetail.requestFocus();
                    // The video is not started here; playback begins in onDownLoadFinish.
                    startDownloadManager(model, vvMotionDetail, progressBar, viewCover);
                    // Rotates the arrow from 0 to 90 degrees; collapse() animates it back.
                    ObjectAnimator.ofFloat(ivArrow,"rotation",0,90).start();
                    vvMotionDetail.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // location[1] is the row's top edge in window coordinates, passed on
                            // as the listener's argument.
                            int[] location = new int[2];
                            holder.itemView.getLocationInWindow(location);
                            if (onExpandListener != null) {
                                onExpandListener.onExpand(location[1]);
                            }
                        }
                    },500);

                    // Recorded so that a later collapse() acts on this row.
                    curElMotionDetail = elMotionDetail;
                    curVideoView = vvMotionDetail;
                    curImageView = ivArrow;
                }
            }
        });
    }

    /**
     * With no resources to download, the row stays expanded but its video is never started.
     */
    private void startDownloadManager(final MotionModel model, final VideoView vvMotionDetail, final ProgressBar progressBar, final View viewCover) {
        if (model == null || model.resourceUrlList == null || model.resourceUrlList.size() == 0) {
            return;
        }

        mCloudDownLoadManager = new CloudDownLoadManager(model.resourceUrlList);
        mCloudDownLoadManager.setListener(new CloudDownLoadListener() {
            @Override
            public void onDownLoadBegin() {    //开始下载回调
                // Each callback updates views through UIHandler.post instead of directly on the
                // thread that invoked it.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onDownLoadProgress(int progress) {    //下载过程回调 （进度）

            }

            @Override
            public void onDownLoadFinish(boolean isReset) {  //下载结束回调
                // The isReset flag is not read; every finish shows the video, hides the cover and
                // spinner, and plays the ossFileId.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vvMotionDetail.setVisibility(View.VISIBLE);
                        viewCover.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        VideoViewManager.start(mContext,vvMotionDetail,model.video.ossFileId);
                    }
                });
            }

            @Override
            public void onDownLoadFailure(Throwable e) { // 下载失败回调
                // Failure only hides the spinner; the cover stays and the row remains expanded.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        mCloudDownLoadManager.processDownloadLogic();

    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    /**
     * Does nothing when no row is open. curElMotionDetail is cleared right away, so a second call
     * before the animation ends is a no-op. isExpanded stays true until the listener sees state 0,
     * so taps during the collapse animation are still ignored.
     */
    public void collapse(){
        if (curElMotionDetail != null){
            curElMotionDetail.collapse(true);
            curVideoView.clearFocus();
            curElMotionDetail.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    if (state == 0){
                        if (curVideoView != null){
                            // Playback stops and the player hides only once the layout is fully
                            // collapsed.
                            curVideoView.stopPlayback();
                            curVideoView.setVisibility(View.GONE);
                            curVideoView = null;
                        }
                        isExpanded = false;
                    }
                }
            });
            curElMotionDetail = null;
            ObjectAnimator.ofFloat(curImageView,"rotation",90,0).start();
        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.item_motion_list;
    }

    /**
     * top is the expanded row's y-position in window coordinates.
     */
    public interface OnExpandListener{
        void onExpand(int top);
    }

}
