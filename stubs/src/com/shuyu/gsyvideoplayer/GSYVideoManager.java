/*
 * Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), class com.shuyu.gsyvideoplayer.GSYVideoManager:
 * the single manager of the video that is playing. As in the SDK, the current video view registers
 * itself with setListener (the app's thirdparty.gsy.BizGSYVideoPlayer does so when it starts) and the
 * static calls pause, resume or release that view's player.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private GSYMediaPlayerListener listener;

    private GSYVideoManager() {
    }

    public static synchronized GSYVideoManager instance() {
        return INSTANCE;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    // 暂停当前视频
    public static void onPause() {
        GSYMediaPlayerListener l = instance().listener();
        if (l != null) {
            l.onVideoPause();
        }
    }

    // 恢复当前视频
    public static void onResume() {
        GSYMediaPlayerListener l = instance().listener();
        if (l != null) {
            l.onVideoResume();
        }
    }

    // 释放所有视频
    public static void releaseAllVideos() {
        GSYMediaPlayerListener l = instance().listener();
        if (l != null) {
            l.onCompletion();
        }
        instance().setListener(null);
    }
}
