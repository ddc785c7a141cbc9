/*
 * Course category holding its name, description, cover image and the courses it contains.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class CategoryModel extends BaseModel {
    public int categoryId;
    public String categoryName;
    public String description;
    public ImageModel image;
    public List<CourseModel> courseList;
}
