/*
 * A schedule package: its id, serial number, names, cover and image, plus the list of schedules it
 * contains.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.http.BaseModel;

import java.util.List;

public class SchedulePackageModel extends BaseModel{
    public int modifyUserId;
    public int schedulePackageId;
    public Object ts;
    public int videoCoverId;
    public int imageId;
    public Object modifyUser;
    public String packageSerialNumber;
    public String videoName;
    public String packageName;
    public ImageModel videoCover;
    public ImageModel image;
    /**
     * AdModel reaches schedules through this list when it links to a package.
     */
    public List<ScheduleModel> scheduleList;
}
