/*
 * Shows a calendar of training schedules and, below it, the schedule cards for the chosen day.
 * initData requests the calendar data, and showContent parses the JSON object keyed by yyyy-MM-dd
 * date strings into scheduleMap and tipsMap, marks those days on the calendar and renders today's
 * entry. When a day is picked, the intercept listener reads the schedule list attached to that
 * day's scheme and hands it to updateContainer. updateContainer rebuilds the container with one
 * card per schedule, or with a centred text explaining why nothing is shown. Until a response
 * arrives, isLoadSuccess is false and only a loading placeholder is shown.
 */
package com.rennorel.android.biz.plan;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.adapter.CourseListAdapter;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.core.AlertManager;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TodayPlanActivity extends BaseActivity {

    private static final String TAG = TodayPlanActivity.class.getSimpleName();
    private CalendarView calendarView;

    /**
     * Date string (yyyy-MM-dd) to that day's schedules; null until the first response is parsed.
     */
    private Map<String, List<ScheduleModel>> scheduleMap;
    /**
     * Same keys as scheduleMap; holds an empty string when the day's JSON has no "tips" field.
     */
    private Map<String, String> tipsMap;
    /**
     * Gate for updateContainer: while false it shows only the loading text.
     */
    private boolean isLoadSuccess;
    /**
     * Server text shown for dates that have no entry at all in scheduleMap.
     */
    private String noScheduleTip;

    private LinearLayout vContainer;
    /**
     * After sorting, the earliest date key not before today; stays null when every key is in the
     * past.
     */
    private String latestDate;

    @Override
    public int getRootLayout() {
        return R.layout.activity_today_plan;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        titleBarView.setCenterText("今日计划");
        calendarView = findViewById(R.id.calendarView);
        vContainer = findViewById(R.id.ll_today_plan_container);
        final TextView tvDate = findViewById(R.id.tv_calendar_date);
        // The format puts the month before the year, and onMonthChange repeats the same layout.
        tvDate.setText(String.format(Locale.getDefault(), "%d月 %d",
                calendarView.getCurMonth(),
                calendarView.getCurYear()));

        calendarView.setSelectSingleMode();
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {                                                                  // 月份改变监听
                LogHelper.i(TAG, "onMonthChange year:" + year + " month:" + month);
                tvDate.setText(String.format(Locale.getDefault(), "%d月 %d",
                        month, year));
            }
        });
        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Formatted with the same pattern as the scheduleMap keys, so updateContainer can
                // look this date up in scheduleMap and tipsMap.
                String date = DateHelper.getStringDateByTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
                LogHelper.i(TAG, "onCalendarIntercept calendar " + date);
                List<Calendar.Scheme> calendarList = calendar.getSchemes();
                // Each missing level (no schemes, null first scheme, no schedule list) falls back
                // to a null list, which makes updateContainer show a tip text instead of cards.
                if (ObjectHelper.isIllegal(calendarList)) {
                    updateContainer(null, true, date);
                    return false;
                }

                Calendar.Scheme scheme = calendarList.get(0);
                if (ObjectHelper.isIllegal(scheme)) {
                    updateContainer(null, true, date);
                    return false;
                }

                // Unchecked cast: the scheme's object is expected to be a List<ScheduleModel>.
                List<ScheduleModel> scheduleModels = (List<ScheduleModel>) scheme.getObj();
                if (ObjectHelper.isIllegal(scheduleModels)) {
                    updateContainer(null, true, date);
                    return false;
                }

                // Days whose timestamp is later than the current moment are flagged as future;
                // every branch returns false, so the selection itself is never blocked.
                if (java.util.Calendar.getInstance().getTimeInMillis() < calendar.getTimeInMillis()) {
                    updateContainer(scheduleModels, true, date);
                } else {
                    updateContainer(scheduleModels, false, date);
                }
                return false;

            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
                LogHelper.i(TAG, "onCalendarInterceptClick");
            }
        });

    }


    @Override
    public void initData() {
        super.initData();
        BizRequest.getInstance().fetchCalendar(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<JsonElement>>() {
            @Override
            public void onResponse(BaseModel<JsonElement> model) {
                try {
                    // Set before parsing, so that even if showContent throws, later day selections
                    // pass the loading check.
                    isLoadSuccess = true;
                    showContent(model);
                } catch (Exception e) {
                    // Parsing errors, such as a missing field or a wrong JSON type, surface as an
                    // alert carrying the exception message.
                    AlertManager.show(TodayPlanActivity.this, "fetchCalendar onResponse " + e.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    public void showContent(BaseModel<JsonElement> models) {
        if (models == null) {
            return;
        }
        // The payload must be a JSON object; any other element makes this cast throw, which the
        // caller reports in an alert.
        JsonObject data = (JsonObject) models.data;
        noScheduleTip = data.get("noScheduleTip").getAsString();
        // Removed so that every remaining key is a date whose value holds a "schedules" array.
        data.remove("noScheduleTip");
        scheduleMap = new HashMap<>();
        tipsMap = new HashMap<>();
        for (String key : data.keySet()) {
            JsonObject jsonObject = data.get(key).getAsJsonObject();
            JsonArray jsonArray = jsonObject.get("schedules").getAsJsonArray();
            List<ScheduleModel> list = new ArrayList<>();
            for (JsonElement jsonElement : jsonArray) {
                ScheduleModel scheduleModel = GsonManager.fromJson(jsonElement.toString(), ScheduleModel.class);
                list.add(scheduleModel);
            }
            scheduleMap.put(key, list);
            // A missing "tips" field is stored as "", so a day with an empty schedule list can
            // show an empty text rather than the fixed rest-day text.
            if (jsonObject.has("tips")) {
                tipsMap.put(key, jsonObject.get("tips").getAsString());
            } else {
                tipsMap.put(key, "");
            }
        }
        // Leaves the calendar unmarked when the parsed map fails the isIllegal check.
        if (ObjectHelper.isIllegal(scheduleMap)) {
            return;
        }
        long today = DateHelper.getCurrentDay();
        List<String> dateList = new ArrayList<>();
        Map<String, Calendar> schemeDates = new HashMap<>();
        for (Map.Entry<String, List<ScheduleModel>> stringListEntry : scheduleMap.entrySet()) {
            String key = stringListEntry.getKey();
            // Only dates on or after today are candidates for latestDate, but every date, past
            // ones included, still gets a calendar mark.
            if (DateHelper.stringDateToTimestamp(key, "yyyy-MM-dd") >= today) {
                dateList.add(key);
            }
            // The map is keyed by the scheme calendar's string form, which is what setSchemeDate
            // receives.
            schemeDates.put(CalendarViewManager.getSchemeCalendar(key, stringListEntry.getValue()).toString(),
                    CalendarViewManager.getSchemeCalendar(key, stringListEntry.getValue()));
        }

        // Ascending by parsed timestamp, so index 0 is the nearest upcoming date.
        Collections.sort(dateList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                long time1 = DateHelper.stringDateToTimestamp(o1, "yyyy-MM-dd");
                long time2 = DateHelper.stringDateToTimestamp(o2, "yyyy-MM-dd");
                if (time1 > time2) {
                    return 1;
                } else if (time1 < time2) {
                    return -1;
                } else {
                    return 0;
                }
            }

        });

        if (dateList.size() > 0) {
            latestDate = dateList.get(0);
        }

        calendarView.setSchemeDate(schemeDates);
        final String date = DateHelper.getStringDateByTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        // Renders today as not future; if today has no key, the null list leads to noScheduleTip.
        updateContainer((scheduleMap.containsKey(date) ? scheduleMap.get(date) : null), false, date);
    }

    private void updateContainer(List<ScheduleModel> scheduleModels, boolean isFuture, String date) {
        // Cleared first so that picking another day replaces the cards instead of appending to
        // them.
        vContainer.removeAllViews();
        if (!isLoadSuccess) {
            TextView textView = new TextView(this);
            textView.setText("获取训练计划中……");
            addEmpty(textView);
            return;
        }
        // Empty case: a date present in scheduleMap with no usable schedules shows its tip, and
        // the fixed rest-day text appears only when tipsMap lacks the key; an absent date shows
        // noScheduleTip.
        if (ObjectHelper.isIllegal(scheduleModels)) {
            TextView textView = new TextView(this);
            boolean contains = ((scheduleMap != null) && scheduleMap.containsKey(date));
            if (contains) {
                if ((tipsMap != null) && tipsMap.containsKey(date)) {
                    textView.setText(tipsMap.get(date));
                } else {
                    textView.setText(String.format("今日休息，无训练计划"));
                }
            } else {
                textView.setText(noScheduleTip);
            }
            addEmpty(textView);
        } else {
            for (ScheduleModel scheduleModel : scheduleModels) {
                // Entries that fail the isIllegal check are skipped rather than drawn as empty
                // cards.
                if (ObjectHelper.isIllegal(scheduleModel)) {
                    continue;
                }
                View view = LayoutInflater.from(this).inflate(R.layout.item_today_plan_container, null);
                TextView title = view.findViewById(R.id.tv_today_plan_container_item);
                RecyclerView list = view.findViewById(R.id.rv_today_plan_container_item);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                list.setLayoutManager(manager);
                // The inner list does not scroll on its own, so scrolling is left to the enclosing
                // layout.
                list.setNestedScrollingEnabled(false);
                title.setText(scheduleModel.scheduleName);
                // Requires course to be non-null for every schedule reaching this point.
                LogHelper.i(TAG, "course list size:" + scheduleModel.course.size());
                CourseListAdapter adapter = new CourseListAdapter(this, scheduleModel.course, scheduleModel.scheduleId, scheduleModel.startDate);
                list.setAdapter(adapter);
                vContainer.addView(view);
            }
        }
    }

    /**
     * Empty-state text is centred horizontally and pushed 200dp down from the top of the
     * container.
     */
    private void addEmpty(TextView textView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(0, DisplayUtils.dp2px(TodayPlanActivity.this, 200.0F), 0, 0);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        vContainer.addView(textView);
    }
}
