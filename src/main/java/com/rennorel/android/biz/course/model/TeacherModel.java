/*
 * Holds a teacher's display name and a numeric gender code for course responses.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

public class TeacherModel extends BaseModel {
    public String teacherName;
    public int teacherGender;   // 1 男 2 女
}
