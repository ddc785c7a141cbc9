package com.rennorel.android.thirdparty.gsy;

/**
 * 课程视频播放控制：把 BizGSYVideoPlayer 的播放状态转成 GSYListener 回调（主线程）
 */
public class GSYManager {

    private BizGSYVideoPlayer mPlayer;
    private GSYListener mListener;

    /**
     * @param player        播放视图
     * @param url           视频地址（网络地址或本地文件）
     * @param cacheWithPlay 边播边缓存（平台播放器直接流式播放，不做本地缓存）
     * @param looping       是否循环播放
     */
    public void startPlay(BizGSYVideoPlayer player, String url, boolean cacheWithPlay, boolean looping) {
        if (mPlayer != null && mPlayer != player) {
            mPlayer.release();
        }
        mPlayer = player;
        if (player == null) {
            return;
        }
        player.setGSYListener(mListener);
        player.setUp(url, cacheWithPlay, looping);
        player.startPlayLogic();
    }

    public void setGSYListener(GSYListener listener) {
        mListener = listener;
        if (mPlayer != null) {
            mPlayer.setGSYListener(listener);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public interface GSYListener {
        /**
         * 播放进度
         *
         * @param currentPos 当前位置 ms
         * @param duration   总时长 ms
         * @param speed      当前网速，如 "128 KB/s"
         */
        void onProgress(long currentPos, long duration, String speed);

        // 播放完成
        void onComplete();

        // 开始播放（或缓冲结束）
        void onPlaying();

        // 准备或缓冲中
        void onBuffering();
    }
}
