/*
 * Serializable per-motion report, seeded from a MotionModel with its id, sequence and countdown,
 * then filled through public fields with holding time, calories, score, floater touches and
 * timestamped pose rule triggers.
 */
package com.rennorel.android.components.exercise;

import com.rennorel.android.biz.course.model.MotionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MotionReportModel implements Serializable {
    public int motionId;
    public String motionName;
    public double countdownLeft;
    public float realHoldingTime;
    public int poseRuleTriggerCount;
    public double caloriesConsumed;
    /**
     * Defaults to finished; only a later assignment marks the motion unfinished.
     */
    public boolean isFinished = true;
    public int seq;
    public double motionScore;
    public List<PoseRuleTrigger> poseRuleTrigger;
    public int counterFloaterTouch;
    public int assistantFloaterTouch;
    public long startTimeStamp;

    public int greatCount;
    public int goodCount;

    public MotionReportModel(MotionModel motionModel) {
        motionId = motionModel.motionId;
        seq = motionModel.seq;
        countdownLeft = motionModel.motionCountdown;
        poseRuleTrigger = new ArrayList<>();
    }
}
