/*
 * Wraps the report info fragment and forwards report data to it; the cast in setData holds because
 * the constructor assigns that fragment type.
 */
package com.rennorel.android.biz.course.component.justdance;

import com.rennorel.android.biz.course.component.BaseComponent;
import com.rennorel.android.biz.course.model.DanceReportModel;

public class JustDanceReportPageInfoComponent extends BaseComponent implements IJustDanceReportPageInfoComponennt {
    public JustDanceReportPageInfoComponent() {
        fragment = new JustDanceReportPageInfoFragment();
    }

    @Override
    public void setData(DanceReportModel model) {
        ((JustDanceReportPageInfoFragment) fragment).setData(model);
    }
}
