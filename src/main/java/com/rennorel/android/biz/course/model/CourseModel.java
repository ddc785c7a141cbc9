/*
 * Course data shared by regular, companion, fitness-test, beginner and dance courses, with
 * courseStyle telling the kinds apart. Dance courses add the groove, duration, status, completion
 * count and VIP fields.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.biz.coach.model.VideoModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 课程
 */
public class CourseModel extends BaseModel {

    public int courseId;
    public String courseName;
    public String description;
    public int courseStyle;                 // 1 普通课，2 伴随课（精品课），3 体测，4 悟空（新手），5 舞蹈
    public int sourceType;                  // CourseSourceType
    public int userCourseId;
    public int dateSeq;
    public int scheduleStatus;              // 1 已加入课表
    public boolean owned;
    public boolean isExperience;            // 体验课
    public int screen;

    public ImageModel image;
    public TeacherModel teacher;
    public VideoModel courseVideo;
    public List<MotionModel> motionList;
    public List<AudioModel> audioList;
    public List<String> resourceUrlList;

    public double consumedCalories;
    public int difficulty;
    public int courseDuration;              // 分钟

    // 舞蹈
    public List<YSJDGrooveModel> danceGroove;
    /**
     * Stored in seconds, unlike courseDuration, which is in minutes. The list and detail screens
     * round it to whole minutes with a minimum of 1.
     */
    public float danceDuration;             // 秒
    public int danceStatus;                 // 0 不可见，1 VIP未解锁，2 已解锁
    public int completeNumber;
    public boolean vipCourse;

    /**
     * True only for courseStyle 4; no other field is checked.
     */
    public boolean isWuKong() {
        return courseStyle == 4;
    }

    /**
     * 课程阶段
     */
    public static class CourseStage extends BaseModel {
        public String courseStageName;
        public int motionCount;
    }
}
