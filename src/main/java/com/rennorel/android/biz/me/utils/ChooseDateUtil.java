/*
 * Builds week and month date ranges around a reference instant and formats dates for a chart's
 * axis labels. Public entry points take a TYPE_WEEK or TYPE_MONTH selector or an existing
 * DateRangeInfo, pass its instant to getWeekDateRange or getMonthDateRange, and return a new
 * DateRangeInfo. That result holds the boundary days as text and millis, a display range string, a
 * day count, and the flagMs that later previous/next navigation steps from. All text goes through
 * static SimpleDateFormat instances fixed to Locale.CHINA, and the "yyyy M.dd" pattern ties the
 * formatted day strings to the millis obtained from them. getBottomDateText picks weekday or
 * day-of-month labels from the show type held by ExerciseInfoDataHelper.
 */
package com.rennorel.android.biz.me.utils;

import androidx.annotation.NonNull;

import com.rennorel.android.core.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Desc  UI工具类
 */
public class ChooseDateUtil {

    /**
     * Selectors for getDateRange, also compared against ExerciseInfoDataHelper's show type; any
     * other value is treated as a week.
     */
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;

    /**
     * Formatters are created once in the static block and shared by every call; sdfYMD's "yyyy
     * M.dd" must stay in step with the pattern string passed to DateHelper below, so the millis
     * stay tied to the same day text.
     */
    private static final SimpleDateFormat sdfYMD;
    private static final SimpleDateFormat sdfYM;
    private static final SimpleDateFormat sdfM;
    private static final SimpleDateFormat sdfChineseM;
    private static final SimpleDateFormat sdfY;
    private static final SimpleDateFormat sdfMDHm;
    /**
     * The 7L factor makes the product long; 1000*60*60*24 alone is 86,400,000, which still fits an
     * int.
     */
    private static final long MS_WEEK = 1000 * 60 * 60 * 24 * 7L;

