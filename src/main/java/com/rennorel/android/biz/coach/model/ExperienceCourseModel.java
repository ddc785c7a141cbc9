/*
 * Plain data holder for one course entry, with public fields and no behaviour. It carries numeric
 * ids such as teacherId and imageId next to nested TeacherModel, ImageModel, ModifyUserModel and
 * QuestionnaireItem objects, a typed motion list, and schedule fields such as startDate,
 * scheduleId, dateSeq and scheduleStatus.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.TeacherModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.task.model.QuestionnaireItem;
import com.rennorel.android.core.http.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ExperienceCourseModel extends BaseModel {

    /**
     * teacherId : 1
     * imageId : 0
     * maxScore : 0
     * courseName : 体验课
     * courseStyle : 4
     * courseSerialNumber : 04000001
     * courseId : 2
     * modifyUserId : 25
     * ts : null
     */
    public int maxScore;
    public String courseName;
    /**
     * A short, so any value outside -32768 to 32767 cannot be held here.
     */
    public short courseStyle;
    public String courseSerialNumber;
    public int courseId;
    public int modifyUserId;
    /**
     * Typed Object so it can take whatever value arrives, null included, and callers must cast
     * before use.
     */
    public Object ts;
    public int teacherId;
    public int imageId;
    public TeacherModel teacher;
    public ImageModel image;
    /**
     * Untyped, unlike motionList, so its contents need a cast before they can be read as motions.
     */
    public Object originMotionList;
    public List<MotionModel> motionList;
    public ModifyUserModel modifyUser;
    public boolean owned;
    public String description;
    public double consumedCalories;
    public int screen;
    public int isLocked;
    /**
     * With a wildcard element type, entries can only be read as Object.
     */
    public List<?> categoryList;
    public Object resourceUrlList;
    public int difficulty;
    public int courseDuration;
    public QuestionnaireItem questionnaireItem;
    public int extraCardType;
    public String extraCoachName;
    public ScheduleModel extraScheduleInfo;
    /**
     * Declared as ArrayList rather than List, next to the single extraScheduleInfo entry.
     */
    public ArrayList<ScheduleModel> extraScheduleList;
    public int extraState;
    public long startDate;
    public int userCourseId;
    public int scheduleId;
    public int dateSeq;
    public int seqInCurrentDay;
    public int scheduleStatus;
}
