/*
 * Holds one exercise summary: counts, time, average score, score and calorie lists, motion
 * ranking, the last timestamp and flags for paging between months.
 */
package com.rennorel.android.biz.me.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class ExerciseInfo extends BaseModel {
    public int exerciseCount; //训练次数
    public float exerciseTime;
    public int aveCourseScore;
    public int floaterTouchCount;
    public String bestMotionName;
    public List<String> motionRank;
    public List<Float> scoreList;
    public List<Float> caloriesConsumedList;
    public boolean hasCourseReport;
    public long lastTs;
    public float totalCaloriesConsumed;
    public boolean canForward;              //  是否能够向更新的月份翻页
    public boolean canBackword;

}
