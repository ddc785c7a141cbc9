/*
 * Wrapper holding the list of past fitness-test entries.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 体测记录列表
 */
public class PhysicalReportModel extends BaseModel {
    public List<PhysicalReportListModel> reportList;
}
