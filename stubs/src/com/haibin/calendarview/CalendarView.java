// Stand-in for haibin CalendarView 3.7.x (com.haibin:calendarview, not served here): a month grid with marked (scheme)
// days, day selection guarded by an intercept listener, and month paging by a horizontal swipe.
// Only the members the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A month grid of 42 text cells, built once in the constructor, that always starts its week on
 * Sunday and reads no custom XML attributes from attrs; haibin CalendarView instead pages months
 * in a ViewPager, lets the week start be set, and draws days through configurable month view
 * classes. Here a horizontal fling only steps showMonth and redraws the same cells at once, with
 * no slide animation.
 */
public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SCHEME_COLOR = 0xFFFF5C4D;

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        /** true: the day may not be selected */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final TextView[] cells = new TextView[42];
    private final Calendar[] cellDays = new Calendar[42];
    private final GestureDetector gestureDetector;
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int showYear;
    private int showMonth;
    private boolean singleMode;
    private Calendar selected;
    private Map<String, Calendar> schemeDates = new HashMap<>();
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        showYear = curYear;
        showMonth = curMonth;

        int cellHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GRAY);
            header.addView(tv, new LayoutParams(0, cellHeight, 1f));
        }
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(index);
                    }
                });
                cells[index] = tv;
                line.addView(tv, new LayoutParams(0, cellHeight, 1f));
            }
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                showMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        render();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** one selected day at a time */
    public void setSelectSingleMode() {
        singleMode = true;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.interceptListener = listener;
    }

    /** marks the days of the map (key: Calendar.toString(), yyyyMMdd) */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates == null ? new HashMap<>() : schemeDates;
        render();
    }

    /** shows the month of the day and selects it (unless intercepted) */
    public void scrollToCalendar(int year, int month, int day) {
        if (year <= 0 || month < 1 || month > 12 || day < 1 || day > daysOfMonth(year, month)) {
            return;
        }
        boolean monthChanged = year != showYear || month != showMonth;
        showYear = year;
        showMonth = month;
        Calendar calendar = buildDay(year, month, day);
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, false);
            render();
        } else {
            selected = calendar;
            render();
        }
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(showYear, showMonth);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void showMonth(int delta) {
        int month = showMonth + delta;
        int year = showYear;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        showYear = year;
        showMonth = month;
        render();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(showYear, showMonth);
        }
    }

    private void onDayClick(int index) {
        Calendar calendar = cellDays[index];
        if (calendar == null) {
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        // single mode: a click on the selected day keeps it selected
        selected = calendar;
        render();
    }

    private Calendar buildDay(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.mergeScheme(schemeDates.get(calendar.toString()));
        return calendar;
    }

    private void render() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(showYear, showMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = daysOfMonth(showYear, showMonth);
        for (int i = 0; i < cells.length; i++) {
            int day = i - offset + 1;
            TextView tv = cells[i];
            if (day < 1 || day > days) {
                cellDays[i] = null;
                tv.setText("");
                tv.setBackground(null);
                continue;
            }
            Calendar calendar = buildDay(showYear, showMonth, day);
            cellDays[i] = calendar;
            tv.setText(String.valueOf(day));
            boolean isToday = showYear == curYear && showMonth == curMonth && day == curDay;
            tv.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
            GradientDrawable mark = null;
            if (calendar.hasScheme()) {
                mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                mark.setColor(SCHEME_COLOR);
            }
            if (calendar.sameDay(selected)) {
                if (mark == null) {
                    mark = new GradientDrawable();
                    mark.setShape(GradientDrawable.OVAL);
                }
                mark.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), Color.BLACK);
            }
            tv.setBackground(mark);
            tv.setTextColor(calendar.hasScheme() ? Color.WHITE : Color.BLACK);
        }
    }

    private static int daysOfMonth(int year, int month) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}
