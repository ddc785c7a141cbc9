/*
 * Declares the contract for running a course session. It can start from a whole course or a single
 * motion, exit, and report the active course and motion with their screen orientation. It also
 * takes in video progress, completion and frames with their rate.
 */
package com.rennorel.android.biz.course.accompany.service;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.view.MoreDialog;

public interface IYSBSCourseService {

    void startCourseWithModel(Context context, CourseModel model);

    void startCourseWithMotion(Context context, MotionModel model);

    void exitCourse(int enterType);

    CourseModel currentCourse();

    MotionModel currentMotion();

    boolean isPortraitScreenCourse();

    boolean isMotionPortraitScreen(MotionModel motion);

    boolean isCurrentMotionPortraitScreen();

    void resumeMotion();

    /**
     * Takes the same FragmentActivity and MoreDialog listener pair as the container's
     * enterMoreScene.
     */
    void pauseMotion(FragmentActivity activity, MoreDialog.MoreListener listener);

    void videoSeekTiming(long currentPosition, long durationPosition);

    void videoComplete();

    void didUpdateImage(ProxyFrame frame, int fps);

    void currentMotionExerciseDidStart();

}
