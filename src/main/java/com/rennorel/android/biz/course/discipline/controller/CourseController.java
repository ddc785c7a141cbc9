/*
 * Runs a course one motion at a time. courseDidLoad picks a data logger and a starting index, then
 * startMotionLoop loads that motion. Each courseShouldEnterNextMotion unloads the current motion
 * controller and advances the index; once the list is used up, the course service is told to exit
 * as completed. The active controller lives in currentMotionController and receives timeline
 * progress, while the logger hears of every motion load and unload. courseWillUnload resets the
 * index to -1 and drops the logger and model, so a course must be loaded before any next-motion or
 * unload call.
 */
package com.rennorel.android.biz.course.discipline.controller;

import com.rennorel.android.biz.course.controller.ITimeline;
import com.rennorel.android.biz.course.controller.motion.YSTCMotionController;
import com.rennorel.android.biz.course.controller.motion.YSWKMotionController;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.ExerciseDataLogger;
import com.rennorel.android.components.exercise.YSTCExerciseDataLogger;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

public class CourseController implements ICourseController, ITimeline {
    private static final String TAG = CourseController.class.getSimpleName();
    public ExerciseDataLogger dataLogger;
    public CourseModel model;
    public MotionController currentMotionController; //缓存当前动作的controller
    /**
     * 当前算到的是第几个动作
     */
    public int motionIndex = -1;
    @Override
    public void courseDidLoad(CourseModel model, boolean isRecovery) {
        EventBusManager.post(new EventBusEvents.CourseDidLoadEvent());
        this.prepareDataForCourse(model, isRecovery);
        this.startMotionLoop(motionIndex);
    }

    @Override
    public void courseWillUnload(boolean isExerciseCompleted) {
        this.exitAndClean(isExerciseCompleted);
    }

    @Override
    public void courseShouldEnterNextMotion() {
        this.loadNextMotion();
    }

    @Override
    public void onTimelineProcess(long processInMilli, long durationInMilli) {
        // Progress ticks that arrive before a motion loads or after one unloads are dropped.
        if (currentMotionController == null) return;
        currentMotionController.onTimelineProcess(processInMilli, durationInMilli);
    }

    @Override
    public void onTimelineComplete() {

    }
    public void exitAndClean(boolean isExerciseCompleted) {
        // The motion is unloaded first because that step calls dataLogger.motionWillUnload, which
        // needs the logger still assigned.
        unloadCurrentMotion(isExerciseCompleted);
        motionIndex = -1;
        dataLogger.courseWillUnload(isExerciseCompleted);
        dataLogger = null;
        model = null;
    }
    /**
     * 准备课程数据
     */
    public void prepareDataForCourse(CourseModel courseModel, boolean isRecovery) {
        if (courseModel == null) {
            return;
        }
        model = courseModel;
        //加载相应的数据采集管理类
        if (model.courseStyle == 3) {
            dataLogger = new YSTCExerciseDataLogger();
            if (dataLogger.hasRecoverData()) {
                dataLogger = dataLogger.buildFromRecover();
                dataLogger.courseRecovery();
                motionIndex = dataLogger.currentIndex;
            } else {
                dataLogger.courseDidLoad();
                motionIndex = 0;
            }
        } else {
            dataLogger = new ExerciseDataLogger();
            // Other courses follow the caller's flag and resume after the saved motion, so a saved
            // 4 starts at 5. The total kcal is also restored.
            if (isRecovery) {
                dataLogger = dataLogger.buildFromRecover();
                dataLogger.courseRecovery();
                //恢复课程时直接加载下一个动作
                motionIndex = dataLogger.currentIndex + 1;
                KcalCalculateManager.getInstance().setTotalKcal(dataLogger.lastMotionKcal);
            } else {
                dataLogger.courseDidLoad();
                motionIndex = 0;
            }
        }
    }

    /**
     * 从指定的动作开始加载
     */
    public void startMotionLoop(int startIndex) {
        // If the list has 5 motions and a recovered start index is 5, the second branch runs and
        // exits as completed instead of loading anything.
        if (model != null && model.motionList.size() > 0 && startIndex < model.motionList.size()) {
            //赋值当前动作的Index
            motionIndex = startIndex;
            this.loadMotion(model.motionList.get(startIndex), startIndex);
        } else if (model != null && model.motionList.size() > 0 && startIndex >= model.motionList.size()) {
            //恢复时已经完成最后一个动作
            CourseService.getInstance().exitCourse(true);
        } else {
            LogHelper.i(TAG, "Motion list is empty");
        }
    }

    /**
     * 加载下一个动作
     */
    public void loadNextMotion() {
        LogHelper.i(TAG, "loadNextMotion");
        if (currentMotionController != null) {
            unloadCurrentMotion();
        }
        // The index advances even when it passes the end. The model is not null-checked here, so a
        // course must be loaded.
        motionIndex++;
        if (motionIndex < model.motionList.size()) {
            //加载动作
            loadMotion(model.motionList.get(motionIndex), motionIndex);
        } else {
            //当前已经是最后一个动作
            CourseService.getInstance().exitCourse(true);
        }
    }

    /**
     * 加载动作
     */
    public void loadMotion(MotionModel m, int motionIndex) {
        LogHelper.i(TAG, "loadMotion " + m.motionName);
        if (model == null) {
            //如果动作的依赖的课程model已被释放，不加载动作
            return;
        }
        // A WuKong course overrides the motion's own fields, then motionStyle 2 is checked. Only
        // the static and moving types set the kcal manager's static flag.
        if (model.isWuKong()) {
            currentMotionController = new YSWKMotionController();
        } else if (m.motionStyle == 2){
            currentMotionController = new YSTCMotionController();
        } else if (m.motionType == 0) {
            LogHelper.i(TAG, "loadMotion static motion");
            currentMotionController = new StaticMotionController();
            KcalCalculateManager.getInstance().setStaticMotion(true);
        } else if (m.motionType == 1) {
            LogHelper.i(TAG, "LoadMotion moving motion");
            currentMotionController = new MovingMotionController();
            KcalCalculateManager.getInstance().setStaticMotion(false);
        } else {
            LogHelper.i(TAG, "Wrong motion type");
            // For an unknown type no controller is assigned and the logger is not told about the
            // motion.
            return;
        }
        // The countdown is refilled from motionCountdown before the controller sees the motion, so
        // a reused model starts full.
        m.countdownLeft = m.motionCountdown;
        currentMotionController.motionDidLoad(m);
        dataLogger.motionDidLoad(m, motionIndex);
    }

    /**
     * 卸载动作
     */
    public void unloadCurrentMotion() {
        unloadCurrentMotion(true);
    }

    public void unloadCurrentMotion(boolean isMotionCompleted) {
        LogHelper.i(TAG, "unloadCurrentMotion begin");
        // The logger is notified even when no controller is active.
        dataLogger.motionWillUnload();
        if (currentMotionController != null) {
            currentMotionController.motionWillUnload(isMotionCompleted);
        }
        currentMotionController = null;
        LogHelper.i(TAG, "unloadCurrentMotion end");
    }
}
