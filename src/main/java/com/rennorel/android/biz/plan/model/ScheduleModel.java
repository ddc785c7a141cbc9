/*
 * Full data for one training schedule: identity and names, totals for time and calories, enroll
 * flag, course counts, images, teacher, description entries, courses, prices, start date, card tip
 * and H5 page link. SchedulePackageModel, UnLockModel, ScheduleListModel and EnrollModel all embed
 * it.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.model.TeacherModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class ScheduleModel extends BaseModel {

    public int modifyUserId;
    public int scheduleId;
    public String scheduleName;
    public String scheduleSerialNumber;
    public float totalTrainingTime;
    public int teacherId;
    public float totalCaloriesConsumed;
    public String scheduleIntensity;
    public boolean canEnroll;
    /**
     * Declared as Object, like courseMap, modifyUser, wechatId and enrollDate, so code reading
     * them has to check the runtime type before using it.
     */
    public Object ts;
    public String scheduleSubname;
    public int dayAmount;
    public int courseCount;
    /**
     * Nothing here ties finishCourseCount to courseCount or keeps it below it.
     */
    public int finishCourseCount;
    public ImageModel scheduleImage;
    public ImageModel scheduleLongImage;
    public TeacherModel teacher;
    public List<ScheduleDescriptionModel> scheduleDescription;
    public List<CourseModel> course;
    public Object courseMap;
    public Object modifyUser;
    /**
     * Prices are float, so sums of them can pick up rounding error.
     */
    public float originPrice;
    public float price;
    public Object wechatId;
    public float courseUnitPrice;
    /**
     * startDate is a long, while enrollDate below is an untyped Object.
     */
    public long startDate; // 开始日期
    public Object enrollDate; // 首次报名日期
    public String scheduleCardTip;
    public String h5Url; // 套装H5页

}
