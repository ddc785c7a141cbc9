/*
 * Today's plan view: the day's schedule entries, unlock day counts, an unlock popup text, a pay
 * lock flag, and an image and tip to show when there is no schedule.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class TodayScheduleModel extends BaseModel {

    public int unLockDay;
    public List<ScheduleListModel> scheduleList;
    public ImageModel noScheduleImage;
    public int unLockCurrentDay;
    public String unLockPopup;
    public boolean payLock;
    public String noScheduleTip;

}
