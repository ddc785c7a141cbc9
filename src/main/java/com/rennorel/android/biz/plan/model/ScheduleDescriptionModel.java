/*
 * Title and content pair for one schedule description entry; ScheduleModel holds a list of these.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 套装说明 Model
 */

public class ScheduleDescriptionModel extends BaseModel {

    public String descriptionTitle;
    public String descriptionContent;

}
