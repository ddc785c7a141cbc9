/*
 * Dance report payload: the course report, ranking rows, dance-menu progress and today's totals.
 * The report screen reads the first two and hands the whole model to its info component.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 舞蹈报告
 */
public class DanceReportModel extends BaseModel {
    public ReportModel courseReport;
    public List<BillboardItemModel> billboard;

    // 舞单
    public boolean lastDance;
    public int finishDanceCount;
    public int totalDanceMinutes;
    public float totalCalorie;

    // 今日累计
    public double todayTotalExerciseTime;           // 秒
    public double todayTotalCaloriesConsumed;
    public boolean isHideDanceTotalText;
}
