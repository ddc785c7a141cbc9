/*
 * Collects the string keys for plan values such as schedule, start date, fee, coupon, order,
 * coach, WeChat id, course unlock and alert tip. Changing a constant's value changes the key that
 * every user of it reads or writes.
 */
package com.rennorel.android.biz.plan;

public class PlanConstants {
    public static final String SCHEDULEID = "scheduleId";
    public static final String SCHEDULENAME = "scheduleName";
    public static final String STARTDATE = "startDate";
    public static final String TOTALFEE = "totalFee";
    public static final String COUPONVALUE = "couponValue";
    public static final String ORDERID = "orderId";
    public static final String COACHNAME = "coachName";
    public static final String WECHATID = "wechatId";
    public static final String UNLOCKCOURSE = "unLockCourse";
    public static final String ALERT_TIP = "alert_tip";
}
