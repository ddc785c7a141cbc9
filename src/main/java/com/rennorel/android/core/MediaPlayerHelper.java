/*
 * Plays one audio clip at a time through a single shared MediaPlayer, from an app raw resource or
 * from a file in the download folder. Each play call stops and releases the previous player,
 * builds a new one and prepares it asynchronously. The prepared, paused and volume fields carry
 * requests made before preparation finishes into onPrepared. While playing, a main-thread runnable
 * reports position and duration to the listener every 200 ms. Callbacks from a player that is no
 * longer the current one are ignored, so a late event from a replaced clip cannot touch the new
 * one.
 */
package com.rennorel.android.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 音频播放（android MediaPlayer）：raw 资源或已下载到本地的 oss 文件
 */
public class MediaPlayerHelper {

    private static final String TAG = "MediaPlayerHelper";
    /**
     * Milliseconds between progress callbacks.
     */
    private static final long PROGRESS_INTERVAL = 200;

    private static volatile MediaPlayerHelper mInstance;

    public static MediaPlayerHelper getInstance() {
        if (mInstance == null) {
            synchronized (MediaPlayerHelper.class) {
                if (mInstance == null) {
                    mInstance = new MediaPlayerHelper();
                }
            }
        }
        return mInstance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaProgressListener progressListener;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean prepared;
    private boolean paused;

    /**
     * Reposts itself every PROGRESS_INTERVAL until the player is released, unprepared or throws;
     * while prepared but not playing it keeps polling without reporting.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying() && progressListener != null) {
                    progressListener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            } catch (IllegalStateException e) {
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MediaPlayerHelper() {
    }

    /**
     * 播放 raw 资源
     */
    public void startByRaw(Context context, int rawRes) {
        if (context == null || rawRes == 0) {
            return;
        }
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes);
        play(context, uri, null, null);
    }

    /**
     * 播放已下载到本地的 oss 文件
     */
    public void startByFile(Context context, String ossFileId) {
        startByFile(context, ossFileId, null);
    }

    public void startByFile(Context context, String ossFileId, MediaProgressListener listener) {
        if (context == null || ObjectHelper.isIllegal(ossFileId)) {
            return;
        }
        // The file is expected at <download path>/<ossFileId>; a missing file is logged and
        // nothing plays.
        String path = FileManager.getDownloadPath(context) + File.separator + ossFileId;
        if (!FileManager.fileIsExists(path)) {
            LogHelper.e(TAG, "file not exists: " + path);
            return;
        }
        play(context, null, path, listener);
    }

    private void play(Context context, Uri uri, String path, MediaProgressListener listener) {
        // Stopping first releases any current player and its listener and clears paused, so a new
        // clip never inherits a pause from the last one.
        stop();
        progressListener = listener;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            if (uri != null) {
                player.setDataSource(context.getApplicationContext(), uri);
            } else {
                player.setDataSource(path);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Identity check: if stop or another play replaced the player during
                    // preparation, this stale callback does nothing.
                    if (mp != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    // Applies the volume stored by seVolumeSize, which may have been called before
                    // preparation ended.
                    mp.setVolume(leftVolume, rightVolume);
                    // A pause requested while preparing leaves the clip ready but silent; resume
                    // will start it.
                    if (!paused) {
                        mp.start();
                        // Removing before posting keeps a single polling loop running.
                        handler.removeCallbacks(progressRunnable);
                        handler.post(progressRunnable);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    // The listener is saved first because release clears progressListener.
                    MediaProgressListener l = progressListener;
                    release();
                    if (l != null) {
                        l.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogHelper.e(TAG, "onError what=" + what + " extra=" + extra);
                    if (mp == mediaPlayer) {
                        release();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // Preparation runs in the background; the catch below only covers exceptions thrown by
            // the setup calls before this returns.
            player.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "play error: " + e.getMessage());
            release();
        }
    }

    public void pause() {
        // The flag is set even when nothing is prepared yet, so onPrepared will not auto-start.
        paused = true;
        if (mediaPlayer != null && prepared) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "pause error: " + e.getMessage());
            }
        }
        handler.removeCallbacks(progressRunnable);
    }

    public void resume() {
        // Does nothing unless pause was called first, so it cannot restart a clip that was never
        // paused.
        if (!paused) {
            return;
        }
        paused = false;
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.start();
                handler.removeCallbacks(progressRunnable);
                handler.post(progressRunnable);
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "resume error: " + e.getMessage());
            }
        }
    }

    public void stop() {
        // MediaPlayer.stop is only valid after preparation; an unprepared player goes straight to
        // release.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "stop error: " + e.getMessage());
            }
        }
        release();
        // paused is cleared after release so the next play starts normally.
        paused = false;
    }

    /**
     * 设置左右声道音量 0~1
     */
    public void seVolumeSize(float left, float right) {
        // Values are kept so a player that is still preparing, or a later clip, picks them up in
        // onPrepared.
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.setVolume(left, right);
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "setVolume error: " + e.getMessage());
            }
        }
    }

    private void release() {
        // Ends progress polling, frees the native player and resets the per-clip state; paused and
        // the volumes are left as they are.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        prepared = false;
        progressListener = null;
    }
}
