/*
 * Integer tags for where a course came from: the normal course entry or a motion challenge.
 */
package com.rennorel.android.biz.course.discipline;

public class CourseSourceType {
    public static final int CourseSourceTypeNormal = 0;//正常课程，有整个课程入口构建的课程
    public static final int CourseSourceTypeMotionChallenge = 1;//挑战揽月，悟空生成的课程
}
