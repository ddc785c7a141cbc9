/*
 * Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer), interface
 * com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener: what GSYVideoManager drives on the
 * current video view. Only the lifecycle members GSYVideoManager's static calls need.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {

    // the host went to the background: pause
    void onVideoPause();

    // the host came back: resume what onVideoPause paused
    void onVideoResume();

    // releaseAllVideos: stop and release the player (not a natural end of the video)
    void onCompletion();
}
