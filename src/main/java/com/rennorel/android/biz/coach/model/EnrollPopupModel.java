/*
 * Plain data holder for a popup's title, content text and image, plus a dispatched flag; LeadModel
 * and LaunchPageModel both nest it.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

public class EnrollPopupModel extends BaseModel {
    public String enrollPopupTitle;
    public String enrollPopupContent;
    public boolean dispatched;
    public ImageModel enrollPopupImage;
}
