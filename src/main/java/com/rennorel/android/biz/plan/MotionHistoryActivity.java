/*
 * Shows a month calendar of the past year's workout history and opens a day's reports when a
 * marked day is tapped. initData requests per-day history from one year ago to now. The response
 * map, keyed by "yyyy-MM-dd" strings, is stored in data and turned into calendar markers. The
 * intercept listener checks the same map: a day found in it is let through and also launches
 * MotionHistoryListActivity with that day's timestamp, while any other day is intercepted.
 */
package com.rennorel.android.biz.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MotionHistoryActivity extends BaseActivity {
    private static final String TAG = MotionHistoryActivity.class.getSimpleName();

    private CalendarView calendarView;

    private Map<String, Integer> data;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setCenterText("查看运动历史");

        final TextView tvDate = findViewById(R.id.tv_calendar_date);
        calendarView = findViewById(R.id.calendarView);
        // The header shows month then year. onMonthChange uses the same format so the text stays
        // consistent while paging.
        tvDate.setText(String.format(Locale.getDefault(), "%d月 %d", calendarView.getCurMonth(), calendarView.getCurYear()));

        calendarView.setSelectSingleMode();
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                tvDate.setText(String.format(Locale.getDefault(), "%d月 %d", month, year));
            }
        });

        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                LogHelper.i(TAG, "onCalendarIntercept");
                // isClickable has a side effect: on a match it also starts the day's list screen.
                return !isClickable(calendar);
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
                LogHelper.i(TAG, "onCalendarInterceptClick");
            }
        });
    }

    private boolean isClickable(Calendar calendar) {
        // data is null until the history request succeeds, so until then every day is intercepted.
        if (ObjectHelper.isIllegal(data)) {
            return false;
        }
        // Scans every date key on each check until one matches the tapped day.
        Iterator iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String date = (String) entry.getKey();
            int year = 0;
            int month = 0;
            int day = 0;
            try {
                // Uses the same fixed "yyyy-MM-dd" offsets as CalendarViewManager. A malformed key
                // is logged and skipped, and the loop goes on to the next key.
                year = Integer.valueOf(date.substring(0, 4));
                month = Integer.valueOf(date.substring(5, 7));
                day = Integer.valueOf(date.substring(8, 10));
                if (year == calendar.getYear() && month == calendar.getMonth() && day == calendar.getDay()) {
                    // The matching string key is turned back into a millisecond timestamp for the
                    // list screen.
                    long timestamp = DateHelper.stringDateToTimestamp(date, "yyyy-MM-dd");
                    /**
                     * 跳转到当天数据
                     */
                    MotionHistoryListActivity.start(this,timestamp);
                    // Returns on the first match, so at most one list screen is started per check.
                    return true;
                }
            } catch (Exception e) {
                LogHelper.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void initData() {
        super.initData();
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        // The range runs from one year ago to now, in milliseconds, and is sent as decimal
        // strings.
        long startTimestamp = DateHelper.lastYearTimestamp();
        long endTimestamp = System.currentTimeMillis();
        map.put("startDate", String.valueOf(startTimestamp));
        map.put("endDate", String.valueOf(endTimestamp));
        BizRequest.getInstance().fetchHistoryGroupByDay(map, new RequestListener<BaseModel<Map<String, Integer>>>() {
            @Override
            public void onResponse(BaseModel<Map<String, Integer>> baseModel) {
                // An empty response, or a failure (onFailure does nothing), leaves the calendar
                // unmarked and every day intercepted.
                if (ObjectHelper.isIllegal(baseModel)) {
                    return;
                }
                showContent(baseModel.data);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void showContent(Map<String, Integer> data) {
        if (ObjectHelper.isIllegal(data)) {
            return;
        }
        // Stored before the markers are built, so isClickable matches against the same keys that
        // are marked on the calendar.
        this.data = data;
        Map<String, Calendar> stringCalendarMap = new HashMap<>();
        Iterator iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String date = (String) entry.getKey();
            int duration = (int) entry.getValue();
            // The marker map is keyed by the Calendar's string form. The same date string builds
            // both the key's Calendar and the stored value.
            stringCalendarMap.put(CalendarViewManager.getSchemeCalendar(date).toString(), CalendarViewManager.getSchemeCalendar(date));
        }
        // Hands the whole marker set to the calendar in one call.
        calendarView.setSchemeDate(stringCalendarMap);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_motion_history;
    }

    /**
     * Needs no extras, because the screen fetches its own data.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MotionHistoryActivity.class));
    }
}
