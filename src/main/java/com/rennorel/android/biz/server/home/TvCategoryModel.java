/*
 * Plain public-field holder describing one course category; the first-tag home fragment uses it
 * just to pair a row header name with that row's courseList.
 */
package com.rennorel.android.biz.server.home;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class TvCategoryModel extends BaseModel {
    public int categoryId;
    public String categoryName;
    public String categorySerialNumber;
    public String description;
    public ImageModel image;
    public List<CourseModel> courseList;
    public int imageId;
    public int courseCount;
}
