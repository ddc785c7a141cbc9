/*
 * Result returned when a fitness test finishes: a level, a completion time and a report page URL.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 体测完成后生成的报告
 */
public class PhysicalCompleteModel extends BaseModel {
    public String physicalLevel;
    public String completeTime;
    public String physicalReportUrl;
}
