/*
 * Builds calendar-view day markers from "yyyy-MM-dd" strings, with an optional payload attached as
 * the marker's scheme object.
 */
package com.rennorel.android.biz.plan;

import com.rennorel.android.core.LogHelper;
import com.haibin.calendarview.Calendar;

/**
 * Description : CalendarView管理器
 */
public class CalendarViewManager {
    private static final String TAG = CalendarViewManager.class.getSimpleName();


    /**
     * 根据yyyy-MM-dd 获取Calendar通过yyyy-MM-dd规则
     */
    public static Calendar getSchemeCalendar(String date, Object object) {
        int year = 0;
        int month = 0;
        int day = 0;
        // Fixed offsets are used: chars 0-3 give the year, 5-6 the month and 8-9 the day. On short
        // or non-numeric input, the exception is logged and any field not yet parsed stays 0. A
        // calendar is still returned.
        try {
            year = Integer.valueOf(date.substring(0, 4));
            month = Integer.valueOf(date.substring(5, 7));
            day = Integer.valueOf(date.substring(8, 10));
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(-1);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme("");
        Calendar.Scheme scheme = new Calendar.Scheme();
        scheme.setObj(object);
        calendar.addScheme(scheme);
        return calendar;
    }

    /**
     * 根据yyyy-MM-dd 获取Calendar通过yyyy-MM-dd规则
     */
    public static Calendar getSchemeCalendar(String date) {
        // Same as the two-argument form, but with no payload.
        return getSchemeCalendar(date, null);
    }
}
