/*
 * Lifecycle callbacks for logging exercise data: a course loads or recovers, each motion loads
 * then unloads, and the course unloads, optionally clearing its data.
 */
package com.rennorel.android.components.exercise;

import com.rennorel.android.biz.course.model.MotionModel;

public interface IExerciseDataLogger {

    /**
     * 课程开始
     */
    void courseDidLoad();

    /**
     * 课程恢复
     */
    void courseRecovery();

    /**
     * @param clearData 课程结束是否清除数据
     */
    void courseWillUnload(boolean clearData);


    /**
     * 动作开始
     */
    void motionDidLoad(MotionModel motionModel, int currentIndex);

    /**
     * 动作结束
     */
    void motionWillUnload();
}
