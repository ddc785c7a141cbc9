/*
 * Holds constants shared by the course code: string keys, a gender code, and three fixed sets of
 * fourteen points, each paired with a rectangle. All points of each set lie inside its paired
 * rectangle. final fixes only the references: array slots and the public fields of each PointF and
 * RectF can still be written, and any such write is seen by every reader.
 */
package com.rennorel.android.biz.course.discipline;

import android.graphics.PointF;
import android.graphics.RectF;

public class CourseConstants {

    /**
     * Each key's value is the camel-case spelling of its constant name.
     */
    public static final String CATEGORYID = "categoryId";
    public static final String CATEGORYNAME = "categoryName";
    public static final String COURSEREPORTID = "courseReportId";
    public static final String COURSEID = "courseId";
    public static final String SCHEDULEID = "scheduleId";
    public static final String USERCOURSEID = "userCourseId";

    public static final int GENDER_FEMALE = 2;

    /**
     * Fourteen points, indexed 0 to 13; RECT_F encloses all of them.
     */
    public static final PointF[] POINT_ARRAY = {
            new PointF(208, 404),
            new PointF(150, 474),
            new PointF(188, 540),
            new PointF(337, 410),
            new PointF(383, 470),
            new PointF(356, 527),
            new PointF(235, 600),
            new PointF(217, 727),
            new PointF(212, 857),
            new PointF(318, 600),
            new PointF(327, 727),
            new PointF(319, 857),
            new PointF(270, 266),
            new PointF(270, 358)
    };

    public static final RectF RECT_F = new RectF(103, 177, 430, 945);

    /**
     * Entries 3 to 5 repeat entries 0 to 2 except for x 291 against 292 at index 4, and entries 9
     * to 11 repeat entries 6 to 8 exactly.
     */
    public static final PointF[] POINT_ARRAY_2 = {
            new PointF(266, 408),
            new PointF(292, 483),
            new PointF(320, 570),
            new PointF(266, 408),
            new PointF(291, 483),
            new PointF(320, 570),
            new PointF(269, 585),
            new PointF(270, 705),
            new PointF(260, 860),
            new PointF(269, 585),
            new PointF(270, 705),
            new PointF(260, 860),
            new PointF(260, 277),
            new PointF(260, 356)
    };

    public static final RectF RECT_F_2 = new RectF(176, 190, 404, 948);

    /**
     * Each point equals the matching POINT_ARRAY_2 point with x reduced by 160 and y unchanged,
     * for example 266,408 becoming 106,408.
     */
    public static final PointF[] POINT_ARRAY_3 = {
            new PointF(106, 408),
            new PointF(132, 483),
            new PointF(160, 570),
            new PointF(106, 408),
            new PointF(131, 483),
            new PointF(160, 570),
            new PointF(109, 585),
            new PointF(110, 705),
            new PointF(100, 860),
            new PointF(109, 585),
            new PointF(110, 705),
            new PointF(100, 860),
            new PointF(100, 277),
            new PointF(100, 356)
    };

    /**
     * Not a plain shift of RECT_F_2: left and right drop by 150, while top and bottom drop by 4.
     */
    public static final RectF RECT_F_3 = new RectF(26, 186, 254, 944);

}
