/*
 * Dance home page payload: a top banner image and the list of dance courses.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 舞蹈首页
 */
public class DanceModel extends BaseModel {
    public ImageModel topImage;
    public List<CourseModel> courseList;
}
