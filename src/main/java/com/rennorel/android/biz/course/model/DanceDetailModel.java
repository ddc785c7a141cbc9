/*
 * Payload of the dance detail request: the course and its ranking rows, either of which the screen
 * treats as possibly null.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 舞蹈详情：课程与排行榜
 */
public class DanceDetailModel extends BaseModel {
    public CourseModel course;
    public List<BillboardItemModel> billboard;
}
