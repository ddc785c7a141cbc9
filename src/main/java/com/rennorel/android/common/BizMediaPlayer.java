/*
 * Plays one audio clip at a time, either a downloaded file prepared asynchronously or a raw
 * resource started at once. Every start first calls stop, which releases the previous MediaPlayer
 * and clears the prepared, paused and listener state. Callbacks from an old player are ignored by
 * comparing it with mMediaPlayer. Progress is posted on a main-thread Handler every 200 ms while
 * playing, and on completion the player is stopped before the listener is told. A pause issued
 * before preparation finishes is remembered and keeps onPrepared from starting playback.
 */
package com.rennorel.android.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaProgressListener;

import java.io.File;

/**
 * 业务音频播放：一个实例同时只播放一个音频（新的播放会停掉正在播的），
 * 播放下载好的文件时在主线程回调进度和完成
 */
public class BizMediaPlayer {

    private static final String TAG = "BizMediaPlayer";
    /**
     * Delay between two progress callbacks, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private MediaProgressListener mProgressListener;
    private boolean mPrepared;
    private boolean mPaused;

    /**
     * Reschedules itself every interval until the player is gone, unprepared or throws; progress
     * is reported only while the player is actually playing.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mPrepared) {
                return;
            }
            try {
                if (mMediaPlayer.isPlaying() && mProgressListener != null) {
                    mProgressListener.onProgress(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                }
            } catch (IllegalStateException e) {
                return;
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public BizMediaPlayer() {
    }

    /**
     * 播放已下载的文件
     *
     * @param ossFileId 下载目录下的文件名
     */
    public void startByFile(Context context, String ossFileId, MediaProgressListener listener) {
        // Releases any current player first, which also resets the pause flag and drops the old
        // listener.
        stop();
        String path = FileManager.getDownloadPath(context) + File.separator + ossFileId;
        mProgressListener = listener;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a late prepare callback from a player that was stopped or replaced while
                // it was preparing.
                if (mp != mMediaPlayer) {
                    return;
                }
                mPrepared = true;
                // If pause was called during preparation, playback waits for resume.
                if (!mPaused) {
                    mp.start();
                    startProgress();
                }
            }
        });
        setCompletion(mediaPlayer);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "startByFile " + path + " " + e);
            // Releases the half-built player; the listener is cleared without being told about the
            // failure.
            stop();
        }
    }

    /**
     * 停掉正在播放的，立即播放 raw 资源
     */
    public void forceStartByRaw(Context context, int rawRes) {
        stop();
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawRes);
        // create returns null when the resource cannot be prepared; the previous player has
        // already been stopped by this point.
        if (mediaPlayer == null) {
            LogHelper.e(TAG, "forceStartByRaw can't play " + rawRes);
            return;
        }
        mMediaPlayer = mediaPlayer;
        // MediaPlayer.create returns an already prepared player, so the flag is set at once and
        // pause and resume work immediately.
        mPrepared = true;
        setCompletion(mediaPlayer);
        mediaPlayer.start();
    }

    public void pause() {
        // The flag is set even when no player exists yet, so a pending prepare will not start
        // playback.
        mPaused = true;
        stopProgress();
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void resume() {
        // Only a prior pause can be resumed; calling resume while playing does nothing.
        if (!mPaused) {
            return;
        }
        mPaused = false;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
            startProgress();
        }
    }

    public void stop() {
        stopProgress();
        if (mMediaPlayer != null) {
            try {
                // MediaPlayer.stop is called only on a prepared player, while an unprepared one is
                // released directly.
                if (mPrepared) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "stop " + e.getMessage());
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPaused = false;
        mProgressListener = null;
    }

    private void setCompletion(final MediaPlayer mediaPlayer) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                // The listener is saved first because stop clears mProgressListener.
                MediaProgressListener listener = mProgressListener;
                stop();
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.e(TAG, "onError what " + what + " extra " + extra);
                if (mp == mMediaPlayer) {
                    stop();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                return true;
            }
        });
    }

    private void startProgress() {
        // Removing any queued run first keeps at most one progress loop alive.
        mHandler.removeCallbacks(mProgressRunnable);
        if (mProgressListener != null) {
            mHandler.post(mProgressRunnable);
        }
    }

    private void stopProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
    }
}
