/*
 * Callback for audio playback: periodic position and total duration in milliseconds, then a
 * completion call when the clip ends.
 */
package com.rennorel.android.core;

/**
 * 播放进度回调（毫秒）
 */
public interface MediaProgressListener {

    void onProgress(long currentPosMS, long durationMS);

    void onCompletion();
}
