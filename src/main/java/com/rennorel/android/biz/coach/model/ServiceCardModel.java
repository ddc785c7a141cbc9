/*
 * Plain data holder for a service card: ids, ordering, state and counters, a minimum price,
 * several ImageModel slots, a VideoModel, a teacher and lists of ExperienceCourseModel and
 * ScheduleModel entries.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.model.TeacherModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class ServiceCardModel extends BaseModel {
    /**
     * serviceCardId : 2
     * serviceCardType : 1
     * seq : 2
     * state : 1
     * minCoursePrice : 9.9
     * ts : null
     * topInfoType : 1
     * enrollNum : 0
     * modifyUserId : 2
     * showInMainpage : false
     */
    public int serviceCardId;
    public int serviceCardType;
    public int seq;
    public int state;
    /**
     * A float, so a price such as 9.9 is held as the nearest float value and not exactly; format
     * it before display.
     */
    public float minCoursePrice;
    public String introduction;
    public Object ts;
    public int topInfoType;
    public int enrollNum;
    public int modifyUserId;
    public boolean showInMainpage;
    public List<ExperienceCourseModel> experienceCourseList;
    /**
     * Untyped here, while ExperienceCourseModel uses ModifyUserModel for the same field name.
     */
    public Object modifyUser;
    public TeacherModel teacher;
    public ImageModel bkgImage;
    public ImageModel topImage;
    public ImageModel image;
    public ImageModel videoCover;
    public VideoModel video;
    public List<ScheduleModel> scheduleList;
}
