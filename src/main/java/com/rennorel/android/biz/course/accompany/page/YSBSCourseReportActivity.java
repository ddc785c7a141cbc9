package com.rennorel.android.biz.course.accompany.page;

import com.rennorel.android.biz.course.discipline.page.CourseResultActivity;

/**
 * 伴随课（非舞蹈）大屏报告：extras "data" + route "/course/accompany/complete"，
 * 提交与展示与 CourseResultActivity 相同
 */
public class YSBSCourseReportActivity extends CourseResultActivity {
}
