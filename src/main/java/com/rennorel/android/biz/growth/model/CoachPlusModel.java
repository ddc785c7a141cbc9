/*
 * Coach data returned by the server: the display name and the portrait image used to build the
 * avatar URL.
 */
package com.rennorel.android.biz.growth.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

/**
 * 专属教练 (user/getVipCoach)
 */
public class CoachPlusModel extends BaseModel {
    public String coachName;
    public ImageModel portraitImage;
}
