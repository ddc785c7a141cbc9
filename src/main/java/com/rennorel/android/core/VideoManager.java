/*
 * Plays one video Uri onto a TextureView with a MediaPlayer, configured through a Builder.
 * startWithTextureView opens the player at once if the texture is ready, otherwise when it becomes
 * available. Losing the surface releases the player, and a returning surface opens a new one that
 * starts from the beginning. stop sets released, which blocks any reopen until
 * startWithTextureView runs again. The paused flag outlives a player, so a video paused before
 * preparation or before its surface returns stays paused once prepared.
 */
package com.rennorel.android.core;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

/**
 * TextureView + MediaPlayer 的视频播放
 */
public class VideoManager {

    private static final String TAG = "VideoManager";

    private final Activity activity;
    private final TextureView textureView;
    private final Uri uri;
    private final boolean loop;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean paused;
    /**
     * True after stop, so surface callbacks do not open a new player.
     */
    private boolean released;

    private VideoManager(Builder builder) {
        this.activity = builder.activity;
        this.textureView = builder.textureView;
        this.uri = builder.uri;
        this.loop = builder.loop;
    }

    /**
     * Collects the activity, target view, Uri and loop setting; create does not validate them, and
     * startWithTextureView returns early if any required one is null.
     */
    public static class Builder {
        private final Activity activity;
        private TextureView textureView;
        private Uri uri;
        private boolean loop;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTextureView(TextureView textureView) {
            this.textureView = textureView;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public VideoManager create() {
            return new VideoManager(this);
        }
    }

    /**
     * TextureView 可用后开始播放
     */
    public void startWithTextureView() {
        if (textureView == null || uri == null || activity == null) {
            return;
        }
        // Clears a previous stop so this call and the surface callbacks may open a player.
        released = false;
        // An already available texture is opened here directly rather than waiting for the
        // listener.
        if (textureView.isAvailable()) {
            open(textureView.getSurfaceTexture());
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Skips the open when a player already exists or stop was called.
                if (mediaPlayer == null && !released) {
                    open(surfaceTexture);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player cannot keep drawing once the surface is gone, so it is freed;
                // released stays false so the next available surface opens a fresh player.
                // Returning true lets the TextureView release the SurfaceTexture.
                releasePlayer();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    private void open(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            return;
        }
        try {
            // The Surface wraps the texture for MediaPlayer and is released together with the
            // player.
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(activity.getApplicationContext(), uri);
            mediaPlayer.setSurface(surface);
            // With looping on, MediaPlayer restarts at the end by itself.
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // A pause requested during preparation leaves the video prepared but not
                    // started.
                    if (!paused) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogHelper.e(TAG, "onError what=" + what + " extra=" + extra);
                    // Returning true marks the error handled; the player stays as is until stop or
                    // surface loss releases it.
                    return true;
                }
            });
            // Preparation is asynchronous; exceptions caught below come from the setup calls
            // before it.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "open error: " + e.getMessage());
            // stop sets released, so a failed open is not retried by later surface callbacks.
            stop();
        }
    }

    public void pause() {
        // Recorded even without a prepared player, so onPrepared will not start playback.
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
    }

    public void resume() {
        paused = false;
        if (mediaPlayer != null && prepared) {
            try {
                // start is only called on a prepared player; otherwise onPrepared starts playback
                // now that paused is false.
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "resume error: " + e.getMessage());
            }
        }
    }

    public void stop() {
        released = true;
        releasePlayer();
    }

    /** Frees the player and its surface; playback opens again when the surface comes back, unless stopped. */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                if (prepared) {
                    // MediaPlayer.stop is only valid once prepared; release alone handles a player
                    // still preparing.
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        prepared = false;
    }
}
