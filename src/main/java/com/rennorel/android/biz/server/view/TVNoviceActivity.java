package com.rennorel.android.biz.server.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.common.RobustParser;
import com.rennorel.android.core.LogHelper;

/**
 * 电视新手引导：播放远程配置的新手视频，播完或出错后返回
 */
public class TVNoviceActivity extends com.rennorel.android.core.BaseActivity {

    private static final String TAG = "TVNoviceActivity";

    private VideoView videoView;

    @Override
    public int getRootLayout() {
        return R.layout.activity_tv_novice;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        videoView = findViewById(R.id.vv_tv_novice);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.e(TAG, "novice video error " + what + " " + extra);
                finish();
                // Returning true marks the error as handled, so the completion listener does not
                // call finish a second time.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        String url = RobustParser.getInstance().getRobustNoviceVideoUrl();
        // With no configured video the page closes at once instead of showing an empty player.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Restarts playback that onPause paused.
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void release() {
        if (videoView != null) {
            // stopPlayback ends playback and frees the underlying player.
            videoView.stopPlayback();
        }
    }
}
