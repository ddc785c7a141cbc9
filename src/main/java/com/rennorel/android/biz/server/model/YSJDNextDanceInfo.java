package com.rennorel.android.biz.server.model;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 下一支舞信息 (course/dance/complete/next, /dance/getDanceNextModel)
 */
public class YSJDNextDanceInfo extends BaseModel {
    // 舞单中当前第几支舞
    public int currentDanceIndex;
    // 舞单总共几支舞
    public int totalDanceCount;
    // 舞单下一支舞
    public List<CourseModel> nextCourseList;
    // 推荐舞曲
    public List<CourseModel> recommendedDanceCourse;
}
