/*
 * Order returned by the privilege-card purchase request: a serial number and the total fee.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 购买特权卡下单 (subscribe/dance/buyPrivilegeCard)
 */
public class WSBuyPrivilegeCardModel extends BaseModel {
    public String orderSerialNumber;
    // 单位：分
    public int totalFee;
}
