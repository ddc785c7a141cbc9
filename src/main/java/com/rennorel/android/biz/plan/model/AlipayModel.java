/*
 * Alipay payment reply: a String error code, a state, the order string and an enroll popup.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.core.http.BaseModel;

public class AlipayModel extends BaseModel {

    public String errno;
    public String orderString;
    public int state;
    public EnrollPopupModel enrollPopup;

}
