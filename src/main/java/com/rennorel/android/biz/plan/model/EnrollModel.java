/*
 * Enrollment reply holding state, an int error code, order id, total fee, the enrolled schedule
 * and a popup.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.biz.coach.model.EnrollPopupModel;
import com.rennorel.android.core.http.BaseModel;

public class EnrollModel extends BaseModel {

    /**
     * Compare against state; these are the only state values defined here.
     */
    public static final int STATE_BUY_SUCCESS = 1; // 购买成功
    public static final int STATE_ORDERED_SUCCESS = 2; // 下单成功

    public int state;
    public int errno;
    public String orderId;
    public int totalFee;

    public ScheduleModel schedule;
    public EnrollPopupModel enrollPopup;

}