    static {
        sdfYMD = new SimpleDateFormat("yyyy M.dd", Locale.CHINA);
        sdfYM = new SimpleDateFormat("yyyy M", Locale.CHINA);
        sdfM = new SimpleDateFormat("M", Locale.CHINA);
        sdfChineseM = new SimpleDateFormat("MMMM", Locale.CHINA);
        sdfY = new SimpleDateFormat("yyyy", Locale.CHINA);

        sdfMDHm = new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA);
    }

    /**
     * 按照周/月获取DateRangeInfo
     */
    public static DateRangeInfo getDateRange(DateRangeInfo info, int type) {
        // Same dispatch as the long overload, reading the reference instant from info.flagMs, so
        // info must not be null.
        DateRangeInfo dateRangeInfo = null;
        switch (type) {
            case TYPE_WEEK:
                dateRangeInfo = getWeekDateRange(info.flagMs);
                break;
            case TYPE_MONTH:
                dateRangeInfo = getMonthDateRange(info.flagMs);
                break;
            default:
                dateRangeInfo = getWeekDateRange(info.flagMs);
                break;
        }
        return dateRangeInfo;
    }

    /**
     * 按照周/月获取DateRangeInfo
     */
    public static DateRangeInfo getDateRange(long flagMs, int type) {
        DateRangeInfo dateRangeInfo = null;
        switch (type) {
            case TYPE_WEEK:
                dateRangeInfo = getWeekDateRange(flagMs);
                break;
            case TYPE_MONTH:
                dateRangeInfo = getMonthDateRange(flagMs);
                break;
            default:
                dateRangeInfo = getWeekDateRange(flagMs);
                break;
        }
        return dateRangeInfo;
    }

    /**
     * 获取周日期范围
     */
    private static DateRangeInfo getWeekDateRange(long flagTime) {
        DateRangeInfo weekInfo = new DateRangeInfo();

        // With Monday set as the first day of the week, both boundaries fall in the same
        // Monday-to-Sunday week as flagTime and keep flagTime's time of day.
        long monTimeMs = getMonday(flagTime);
        long sunTimeMs = getSunday(flagTime);

        String startDate = getYMDTime(monTimeMs);
        String endDate = getYMDTime(sunTimeMs);

        // The day strings are passed to DateHelper with the same pattern they were formatted with,
        // so the stored millis come from the day text rather than directly from monTimeMs.
        weekInfo.startDateMs = DateHelper.stringDateToTimestamp(startDate,
                "yyyy M.dd");
        weekInfo.endDateMs = DateHelper.stringDateToTimestamp(endDate,
                "yyyy M.dd");
        weekInfo.startDate = startDate;
        weekInfo.endDate = endDate;
        // flagTime is stored unchanged rather than snapped to Monday, so week navigation moves
        // from the original instant.
        weekInfo.flagMs = flagTime;
        weekInfo.days = 7;

        // The years of Monday and Sunday decide the range text: a week crossing New Year keeps
        // both years, e.g. "2024 12.30~2025 1.05".
        Calendar dateTime1 = Calendar.getInstance(Locale.CHINA);
        dateTime1.setTimeInMillis(monTimeMs);
        int monYear = dateTime1.get(Calendar.YEAR);
        dateTime1.clear();
        dateTime1.setTimeInMillis(sunTimeMs);
        int sunYear = dateTime1.get(Calendar.YEAR);

        if (monYear != sunYear) {
            weekInfo.range = startDate + "~" + endDate;
        } else {
            // In the same year the year is dropped from the end: "2024 3.04" and "2024 3.10" split
            // to ["2024","3.10"], giving "2024 3.04~3.10"; the else branch only covers a string
            // without exactly one space.
            String[] data = endDate.split(" ");
            if (data.length == 2) {
                weekInfo.range = startDate + "~" + data[1];
            } else {
                weekInfo.range = startDate + "~" + endDate;
            }
        }
        return weekInfo;
    }

    /**
     * 获取月日期范围
     */
    private static DateRangeInfo getMonthDateRange(long time) {
        DateRangeInfo monthInfo = new DateRangeInfo();
        // Fills the same fields as the week version; range is year and month only, e.g. "2024 2",
        // and days is the month length, 29 for February 2024.
        long monTimeMs = getMonthFirstDay(time);
        long sunTimeMs = getMonthLastDay(time);

        String startDate = getYMDTime(monTimeMs);
        String endDate = getYMDTime(sunTimeMs);

        monthInfo.startDateMs = DateHelper.stringDateToTimestamp(startDate,
                "yyyy M.dd");
        monthInfo.endDateMs = DateHelper.stringDateToTimestamp(endDate,
                "yyyy M.dd");
        monthInfo.startDate = startDate;
        monthInfo.endDate = endDate;
        // flagMs keeps the caller's instant here, while the Calendar overload stores the first day
        // of the month.
        monthInfo.flagMs = time;

        String range = getYMTime(monTimeMs);
        monthInfo.range = range;
        monthInfo.days = getMonthDays(monTimeMs);

        return monthInfo;
    }

    /**
     * 获取月日期范围
     */
    private static DateRangeInfo getMonthDateRange(Calendar c) {
        DateRangeInfo monthInfo = new DateRangeInfo();
        // getMonthFirstDay and getMonthLastDay set c's day in place, so c ends on the last day;
        // both calls stay in the same month, so getMonthDays(c) still reads that month's length.
        long monTimeMs = getMonthFirstDay(c);
        long sunTimeMs = getMonthLastDay(c);

        String startDate = getYMDTime(monTimeMs);
        String endDate = getYMDTime(sunTimeMs);

        monthInfo.startDateMs = DateHelper.stringDateToTimestamp(startDate,
                "yyyy M.dd");
        monthInfo.endDateMs = DateHelper.stringDateToTimestamp(endDate,
                "yyyy M.dd");
        monthInfo.startDate = startDate;
        monthInfo.endDate = endDate;
        // Storing the first of the month as flagMs means a later ±1 month step starts from day 1
        // and never has to clamp a day such as the 31st.
        monthInfo.flagMs = monTimeMs;

        String range = getYMTime(monTimeMs);
        monthInfo.range = range;
        monthInfo.days = getMonthDays(c);

        return monthInfo;
    }

    /**
     * 获取周一
     */
    private static long getMonday(long timeMs) {
        // For example, Wednesday 6 March 2024 moves back to Monday 4 March.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(timeMs);
        // 获取周一
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取周日
     */
    private static long getSunday(long timeMs) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(timeMs);
        // 获取周日
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // For the same Wednesday this returns Sunday 10 March, after the Monday, because
        // setFirstDayOfWeek(MONDAY) makes Sunday the last day of the week.
        return calendar.getTimeInMillis();
    }

    /**
     * 获取月的第一天
     */
    private static long getMonthFirstDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.add(Calendar.MONTH, 0);
        return getMonthFirstDay(calendar);
    }

    /**
     * 获取月的最后一天
     */
    private static long getMonthLastDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.add(Calendar.MONTH, 0);
        return getMonthLastDay(calendar);
    }

    /**
     * 获取月的第一天
     */
    private static long getMonthFirstDay(Calendar calendar) {
        // getActualMinimum is 1 for a Gregorian month; the calendar argument is changed in place
        // and keeps its time of day.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }

    /**
     * 获取月的最后一天
     */
    private static long getMonthLastDay(Calendar calendar) {
        // getActualMaximum gives the month's length (28, 29, 30 or 31), and the passed calendar is
        // moved to that day, which callers sharing it will see.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }

    /**
     * 获取上一周
     */
    public static DateRangeInfo getLastWeekDateRange(DateRangeInfo info) {
        // Moves flagMs back by exactly seven days of millis, so the new week is built from the
        // same weekday and time one week earlier.
        return getWeekDateRange(info.flagMs - MS_WEEK);
    }

    /**
     * 获取下一周
     */
    public static DateRangeInfo getNextWeekDateRange(DateRangeInfo info) {
        // Steps seven days forward from info.flagMs, keeping its weekday and time.
        return getWeekDateRange(info.flagMs + MS_WEEK);
    }

    /**
     * 获取上一月
     */
    private static DateRangeInfo getLastMonthDateRange(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, -1);
        return getMonthDateRange(calendar);
    }

    /**
     * 获取下一月
     */
    private static DateRangeInfo getNextMonthDateRange(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, 1);
        return getMonthDateRange(calendar);
    }

    /**
     * 获取上一月
     */
    public static DateRangeInfo getLastMonthDateRange(DateRangeInfo info) {
        // Calendar.add rolls month and year together, e.g. January 2025 minus one gives December
        // 2024; a day missing from the target month is clamped to that month's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(info.flagMs);
        calendar.add(Calendar.MONTH, -1);
        return getMonthDateRange(calendar);
    }

    /**
     * 获取下一月
     */
    public static DateRangeInfo getNextMonthDateRange(DateRangeInfo info) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(info.flagMs);
        calendar.add(Calendar.MONTH, 1);
        return getMonthDateRange(calendar);
    }

    /**
     * 获取月天数
     */
    private static int getMonthDays(Calendar calendar) {
        // Length of the month the calendar currently points at.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取月天数
     */
    private static int getMonthDays(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MONTH, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取年月日
     */
    private static String getYMDTime(long timeMs) {
        Date date = new Date(timeMs);
        return sdfYMD.format(date);
    }

    /**
     * 获取年月
     */
    private static String getYMTime(long timeMs) {
        Date date = new Date(timeMs);
        return sdfYM.format(date);
    }

    /**
     * 获取年月
     */
    public static String[] getYMTimeArray(long timeMs) {
        // Splits "2024 3" into ["2024","3"] for callers that show year and month apart.
        return getYMTime(timeMs).split(" ");
    }

    public static long getDayStartTimeMs(long timeMs) {
        // Formats to "yyyy M.dd" and converts back, dropping the time of day so the result is tied
        // to the start of the local day.
        return DateHelper.stringDateToTimestamp(getYMDTime(timeMs), "yyyy M.dd");
    }

    /**
     * 获取底部时间刻度数组
     */
    public static List<String> getBottomDateText(DateRangeInfo rangeInfo) {
        // Only the stored show type decides the labels; rangeInfo is used just for month labels,
        // and any type other than week or month falls back to the weekday list.
        if (ExerciseInfoDataHelper.getInstance().getExerciseInfoShowType() == ChooseDateUtil.TYPE_WEEK) {
            return getWeekText();
        } else if (ExerciseInfoDataHelper.getInstance().getExerciseInfoShowType()
                == ChooseDateUtil.TYPE_MONTH) {
            return getMonthText(rangeInfo);
        }
        return getWeekText();
    }

    /**
     * 获取周底部时间刻度数组
     */
    private static List<String> getWeekText() {
        // Seven weekday labels from Monday to Sunday, matching the Monday-first weeks built above.
        List<String> doubleBottomData = new ArrayList<>();
        doubleBottomData.add("一");
        doubleBottomData.add("二");
        doubleBottomData.add("三");
        doubleBottomData.add("四");
        doubleBottomData.add("五");
        doubleBottomData.add("六");
        doubleBottomData.add("日");
        return doubleBottomData;
    }

    /**
     * 获取月底部时间刻度数组
     */
    private static List<String> getMonthText(DateRangeInfo rangeInfo) {
        // Label count is 15 for months longer than 28 days and 14 for a 28-day February.
        int perNum = 0;
        if (rangeInfo != null) {
            if (rangeInfo.days > 28) {
                perNum = 15;
            } else {
                perNum = 14;
            }
        } else {
            // 通常为30：当且仅当rangeInfo为null时，取中间值，其它情况应进行rangeInfo检测
            perNum = 30;
        }

        List<String> monthBottomData = new ArrayList<>(perNum);
        int num = 0, lastSum = 0;
        // Every label but the last steps by two from 2, and the last is the month length: a 31-day
        // month gives 2, 4, …, 28 then "31"; a 28-day month gives 2, 4, …, 26 then "28".
        for (int i = 0; i < perNum; i++) {
            if (i == perNum - 1) {
                num = rangeInfo != null ? rangeInfo.days : perNum;
                monthBottomData.add(String.valueOf(num));

            } else {
                num = 2 + lastSum;
                lastSum = num;
                monthBottomData.add(String.valueOf(num));
            }
        }

        return monthBottomData;
    }

    /**
     * 获取月份
     */
    public static String getChineseMonth(long timeMs) {
        Date date = new Date(timeMs);
        // Month name as the Locale.CHINA formatter renders pattern "MMMM".
        return sdfChineseM.format(date);
    }

    /**
     * 获取月份
     */
    public static int getMonth(long timeMs) {
        Date date = new Date(timeMs);
        // Pattern "M" yields 1 to 12 without padding, so parseInt receives plain digits.
        return Integer.parseInt(sdfM.format(date));
    }

    /**
     * 获取年
     */
    public static String getYear(long timeMs) {
        Date date = new Date(timeMs);
        // Four-digit year text, e.g. "2024".
        return sdfY.format(date);
    }

    public static String getMDHmTime(long ms) {
        Date date = new Date(ms);
        // For example "03/06 14:05": zero-padded month and day with 24-hour time.
        return sdfMDHm.format(date);
    }

    /**
     * Result returned by the range builders: startDate and endDate use "yyyy M.dd", range is the
     * display text, days is 7 for a week or the month length, and flagMs is the instant that
     * previous/next navigation steps from.
     */
    public static class DateRangeInfo {
        public String startDate;
        public String endDate;
        public long startDateMs;
        public long endDateMs;
        public String range;
        public long flagMs;
        public int days;

        @NonNull
        @Override
        public String toString() {
            return "startDate = " + startDate +
                    " endDate = " + endDate +
                    " startDateMs = " + startDateMs +
                    " endDateMs = " + endDateMs +
                    " range = " + range +
                    " days = " + days +
                    " flagMs : " + flagMs;
        }
    }
}
