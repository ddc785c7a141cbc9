/*
 * Course report payload: identity and schedule fields, score and calories, per-motion reports,
 * follow-up content, and dance-only fields. isJustDance is true only for courseStyle 5, the same
 * code CourseModel uses for dance. The dance report screen rounds courseScore for display, reads
 * the hit counts from danceCompleteInfo, and shows currentRank only when it is positive.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.biz.coach.model.LeadModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.components.exercise.DanceCompleteDataModel;
import com.rennorel.android.components.exercise.MotionReportModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 课程报告
 */
public class ReportModel extends BaseModel {

    public int courseReportId;
    public int courseStyle;
    public String courseName;
    public ImageModel courseImg;
    public String scheduleName;
    public boolean isExperienceCourse;
    public int dateSeq;
    public int dayAmount;
    public String coachName;
    public long ts;

    public float courseScore;
    public String grading;                          // S A B C D
    public float caloriesConsumed;
    public double courseCompleteTime;               // 秒
    public String calorieHistogram;                 // JSON
    public List<MotionReportModel> motionReportList;
    public int counterFloaterTouch;
    public String excellentMotion;

    public LeadModel lead;
    public ScheduleModel recommendSchedule;
    public ImageModel downLoadQRImage;

    // 舞蹈
    public DanceCompleteDataModel danceCompleteInfo;
    public int currentRank;
    public boolean recordBreaking;
    public UserModel user;

    public boolean isJustDance() {
        return courseStyle == 5;
    }

    /**
     * Holds only a plain-text user name.
     */
    public static class UserModel extends BaseModel {
        public String userPlaintextName;
    }
}
