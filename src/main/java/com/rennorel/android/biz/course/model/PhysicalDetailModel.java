/*
 * Fitness-test detail payload holding the test course, background and detail images, and a video.
 * The nested TagModel carries a tag name with a selection flag.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.biz.coach.model.VideoModel;
import com.rennorel.android.core.http.BaseModel;

/**
 * 体测课程详情
 */
public class PhysicalDetailModel extends BaseModel {
    public CourseModel physicalCourse;
    public ImageModel physicalBackgroundImage;
    public ImageModel physicalDetailImage;
    public VideoModel physicalVideo;

    /**
     * 训练目标标签
     */
    public static class TagModel extends BaseModel {
        public String tagName;
        public boolean isSelected;
    }
}
