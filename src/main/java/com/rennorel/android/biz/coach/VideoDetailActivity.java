/*
 * Plays a video whose address is passed as a string extra under the key "data". start builds and
 * fires the launching intent. initView sets up a transparent title bar with a white back button
 * and binds the VideoView. initData then reads the extra and starts playback through
 * VideoViewManager, which needs videoView already bound.
 */
package com.rennorel.android.biz.coach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.VideoViewManager;

/**
 * <pre>
 *     @desc   : 视频详情
 * </pre>
 */
public class VideoDetailActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    public int getRootLayout() {
        return R.layout.activity_video_detail;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setTransparent();
        titleBarView.setLeftButtonWhite();
        videoView = (VideoView) findViewById(R.id.vv_video_detail);
    }

    @Override
    public void initData() {
        super.initData();
        String data = getIntent().getStringExtra("data");
        // When ObjectHelper.isIllegal rejects the extra, for example if it is absent, the screen
        // stays open without playback.
        if (ObjectHelper.isIllegal(data)) {
            return;
        }
        VideoViewManager.start(this, videoView, Uri.parse(data), true);
    }

    public static void start(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // This key must match the one read in initData.
        intent.putExtra("data", videoUrl);
        context.startActivity(intent);
    }
}
