package com.rennorel.android.core;

import android.widget.VideoView;

/**
 * VideoView 播放管理
 */
public class VideoViewManager {

    private VideoView videoView;

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }
}
