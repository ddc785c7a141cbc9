/*
 * Unlock page data: three images and the schedules offered.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class UnLockModel extends BaseModel {

    public ImageModel courseInterestImage;
    public ImageModel courseContentImage;
    public ImageModel compareImage;
    public List<ScheduleModel> scheduleList;

}
