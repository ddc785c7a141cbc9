/*
 * Data model for one launch popup entry: the popup image, a jump type, an H5 address and a
 * schedule id.
 */
package com.rennorel.android.biz.growth.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

/**
 * 启动弹窗 (launchPopup/list)
 */
public class LaunchPopupModel extends BaseModel {
    public ImageModel launchPopupImage;
    // 跳转类型 同 AdModel.adContentType
    public int adContentType;
    public String h5Url;
    public int scheduleId;
}
