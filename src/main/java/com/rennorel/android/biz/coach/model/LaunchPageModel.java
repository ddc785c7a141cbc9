/*
 * Plain data holder that groups lists of courses, service cards and ad entries with a guide URL, a
 * status flag and an EnrollPopupModel held as consultPopup.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.plan.model.AdModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class LaunchPageModel extends BaseModel {
    public List<CourseModel> experienceCourse;
    public List<ServiceCardModel> serviceCardList;
    public List<AdModel> permEntrance;
    public String guideUrl;
    public boolean physicalCourseStatus;
    public EnrollPopupModel consultPopup;
}
