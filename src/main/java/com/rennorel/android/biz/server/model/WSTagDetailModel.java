/*
 * Course list response for a single dance tag, holding the courses returned for that tag.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 舞蹈标签下的课程列表 (course/h5/dance?danceTag=)
 */
public class WSTagDetailModel extends BaseModel {
    public List<CourseModel> courseList;
}
