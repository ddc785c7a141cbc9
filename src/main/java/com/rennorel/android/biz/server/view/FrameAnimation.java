/*
 * Plays an array of drawable frames on an ImageView with a fixed delay, driven by a main-looper
 * Handler that reposts one Runnable per frame. Construction queues play(), which fires
 * onAnimationStart, shows frame 0 and schedules frameRunnable. Each run advances currentFrame and
 * either wraps to 0 when repeating or stops with onAnimationEnd. release sets a flag checked on
 * both paths and clears all queued callbacks, and nothing resets that flag.
 */
package com.rennorel.android.biz.server.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 逐帧动画：创建后立即在 ImageView 上按帧间隔播放
 */
public class FrameAnimation {

    private final ImageView imageView;
    private final int[] frameRes;
    private final int duration;
    private final boolean isRepeat;
    /**
     * Bound to the main looper, so frame changes and listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnimationListener animationListener;
    private int currentFrame;
    private boolean released;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) {
                return;
            }
            currentFrame++;
            // E.g. with 3 frames, runs show frames 1 and 2; the third run reaches 3 >= 3 and wraps
            // or ends, so the last frame stays visible for one full duration.
            if (currentFrame >= frameRes.length) {
                if (isRepeat) {
                    currentFrame = 0;
                    if (animationListener != null) {
                        animationListener.onAnimationRepeat();
                    }
                } else {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                    // Returns without reposting, so the loop stops with the last frame left on
                    // screen.
                    return;
                }
            }
            imageView.setImageResource(frameRes[currentFrame]);
            handler.postDelayed(this, duration);
        }
    };

    public FrameAnimation(ImageView imageView, int[] frameRes, int duration, boolean isRepeat) {
        this.imageView = imageView;
        // A null array becomes empty, so play reports start and then end at once without touching
        // the view.
        this.frameRes = frameRes == null ? new int[0] : frameRes;
        this.duration = duration;
        this.isRepeat = isRepeat;
        // 第一帧之后再开始，保证 setAnimationListener 能收到 onAnimationStart
        handler.post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
    }

    private void play() {
        if (released) {
            return;
        }
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
        if (this.frameRes.length == 0) {
            if (animationListener != null) {
                animationListener.onAnimationEnd();
            }
            return;
        }
        currentFrame = 0;
        imageView.setImageResource(frameRes[0]);
        handler.postDelayed(frameRunnable, duration);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    public void release() {
        released = true;
        // Removes both a pending play() and the next scheduled frame, since both were posted to
        // this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationRepeat();
    }
}
