/*
 * Runs a countdown against SystemClock.elapsedRealtime on the main looper, so wall-clock changes
 * do not shift it and listener calls land on the main thread. start resets the state and posts
 * tickRunnable at once. Each run reports the time left and reposts itself until endTime passes,
 * then calls onFinish. pause saves the remaining time and removes the pending run, and resume
 * rebuilds endTime from it and reposts. The running and paused flags gate every entry point, so
 * pause before start, or resume without a pause, does nothing.
 */
package com.rennorel.android.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的倒计时（主线程回调）
 */
public class CountDownHelper {

    /**
     * 最小回调间隔，约一帧
     */
    private static final long MIN_INTERVAL = 16;

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private long interval;
    private long endTime;
    private long remaining;
    private boolean running;
    private boolean paused;

    /**
     * The delay is capped at the time left so the last run lands on endTime: start(1000, 300)
     * ticks near 1000, 700, 400 and 100, then waits 100 ms and finishes.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops a run that was already queued when stop or pause changed the flags.
            if (!running || paused) {
                return;
            }
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval onTick 间隔（毫秒）
     */
    public void start(long millisInFuture, long countDownInterval, CountDownListener listener) {
        // Cancels any earlier countdown so only one tickRunnable chain is pending.
        stop();
        this.listener = listener;
        // Intervals under 16 ms, including zero or negative values, become 16.
        this.interval = Math.max(MIN_INTERVAL, countDownInterval);
        this.remaining = millisInFuture;
        this.endTime = SystemClock.elapsedRealtime() + millisInFuture;
        this.running = true;
        this.paused = false;
        handler.post(tickRunnable);
    }

    public void pause() {
        if (!running || paused) {
            return;
        }
        paused = true;
        // Clamped at zero; resume adds this value back onto the clock.
        remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
        handler.removeCallbacks(tickRunnable);
    }

    public void resume() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        endTime = SystemClock.elapsedRealtime() + remaining;
        handler.post(tickRunnable);
    }

    public void stop() {
        running = false;
        paused = false;
        handler.removeCallbacks(tickRunnable);
    }
}
