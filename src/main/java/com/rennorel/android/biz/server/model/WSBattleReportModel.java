/*
 * Response body of a multi-player battle report: the course that was danced plus a list of
 * ReportModel entries.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 多人对战报告 (course/dance/battle/complete, /dance/getReportModel)
 */
public class WSBattleReportModel extends BaseModel {
    public CourseModel course;
    public List<ReportModel> courseReportList;
}
