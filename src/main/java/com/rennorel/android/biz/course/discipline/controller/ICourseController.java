/*
 * Declares the callbacks a course controller receives when a course is loaded (with or without
 * recovered data), when it unloads, and when it should advance.
 */
package com.rennorel.android.biz.course.discipline.controller;

import com.rennorel.android.biz.course.model.CourseModel;

/**
 * Description: 课程Controller接口
 */

public interface ICourseController {
    /**
     * 在课程加载完成时被调用,当所有课程信息准备好之后就行调用
     *
     * @param courseModel courseModel中包含所有课程信息，用以加载控件初始值，以及后续动作控制
     */
    void courseDidLoad(CourseModel courseModel, boolean hasRecoverData);

    /**
     * 在课程退出、卸载时被调用
     */
    void courseWillUnload(boolean isExerciseCompleted);

    void courseShouldEnterNextMotion();
}
