/*
 * Callback contract for frame-by-frame timeline progress and its completion.
 */
package com.rennorel.android.biz.course.controller;

public interface ITimeline {
    void onTimelineProcess(long currentFrame, long totalFrame);

    void onTimelineComplete();
}
