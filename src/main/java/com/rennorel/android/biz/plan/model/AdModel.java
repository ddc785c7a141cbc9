/*
 * Plain data holder for one ad entry. adContentType carries one of the six type constants, and the
 * id fields and nested course, motion, teacher, schedule package, image and video objects hold
 * what the ad can link to.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.coach.model.VideoModel;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.TeacherModel;
import com.rennorel.android.core.http.BaseModel;

public class AdModel extends BaseModel {

    /**
     * Values for adContentType, numbered 0 to 5 in a row, so any new type needs a number not yet
     * used.
     */
    public static final int AD_CONTENT_TYPE_COURSE = 0;
    public static final int AD_CONTENT_TYPE_MOTION = 1;
    public static final int AD_CONTENT_TYPE_APPLY = 2;
    public static final int AD_CONTENT_TYPE_H5 = 3;
    public static final int AD_CONTENT_TYPE_VIDEO = 4;
    public static final int AD_CONTENT_TYPE_PLAN = 5;

    public String adName;
    public int courseId;
    public int motionId;
    public int teacherId;
    public int scheduleId;
    public int imageId;
    public int adColumnId;
    public int adContentType;
    public int schedulePackageId;
    public String h5Url;

    /**
     * Nested objects that sit beside the matching id fields above.
     */
    public ImageModel image;
    public CourseModel course;
    public MotionModel motion;
    public TeacherModel teacher;
    public SchedulePackageModel schedulePackage;

    public VideoModel video;
}
