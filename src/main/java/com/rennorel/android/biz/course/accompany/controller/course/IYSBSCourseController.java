/*
 * Declares the callbacks a course controller receives: course load and unload, each video seek
 * with the video's total length, and the start of the current motion's exercise.
 */
package com.rennorel.android.biz.course.accompany.controller.course;

import com.rennorel.android.biz.course.model.CourseModel;

public interface IYSBSCourseController {

    // 课程加载完成之后回调
    void courseDidLoad(CourseModel courseModel);

    // 卸载即将卸载课程，一般是退出练习
    void courseWillUnload();

    // 视频 seek 到某个时间点
    // 当前时间点，逻辑看各个动作模式
    void videoSeekTiming(long currentTimeMills, long videoTotalTimeMills);

    // 通知当前动作开始训练
    void currentMotionExerciseDidStart();
}
