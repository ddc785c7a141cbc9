/*
 * Contract for a course session controller: courses are built from a full CourseModel, a single
 * MotionModel, or recovered after an interruption, then driven through motions with pause, resume,
 * next and exit calls. Implementations also receive stage callbacks for preparation and animation,
 * plus per-frame tracking updates with a pose status.
 */
package com.rennorel.android.biz.course.discipline;

import android.content.Context;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.core.BaseActivity;

public interface ICourseService {

    /**
     * Unlike resumeMotion, pausing takes a BaseActivity and a MoreDialog listener, so callers must
     * supply the screen context.
     */
    void pauseMotion(BaseActivity activity, MoreDialog.MoreListener moreListener);

    void resumeMotion();

    void enterNextMotion();

    /**
     * isFinished separates a completed course from an early exit.
     */
    void exitCourse(boolean isFinished);

    /**
     * Accessors for the active motion and course.
     */
    MotionModel currentMotion();

    CourseModel currentCourse();

    //解析模型准备完毕，进入准备动作
    void puttingPatternAdjustingCompleted();

    //动画完毕
    void animationPlayingCompleted();

    //离开准备动作
    void userPositionIsLocated();

    //实时的帧跟踪过来的处理
    void didUpdateImage(ProxyFrame proxyFrame, int poseStatus);

    //构建挑战揽月的课程
    void startCourseWithMotion(MotionModel motion);

    //构建 course的课程，用于通用
    void startCourseWithModel(CourseModel model);

    //构建 course的课程，用异常中恢复，训练断了，再接上补统计的时候用
    void recoverCourseWithModel(Context context,CourseModel model);

    //记录动作执行状态
    void markMotionStatus(boolean status);
}
