/*
 * Plays one video URL at a time through a MediaPlayer drawing onto a child TextureView, and
 * reports state through a GSYManager.GSYListener. startPlayLogic rebuilds the player from what
 * setUp stored and registers the view as GSYVideoManager's listener. Through that registration the
 * manager's pause, resume and release reach onVideoPause, onVideoResume and onCompletion here. The
 * flags mPrepared and mPausedByLifecycle reconcile the asynchronous prepare with lifecycle pauses,
 * and the Surface may arrive before or after the player exists. Progress and network speed are
 * polled on the main looper.
 */
package com.rennorel.android.thirdparty.gsy;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.rennorel.android.core.LogHelper;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

/**
 * 课程视频播放视图：平台 MediaPlayer + TextureView，画面按视频比例居中显示。
 * 播放时注册为 GSYVideoManager 的当前视频，GSYVideoManager.onPause/onResume/releaseAllVideos 作用于它。
 * 进度在主线程轮询回调。
 */
public class BizGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, GSYMediaPlayerListener {

    private static final String TAG = "BizGSYVideoPlayer";
    /**
     * Period of the progress poll, which is also the sampling window for the network speed.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final TextureView mTextureView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private GSYManager.GSYListener mListener;

    private String mUrl;
    private boolean mLooping;
    private boolean mPrepared;
    /**
     * Set by onVideoPause even during prepare, so onPrepared then leaves the video unstarted;
     * cleared by onVideoResume or a new startPlayLogic.
     */
    private boolean mPausedByLifecycle;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * -1 means no earlier sample, so the first call keeps "0 KB/s".
     */
    private long mLastRxBytes = -1;
    private long mLastRxTime;
    private String mSpeedText = "0 KB/s";

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the player is released or unprepared, the loop ends by not reposting itself.
            if (mMediaPlayer == null || !mPrepared) {
                return;
            }
            try {
                // While paused or buffering, the loop keeps running but reports nothing.
                if (mMediaPlayer.isPlaying() && mListener != null) {
                    mListener.onProgress(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration(), netSpeedText());
                }
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "progress " + e.getMessage());
                return;
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public BizGSYVideoPlayer(@NonNull Context context) {
        this(context, null);
    }

    public BizGSYVideoPlayer(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BizGSYVideoPlayer(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setGSYListener(GSYManager.GSYListener listener) {
        mListener = listener;
    }

    /**
     * 设置播放地址
     */
    public void setUp(String url, boolean cacheWithPlay, boolean looping) {
        mUrl = url;
        mLooping = looping;
    }

    /**
     * 开始播放：准备完成后自动播放
     */
    public void startPlayLogic() {
        // Drops any earlier player and its progress loop, so each call restarts from a fresh,
        // unprepared player.
        releasePlayer();
        GSYVideoManager.instance().setListener(this);
        mPrepared = false;
        mPausedByLifecycle = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build());
        mMediaPlayer.setLooping(mLooping);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // If the lifecycle paused playback during prepare, the video stays stopped;
                // onVideoResume starts it because mPrepared is now true.
                if (mPausedByLifecycle) {
                    return;
                }
                mp.start();
                notifyPlaying();
                startProgress();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A looping player restarts by itself, so neither the progress loop nor the
                // listener is stopped.
                if (mLooping) {
                    return;
                }
                stopProgress();
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mListener != null) {
                        mListener.onBuffering();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    notifyPlaying();
                }
                return false;
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                // requestLayout reruns onMeasure, which fits the TextureView to the new aspect
                // ratio.
                requestLayout();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.e(TAG, "onError what " + what + " extra " + extra + " url " + mUrl);
                stopProgress();
                // Returning true marks the error handled, so MediaPlayer does not follow it with
                // OnCompletionListener and a failed stream never reports onComplete.
                return true;
            }
        });
        // If the TextureView is already available, its Surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        if (mListener != null) {
            mListener.onBuffering();
        }
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "startPlayLogic " + mUrl + " " + e);
        }
    }

    /**
     * 停止并释放播放器
     */
    public void release() {
        releasePlayer();
        // Unregisters only if no other player has taken the listener slot since.
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(null);
        }
    }

    private void releasePlayer() {
        stopProgress();
        if (mMediaPlayer != null) {
            try {
                // reset can throw in some player states; the exception is logged so release still
                // runs.
                mMediaPlayer.reset();
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "reset " + e.getMessage());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    private void notifyPlaying() {
        if (mListener != null) {
            mListener.onPlaying();
        }
    }

    private void startProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void stopProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * 本应用的下行网速
     */
    private String netSpeedText() {
        long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        long now = SystemClock.elapsedRealtime();
        // getUidRxBytes is negative when counts are unsupported, and equal timestamps would divide
        // by zero; in either case the last text is kept. For example, 512000 bytes over 500 ms is
        // 1024000 B/s, below 1 MB, so "1000 KB/s".
        if (rxBytes >= 0 && mLastRxBytes >= 0 && now > mLastRxTime) {
            long speed = (rxBytes - mLastRxBytes) * 1000 / (now - mLastRxTime);
            mSpeedText = speed >= 1024 * 1024
                    ? String.format("%.1f MB/s", speed / 1024f / 1024f)
                    : (speed / 1024) + " KB/s";
        }
        // The sample is stored even when no speed was computed, so the next call measures from
        // now.
        mLastRxBytes = rxBytes;
        mLastRxTime = now;
        return mSpeedText;
    }

    // GSYVideoManager.onPause
    @Override
    public void onVideoPause() {
        if (mMediaPlayer == null) {
            return;
        }
        mPausedByLifecycle = true;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        stopProgress();
    }

    // GSYVideoManager.onResume
    @Override
    public void onVideoResume() {
        // Only undoes a pause made by onVideoPause; without one, a resume never starts playback.
        if (mMediaPlayer == null || !mPausedByLifecycle) {
            return;
        }
        mPausedByLifecycle = false;
        if (mPrepared) {
            mMediaPlayer.start();
            notifyPlaying();
            startProgress();
        }
    }

    // GSYVideoManager.releaseAllVideos
    @Override
    public void onCompletion() {
        // Releases the player but keeps the registration, so startPlayLogic can play again.
        releasePlayer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 画面按视频比例缩放到视图内居中
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            int w = width;
            // Fits by width first, then by height. A 1280x720 video in a 1080x1920 view gives
            // 1080x607. A 720x1280 video in a 1920x1080 view overflows at 3413 and becomes
            // 607x1080.
            int h = width * mVideoHeight / mVideoWidth;
            if (h > height) {
                h = height;
                w = height * mVideoWidth / mVideoHeight;
            }
            // The child is measured again at the fitted size, and the CENTER gravity of its layout
            // params centers it during layout.
            mTextureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once the player
        // has been detached.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
