/*
 * Wraps one ScheduleModel with a tip text and a background image; TodayScheduleModel keeps a list
 * of these.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

public class ScheduleListModel extends BaseModel{
    public ScheduleModel schedule;
    public String tip;
    public ImageModel bkgImage;
}
