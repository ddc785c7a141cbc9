/*
 * Pairs a leadContent string with an EnrollPopupModel.
 */
package com.rennorel.android.biz.coach.model;

import com.rennorel.android.core.http.BaseModel;

public class LeadModel extends BaseModel {
    public String leadContent;
    public EnrollPopupModel enrollPopup;
}
