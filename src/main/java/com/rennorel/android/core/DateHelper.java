package com.rennorel.android.core;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、时长格式化
 */
public class DateHelper {

    /**
     * 时间戳(毫秒) -> 指定格式的日期字符串
     */
    public static String getStringDateByTimestamp(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * 指定格式的日期字符串 -> 时间戳(毫秒)，解析失败返回 0
     */
    public static long stringDateToTimestamp(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            Date d = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 今天 00:00 的时间戳
     */
    public static long getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 一年前的今天 00:00 的时间戳
     */
    public static long lastYearTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentDay());
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * 剩余毫秒数 -> "mm:ss"（按秒向上取整）
     */
    public static String getTimeBySecond(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        return formatMinutes((millis + 999) / 1000);
    }

    /**
     * 秒 -> "mm:ss"
     */
    public static String transform(float seconds) {
        return formatMinutes((long) Math.ceil(seconds));
    }

    /**
     * 秒 -> "mm:ss"（分钟为最大单位）
     */
    public static String transformTimeForMinutesUnit(long seconds) {
        return formatMinutes(seconds);
    }

    private static String formatMinutes(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
