/*
 * Records one accompany-course session into an ExerciseDataModel. courseDidLoad creates the model
 * and stamps the start time, and each motionDidLoad appends a report for the new motion.
 * motionWillUnload then copies that motion's countdown and finish state into its report. Course
 * time in seconds is computed on demand from the start stamp; motions loaded before courseDidLoad
 * are tracked as current but added to no model.
 */
package com.rennorel.android.biz.course.accompany.exercise;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.components.exercise.ExerciseDataModel;
import com.rennorel.android.components.exercise.MotionReportModel;
import com.rennorel.android.core.LogHelper;

/**
 * 伴随课训练数据记录：课程时长、每个动作的记录
 */
public class YSBSExerciseDataLogger {

    private static final String TAG = "YSBSExerciseDataLogger";

    /**
     * A fresh instance replaces it on every courseDidLoad; it is null until the first call.
     */
    public ExerciseDataModel model;

    protected long courseStartTime;

    /**
     * Report of the motion now on screen; it is the same object already appended to
     * model.motionCompleteInfo, so later writes update that list entry.
     */
    public MotionReportModel currentMotionData;

    protected MotionModel currentMotionModel;

    public void courseDidLoad() {
        model = new ExerciseDataModel();
        courseStartTime = System.currentTimeMillis();
        LogHelper.i(TAG, "courseDidLoad courseStartTime " + courseStartTime);
    }

    /**
     * Clears only the current-motion pointers; the model and everything collected in it stay
     * available after unload.
     */
    public void courseWillUnload() {
        LogHelper.i(TAG, "courseWillUnload");
        currentMotionData = null;
        currentMotionModel = null;
    }

    public void motionDidLoad(MotionModel motionModel, int currentIndex) {
        if (motionModel == null) {
            return;
        }
        LogHelper.i(TAG, "motionDidLoad " + motionModel.motionName + " index " + currentIndex);
        currentMotionModel = motionModel;
        MotionReportModel motionData = new MotionReportModel(motionModel);
        motionData.motionName = motionModel.motionName;
        // Motion start is stored in whole seconds, while courseStartTime stays in milliseconds.
        motionData.startTimeStamp = System.currentTimeMillis() / 1000;
        currentMotionData = motionData;
        if (model != null) {
            model.motionCompleteInfo.add(motionData);
        }
    }

    public void motionWillUnload() {
        // Both references are needed: the report takes the final countdownLeft and isFinished read
        // from the motion model at unload time.
        if (currentMotionModel != null && currentMotionData != null) {
            currentMotionData.countdownLeft = currentMotionModel.countdownLeft;
            currentMotionData.isFinished = currentMotionModel.isFinished;
        }
        currentMotionData = null;
        currentMotionModel = null;
    }

    /**
     * 课程完成时长（秒）
     */
    public void calculateCourseCompleteTime() {
        if (model == null) {
            return;
        }
        // Elapsed milliseconds are divided by 1000 with truncation; for example, 95,800 ms gives
        // 95 seconds.
        model.courseCompleteTime = (System.currentTimeMillis() - courseStartTime) / 1000;
        LogHelper.i(TAG, "calculateCourseCompleteTime " + model.courseCompleteTime);
    }
}
