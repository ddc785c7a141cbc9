/*
 * One past fitness test, with its letter level, completion time and the URL of its H5 report page.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 体测记录条目
 */
public class PhysicalReportListModel extends BaseModel {
    public String physicalLevel;        // A B C ...
    public String completeTime;
    public String physicalReportUrl;    // 体测报告H5
}
