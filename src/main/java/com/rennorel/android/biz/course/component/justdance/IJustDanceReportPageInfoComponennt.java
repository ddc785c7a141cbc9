/*
 * Lets a report component receive dance report data for display.
 */
package com.rennorel.android.biz.course.component.justdance;

import com.rennorel.android.biz.course.model.DanceReportModel;

public interface IJustDanceReportPageInfoComponennt {
    void setData(DanceReportModel model);
}
