/*
 * Image reference: a URL plus pixel width and height.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

public class ImageModel extends BaseModel {
    public String url;
    public int width;
    public int height;
}
