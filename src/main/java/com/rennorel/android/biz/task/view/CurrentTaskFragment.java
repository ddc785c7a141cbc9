/*
 * Drives the current-task screen: it loads a calendar payload, marks scheduled dates on a month
 * calendar, and shows the selected day's training schedules, a novice course card, an empty state,
 * a WeChat guide and an unlock prompt. fetchCalendar feeds showContent, which strips the metadata
 * keys from the payload, sets hasSchedule, expired, noviceCourse and leadModel, and hands the
 * remaining date entries to showCalendar. Selecting a day records nowday and calls fetchData,
 * whose response reaches updateContainer only if that day is still the selected one;
 * updateContainer then builds one row per schedule. The unlock tip slides in and out through two
 * lazily built animator sets that cancel each other, and a shared-preference flag keeps it hidden
 * once dismissed. Login and payment events and onResume each trigger a fresh calendar load.
 */
package com.rennorel.android.biz.task.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.LeadModel;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.adapter.CourseListAdapter;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.biz.course.view.cardview.CardView;
import com.rennorel.android.biz.growth.activity.ExclusiveTeacherActivity;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.biz.plan.CalendarViewManager;
import com.rennorel.android.biz.plan.model.ScheduleListModel;
import com.rennorel.android.biz.plan.model.ScheduleModel;
import com.rennorel.android.biz.plan.model.TodayScheduleModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.AlertManager;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.collection.GrowingIO;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CurrentTaskFragment extends BaseFragment {
    private static final String TAG = CurrentTaskFragment.class.getSimpleName();
    /**
     * Month labels indexed directly by month number 1 to 12, so index 0 is never used for a month;
     * onMonthChange and showCalendar index it with the calendar's month values.
     */
    private static final String[] nums = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    private CalendarView calendarView;
    private TextView tvDate;
    /**
     * Last selected day; initView seeds year, month and day with the calendar's current date, and
     * onResume scrolls back to them.
     */
    private int year;
    private int month;
    private int day;
    private LinearLayout vContainer;
    private View vEmpty;
    private View vPadding;
    private View shadow;
    private LinearLayout llTop;
    private RelativeLayout rvCalendarArea;
    private TextView tvTips;
    private TextView tvWechatTip;
    private RelativeLayout rvUnLockTip;
    private RelativeLayout rlGuideWeChat;
    private TextView tvUnLockDay;
    private TextView tvUnLockCurrentDay;
    private TextView tvUnLockPopup;
    private LinearLayout llItem;
    private View vPadding2;
    private RelativeLayout rvCourseUnLock;
    private TextView tvGoCurriculaVariable;
    private MainActivity mainActivity;
    /**
     * Today's date as yyyy-MM-dd; showContent sets it only when hasSchedule is true, and
     * updateContainer compares it with nowday to decide whether the novice card belongs on the
     * selected day.
     */
    private String today;
    /**
     * Currently selected date as yyyy-MM-dd; fetchData drops any response whose date no longer
     * equals this value, so a slow reply for an earlier tap cannot overwrite the newer day.
     */
    private String nowday;
    /**
     * Read in the exit animation's end callback: true means the unlock screen opens once the tip
     * has slid away, false means the tip just hides.
     */
    private boolean isToUnLock;
    private LeadModel leadModel;
    /**
     * Set from the payload's "expired" flag; on an empty day it decides whether the button that
     * leads to course selection is shown.
     */
    private boolean expired;
    private boolean hasSchedule;
    /**
     * Date timestamp for which the locked-day analytics events were last sent, so handleGIO
     * reports each locked day once in a row rather than on every refetch of the same date.
     */
    private long lastPostGIODate;
    /**
     * Raw novice course JSON from the latest payload, or null; both the schedule and no-schedule
     * layouts depend on whether it is present.
     */
    private JsonObject noviceCourse;
    private ImageView ivCurrentTaskImage;
    /**
     * Both animator sets are built on first use and then reused; each start cancels the other so
     * the tip never runs its show and exit animations at once.
     */
    private AnimatorSet exitAnimatorSet;
    private AnimatorSet showAnimatorSet;

    @Override
    public int getRootLayout() {
        return R.layout.fragment_current_task;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so events are delivered
        // for the fragment's whole lifetime, not only while it is resumed.
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        rvUnLockTip = view.findViewById(R.id.rl_guide_unlock);
        tvUnLockDay = view.findViewById(R.id.tv_unLock_day);
        tvUnLockCurrentDay = view.findViewById(R.id.tv_unLock_current_day);
        tvUnLockPopup = view.findViewById(R.id.tv_unLock_pop_up);
        ImageView ivClose = view.findViewById(R.id.iv_exit);
        vEmpty = view.findViewById(R.id.v_current_task_empty);
        tvTips = view.findViewById(R.id.tv_current_task_tips);
        tvWechatTip = view.findViewById(R.id.tv_wechat_tip);
        new GridLayoutManager(getContext(), 2);
        rlGuideWeChat = view.findViewById(R.id.rl_guide_weChat);
        // Tapping the WeChat guide opens the exclusive teacher screen with the WeChat-guide
        // origin.
        rlGuideWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExclusiveTeacherActivity.start(getActivity(), ExclusiveTeacherActivity.FROM_WECHAT_GUIDE);
            }
        });
        calendarView = view.findViewById(R.id.calendarView);
        vContainer = view.findViewById(R.id.ll_today_plan_container);
        tvDate = view.findViewById(R.id.tv_calendar_date);
        rvCalendarArea = view.findViewById(R.id.rv_calendar_area);
        llTop = view.findViewById(R.id.ll_top);
        llItem = view.findViewById(R.id.ll_item);
        vPadding = view.findViewById(R.id.v_padding);
        vPadding2 = view.findViewById(R.id.v_padding2);
        tvGoCurriculaVariable = view.findViewById(R.id.tv_go_curricula_variable);
        rvCourseUnLock = view.findViewById(R.id.course_unlock_dialog);
        TextView tvConfirm = view.findViewById(R.id.tv_ystc_alert_confirm);
        // The confirm button opens the course unlock screen directly, without the tip animation.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseUnLockActivity.start(getContext());
            }
        });

        tvGoCurriculaVariable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an event rather than navigating itself, so whichever component subscribes
                // to GoChooseCourse handles the switch.
                EventBusManager.post(new EventBusEvents.GoChooseCourse());
            }
        });
        // Kept for alterTopAreaBackgroundColor, which calls it to recolour the status bar; the
        // cast requires this fragment to be hosted by MainActivity.
        mainActivity = ((MainActivity) getActivity());
        shadow = view.findViewById(R.id.iv_title_bar_shadow);
        day = calendarView.getCurDay();
        month = calendarView.getCurMonth();
        year = calendarView.getCurYear();
        // Tapping the tip or its close icon both store the "unlock_is_show" flag, which stops
        // showUnLockTip from showing the tip again; only a tap on the tip itself sets isToUnLock,
        // so the unlock screen opens after the exit animation.
        rvUnLockTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标志位置为true
                SPManager.getInstance().putBoolean(getContext(), "unlock_is_show", true);
                isToUnLock = true;
                unLockExitAnimator();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标志位置为true
                SPManager.getInstance().putBoolean(getContext(), "unlock_is_show", true);
                isToUnLock = false;
                unLockExitAnimator();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Entry point for the calendar payload. Metadata keys are read and then removed from the
     * JsonObject so that only per-date entries remain for showCalendar, which treats every
     * leftover key as a date whose value must be a JSON object.
     */
    public void showContent(BaseModel<JsonElement> baseModel) {
        LogHelper.i("calendarLog", "showContent");
        if (ObjectHelper.isIllegal(baseModel) || ObjectHelper.isIllegal(baseModel.data) || baseModel.data.isJsonNull()) {
            return;
        }
        JsonObject data = (JsonObject) baseModel.data;
        if (data == null) {
            return;
        }
        // The top-area colour is refreshed right away so it matches hasSchedule before any layout
        // is chosen.
        hasSchedule = GsonManager.getAsBoolean(data, "hasSchedule");
        data.remove("hasSchedule");
        alterTopAreaBackgroundColor();

        expired = GsonManager.getAsBoolean(data, "expired");
        data.remove("expired");

        noviceCourse = GsonManager.getAsJsonObject(data, "noviceCourse");
        if (noviceCourse != null) {
            LogHelper.i(TAG, "noviceCourse:不为null");
            data.remove("noviceCourse");

        }
        if (noviceCourse == null) {
            LogHelper.i(TAG, "noviceCourse:为null");
        }


        // leadModel is reset to null when "lead" is absent, so a guide from an earlier payload is
        // not kept.
        JsonObject leadJson = GsonManager.getAsJsonObject(data, "lead");
        if (leadJson != null) {
            data.remove("lead");
            leadModel = GsonManager.fromJson(leadJson.toString(), LeadModel.class);
        } else {
            leadModel = null;
        }
        String noScheduleTip = GsonManager.getAsString(data, "noScheduleTip");
        if (noScheduleTip != null) {
            data.remove("noScheduleTip");
        }
        JsonObject noScheduleImage = GsonManager.getAsJsonObject(data, "noScheduleImage");
        if (noScheduleImage != null) {
            data.remove("noScheduleImage");
        }
        // With schedules, the calendar is shown and today and nowday are both reset to today's
        // date; later day taps change only nowday.
        if (hasSchedule) {
            rvCalendarArea.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            showCalendar(data);
            if (noviceCourse != null) {
                showNoviceCourse(GsonManager.fromJson(noviceCourse.toString(), CourseModel.class));
            }
            today = DateHelper.getStringDateByTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
            nowday = today;
        } else {
            rvCalendarArea.setVisibility(View.GONE);
            vContainer.setVisibility(View.GONE);
            if (noviceCourse == null) {
                llItem.setVisibility(View.GONE);
                vEmpty.setVisibility(View.VISIBLE);
                vPadding.setVisibility(View.VISIBLE);
                if (noScheduleTip != null) {
                    tvTips.setText(noScheduleTip);
                }
                if (noScheduleImage != null) {
                    ImageModel imageModel = GsonManager.fromJson(noScheduleImage.toString(), ImageModel.class);
                    CommonFactory.buildImageUrl(imageModel);

                }
            } else {
                llItem.setVisibility(View.VISIBLE);
                vPadding2.setVisibility(View.GONE);
                vEmpty.setVisibility(View.GONE);
                vPadding.setVisibility(View.GONE);
                showNoviceCourse(GsonManager.fromJson(noviceCourse.toString(), CourseModel.class));
            }

        }
        // Runs last so the WeChat guide reflects the leadModel just parsed.
        showLeadWeChat();
    }

    /**
     * Loads one day's schedules; the date string is turned into a timestamp and sent as
     * "currentDate" with the common request fields. Failures are ignored, so the previous day's
     * rows stay on screen.
     */
    private void fetchData(final String date) {
        final long currentDate = DateHelper.stringDateToTimestamp(date, "yyyy-MM-dd");
        LogHelper.i(TAG, " currentDate: " + currentDate + "String date:" + date);

        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        map.put("currentDate", currentDate + "");
        BizRequest.getInstance().fetchScheduleDay(map, new RequestListener<BaseModel<TodayScheduleModel>>() {
            @Override
            public void onResponse(BaseModel<TodayScheduleModel> baseModel) {
                LogHelper.i(TAG, " nowday: " + nowday + "String date:" + date);
                if (!ObjectHelper.isIllegal(baseModel)) {
                    // Only the response for the still-selected date updates the layout; analytics
                    // below are handled for every valid response, even a stale one.
                    if (date.equals(nowday)) {
                        LogHelper.i(TAG, " nowday: " + nowday + "String date:" + date + "yes");
                        updateContainer(baseModel.data);
                    }
                    handleGIO(currentDate, baseModel.data);
                }
            }

            @Override
            public void onFailure(Throwable ex) {

            }
        });
    }

    /**
     * Rebuilds the day area from one day's schedule data. showLeadWeChat runs first and
     * showUnLockTip after it, so a visible unlock tip can hide the WeChat guide again. The
     * container is cleared before rows are added, so repeated calls do not stack rows.
     */
    private void updateContainer(TodayScheduleModel data) {
        showLeadWeChat();
        if (data == null) {
            return;
        }
        showUnLockTip(SPManager.getInstance().getBoolean(BizApplication.getInstance(), "unlock_is_show", false), data);
        // A pay-locked day shows the course unlock overlay whose confirm button opens
        // CourseUnLockActivity.
        if (data.payLock) {
            rvCourseUnLock.setVisibility(View.VISIBLE);

        } else {
            rvCourseUnLock.setVisibility(View.GONE);

        }
        vContainer.removeAllViews();
        // The novice card shows only while the selected day is today; on other days it and its
        // padding are hidden.
        if (noviceCourse != null) {
            if (today.equals(nowday)) {
                llItem.setVisibility(View.VISIBLE);
                vPadding2.setVisibility(View.VISIBLE);
            } else {
                llItem.setVisibility(View.GONE);
                vPadding2.setVisibility(View.GONE);
            }
        } else {
            llItem.setVisibility(View.GONE);
            vPadding2.setVisibility(View.GONE);

        }
        // Empty day: when today is selected and the novice card is present, the card stands in for
        // the empty view; otherwise the empty view shows, along with the course-selection button
        // if the plan has expired.
        if (data.scheduleList == null || data.scheduleList.size() == 0) {
            LogHelper.i(TAG, "当日无计划");
            vContainer.setVisibility(View.GONE);
            if (today.equals(nowday) && noviceCourse != null) {
                vEmpty.setVisibility(View.GONE);
            } else {
                vEmpty.setVisibility(View.VISIBLE);
                if (expired) {
                    //过期显示
                    tvGoCurriculaVariable.setVisibility(View.VISIBLE);
                } else {
                    tvGoCurriculaVariable.setVisibility(View.GONE);
                }
                if (data.noScheduleTip != null) {
                    tvTips.setText(data.noScheduleTip);
                }
                ImageModel imageModel = data.noScheduleImage;
            }
        } else {
            LogHelper.i(TAG, "当日有计划");
            showCurrentDaySchedule(data);
        }
    }


    /**
     * Sends one analytics event per schedule for a pay-locked day, carrying its start date, the
     * novice status as finished or not, the coach name and the schedule name. Skips unlocked days
     * and the date already reported. Any exception in the loop is caught and printed, and then
     * lastPostGIODate is not updated, so the date can be reported again on a later call.
     */
    private void handleGIO(long date, TodayScheduleModel data) {
        LogHelper.i(TAG, "handleGIO todayScheduleModel " + data);
        try {
            if (!data.payLock) {
                return;
            }

            if (date == lastPostGIODate) {
                return;
            }

            for (ScheduleListModel model : data.scheduleList) {
                GrowingIO growingIO = GrowingIO.getInstance();
                JSONObject jsonObject = new JSONObject();
                String startDate = DateHelper.getStringDateByTimestamp(model.schedule.startDate, "yyyy-MM-dd");
                jsonObject.put("startDate", startDate);
                String isFinished = LoginController.isNovice() ? "未完成" : "完成";
                jsonObject.put("isFinished", isFinished);
                String coachName = LoginController.getVipCoachName();
                jsonObject.put("coachName", coachName);
                jsonObject.put("scheduleName", model.schedule.scheduleName);
                growingIO.track("client_calendar_day_locked_sw", jsonObject);
            }
            lastPostGIODate = date;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row per schedule into vContainer, which updateContainer has already cleared. A
     * null entry or one without a schedule ends the loop, so rows after it are not added.
     */
    private void showCurrentDaySchedule(TodayScheduleModel data) {
        vEmpty.setVisibility(View.GONE);
        vContainer.setVisibility(View.VISIBLE);

        if (getActivity() == null) {
            return;
        }
        for (ScheduleListModel scheduleListModel : data.scheduleList) {
            if (scheduleListModel == null) {
                LogHelper.i(TAG, "scheduleListModel为null");
                return;
            }
            if (scheduleListModel.schedule == null) {
                LogHelper.i(TAG, "scheduleListModel.scheduleModel为null");
                return;
            }
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_today_plan_container, null);
            TextView tvName = v.findViewById(R.id.tv_today_plan_container_item);
            RelativeLayout rlEmpty = v.findViewById(R.id.rv_abnormal_area);
            TextView tvImage = v.findViewById(R.id.tv_abnormal_text);
            ImageView abnormalImage = v.findViewById(R.id.iv_abnormal_image);
            RecyclerView recyclerView = v.findViewById(R.id.rv_today_plan_container_item);
            RelativeLayout rlMessage = v.findViewById(R.id.rv_schedule_message);
            TextView tvCount = v.findViewById(R.id.tv_train_progress);
            TextView minutes = v.findViewById(R.id.tv_add_up_min);
            TextView kcal = v.findViewById(R.id.tv_add_up_kcal);
            ViewHelper.setTextFontType(tvCount);
            ViewHelper.setTextFontType(minutes);
            ViewHelper.setTextFontType(kcal);
            rlMessage.setVisibility(View.VISIBLE);




            // Progress text is finished over total, for example 3 finished of 5 courses gives
            // "3/5".
            ScheduleModel scheduleModel = scheduleListModel.schedule;
            tvName.setText(scheduleListModel.schedule.scheduleName);
            tvCount.setText(scheduleModel.finishCourseCount + "/" + scheduleModel.courseCount);
            if(scheduleModel.totalTrainingTime == 0){
                minutes.setText("0");
            }else {
                // Worked example: 125 seconds gives minute 2 and 5 leftover seconds, 5*10/60 is
                // about 0.83, rounded up to 1, shown as "2.1"; 119 seconds gives 1 minute and
                // 59*10/60 about 9.83, held at 9, shown as "1.9"; 120 seconds shows "2.0".
                int s = (int) scheduleModel.totalTrainingTime;
                int minute = s/60;

                // tenths of a minute, rounded up and capped at 9
                float second = s%60*10/60f;
                if(second >= 9){
                    second = 9;
                }else{
                    second = (float)Math.ceil(second);
                }

                minutes.setText(minute+"."+ (int)second);
            }


            // Calories are shown rounded to the nearest whole number, for example 12.5 shows as
            // 13.
            kcal.setText(String.valueOf(Math.round(scheduleModel.totalCaloriesConsumed)));
            LogHelper.i(TAG,"time"+scheduleModel.totalTrainingTime);



            // A schedule with no courses shows the fallback area with the row's tip text instead
            // of the course list.
            if (scheduleListModel.schedule.course == null || scheduleListModel.schedule.course.size() == 0) {
                rlEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tvImage.setText(scheduleListModel.tip);
                ImageModel imageModel = scheduleListModel.bkgImage;
                CommonFactory.buildImageUrl(imageModel);
            } else {
                rlEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Each row gets its own vertical list with nested scrolling off, so the list does
                // not scroll by itself inside the page; the adapter also receives the schedule id
                // and start date.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setNestedScrollingEnabled(false);
                CourseListAdapter adapter = new CourseListAdapter(getContext(), scheduleListModel.schedule.course,
                        scheduleListModel.schedule.scheduleId, scheduleListModel.schedule.startDate);
                recyclerView.setAdapter(adapter);
            }
            vContainer.addView(v);
        }
    }


    /**
     * Sets up the month header, single-select mode and the day-selection hook, then marks every
     * date entry left in the payload on the calendar.
     */
    public void showCalendar(JsonObject data) {
        tvDate.setText(nums[calendarView.getCurMonth()] + "月");
        calendarView.setSelectSingleMode();
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The condition holds only when the shown year equals the current year; then just
                // the month is shown, otherwise the year is added in front of it.
                if (calendarView.getCurYear() >= year && calendarView.getCurYear() <= year) {
                    tvDate.setText(nums[month] + "月");
                } else {
                    tvDate.setText(year + "年" + nums[month] + "月");
                }
            }
        });
        // The intercept hook is used as a selection hook: it records the tapped date in nowday,
        // starts fetchData and stores day, month and year, then returns false so the calendar
        // still selects the day. onPause removes this listener, and it is set again when a later
        // payload reaches showCalendar.
        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                LogHelper.i("calendarLog", "onCalendarIntercept " + calendar.getDay());
                String date = DateHelper.getStringDateByTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
                nowday = date;
                fetchData(date);
                day = calendar.getDay();
                month = calendar.getMonth();
                year = calendar.getYear();
                return false;
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
                LogHelper.i("calendarLog", "onCalendarInterceptClick " + calendar.getDay());
            }
        });
        // Every remaining key is read as a JSON object; this relies on showContent having removed
        // the non-object metadata keys first.
        Map<String, JsonObject> map = new HashMap<>();
        for (String key : data.keySet()) {
            map.put(key, data.get(key).getAsJsonObject());
        }
        if (ObjectHelper.isIllegal(map)) {
            return;
        }
        Map<String, Calendar> calendar = new HashMap<>();
        Set<Map.Entry<String, JsonObject>> entrys = map.entrySet();
        for (Map.Entry<String, JsonObject> entry : entrys) {
            String ts = entry.getKey();
            // The scheme map is keyed by the Calendar's string form, with the Calendar built from
            // the date key and its JSON as the value.
            calendar.put(CalendarViewManager.getSchemeCalendar(ts, entry.getValue()).toString(), CalendarViewManager.getSchemeCalendar(ts, entry.getValue()));
        }
        calendarView.setSchemeDate(calendar);
    }

    // 显示或隐藏微信引导
    private void showLeadWeChat() {
        if (leadModel != null && !TextUtils.isEmpty(leadModel.leadContent)) {
            rlGuideWeChat.setVisibility(View.VISIBLE);
            tvWechatTip.setText(leadModel.leadContent);
        } else {
            rlGuideWeChat.setVisibility(View.GONE);
        }
    }

    //显示解锁提示
    private void showUnLockTip(boolean unLockPopup, TodayScheduleModel data) {

        // The tip shows only when the stored dismissal flag is false and the server sent popup
        // text; the text is shown as the current day count over the total, for example "3" and
        // "/7". In every other case a visible tip is animated out with isToUnLock false, so no
        // screen opens.
        if (!unLockPopup) {
            LogHelper.i("unLockPopup", data.unLockPopup + data.unLockDay);
            if (!TextUtils.isEmpty(data.unLockPopup)) {
                tvUnLockDay.setText("/" + data.unLockDay);
                tvUnLockCurrentDay.setText(String.valueOf(data.unLockCurrentDay));
                tvUnLockPopup.setText(data.unLockPopup);
                rlGuideWeChat.setVisibility(View.GONE);
                unLockShowAnimator();
            } else {
                if (rvUnLockTip.getVisibility() == View.VISIBLE) {
                    isToUnLock = false;
                    unLockExitAnimator();
                }
            }
        } else {
            if (rvUnLockTip.getVisibility() == View.VISIBLE) {
                isToUnLock = false;
                unLockExitAnimator();
            }
        }

    }

    /**
     * Replaces llItem's content with a single entrance card for the novice course; nothing changes
     * if the course, its image URL or the host activity is missing. Tapping the card starts the
     * course through CourseService.
     */
    private void showNoviceCourse(final CourseModel courseModel) {
        if (courseModel == null || getActivity() == null) {
            return;
        }
        if (courseModel.image == null || TextUtils.isEmpty(courseModel.image.url)) {
            return;
        }
        llItem.removeAllViews();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_permentrance, null);
        CardView cardView = v.findViewById(R.id.cardview_permEntrance);
        ImageView ivPermEntrance = v.findViewById(R.id.iv_permEntrance);
        ImageManager.load(this, CommonFactory.buildImageUrl(courseModel.image), ivPermEntrance);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        v.setLayoutParams(params);
        llItem.addView(v);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseService.getInstance().startCourseWithModel(courseModel);
            }
        });
    }


    /**
     * Delivered on the main thread, so the calendar reload can run straight from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoginSuccessEvent event) {
        fetchCalendar();
    }

    /**
     * Uses the default delivery thread, which is the poster's thread; the handler updates views
     * and shows dialogs, so it relies on the event being posted from the main thread.
     */
    @Subscribe
    public void onEvent(EventBusEvents.PaySuccessEvent event) {
        fetchCalendar();
        // hasSchedule is set before the reload's reply arrives so the top area turns white at
        // once; showContent overwrites it when the payload comes back.
        hasSchedule = true;
        alterTopAreaBackgroundColor();
        LogHelper.i("hasScheduleLog", "hasSchedule:" + hasSchedule);
        AfterApplyDialogFragment f = new AfterApplyDialogFragment();
        // A popup model marked dispatched gives a dialog with the server's title and text, an
        // undispatched one gives the add-WeChat dialog, and no model gives a default message that
        // names event.coachName.
        if (event.enrollPopupModel != null) {
            if (event.enrollPopupModel.dispatched) {
                f.title = event.enrollPopupModel.enrollPopupTitle;
                f.tip = event.enrollPopupModel.enrollPopupContent;
                f.show(getChildFragmentManager(), AfterApplyDialogFragment.class.getSimpleName());
            } else {
                AddWechatDialogFragment fragment = new AddWechatDialogFragment();
                fragment.enrollPopupModel = event.enrollPopupModel;
                fragment.show(getChildFragmentManager(), AddWechatDialogFragment.class.getSimpleName());
            }
        } else {
            f.title = String.format("恭喜您已成功报名了\n%s教练的课程", event.coachName);
            f.tip = "请留意您的微信，24小时内会有助教联系您～";
            f.show(getChildFragmentManager(), AfterApplyDialogFragment.class.getSimpleName());
        }
        LogHelper.i("hasScheduleLog", "hasSchedule:" + hasSchedule);
    }

    /**
     * Reloads the whole calendar payload; any exception while rendering the response is shown in
     * an alert with its message instead of being thrown, and request failures are ignored.
     */
    private void fetchCalendar() {
        BizRequest.getInstance().fetchCalendar(BizCommonFieldMap.buildCommonFieldMap(),
                new RequestListener<BaseModel<JsonElement>>() {
                    @Override
                    public void onResponse(BaseModel<JsonElement> baseModel) {
                        try {
                            showContent(baseModel);
                        } catch (Exception e) {
                            AlertManager.show(getContext(), "fetchCalendar onResponse " + e.getMessage(), null);
                        }

                    }

                    @Override
                    public void onFailure(Throwable ex) {

                    }
                });
    }

    /**
     * Status bar and top strip are white when schedules exist and light gray otherwise.
     */
    private void alterTopAreaBackgroundColor() {
        if (hasSchedule) {
            LogHelper.i("hasScheduleLog", "hasSchedule:" + hasSchedule);
            mainActivity.hideStatusBarMode(false, getResources().getColor(R.color.white));
            llTop.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            mainActivity.hideStatusBarMode(false, getResources().getColor(R.color.gray_f7f7f7));
            llTop.setBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs on every resume, and the calendar scrolls back to the stored year, month
        // and day, which start as the current date and change with each day tap.
        fetchCalendar();
        calendarView.scrollToCalendar(year, month, day);
    }

    /**
     * Slides the tip 10dp down while fading it out over 100ms, then sets it GONE and opens the
     * unlock screen if isToUnLock is set. A running show animation is cancelled first; the exit is
     * not restarted while already running and starts only when the tip is visible.
     */
    private void unLockExitAnimator() {
        LogHelper.i("isToUnLock", "" + isToUnLock);
        if (exitAnimatorSet == null) {
            exitAnimatorSet = new AnimatorSet();
            ObjectAnimator exitAnimator1 = ObjectAnimator.ofFloat(rvUnLockTip, "translationY", 0, DisplayUtils.dp2px(getActivity(), 10));
            ObjectAnimator exitAlphaAnimator2 = ObjectAnimator.ofFloat(rvUnLockTip, "Alpha", 1f, 0f);
            exitAnimatorSet.setDuration(100);
            exitAnimatorSet.play(exitAnimator1).with(exitAlphaAnimator2);
            exitAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {


                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Because cancelling the set also reports an end, isToUnLock is read here on
                    // both paths.
                    rvUnLockTip.setVisibility(View.GONE);
                    LogHelper.i("isToUnLock", "" + isToUnLock);
                    if (isToUnLock) {
                        CourseUnLockActivity.start(getContext());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    rvUnLockTip.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (showAnimatorSet != null) {
            if (showAnimatorSet.isRunning()) {
                showAnimatorSet.cancel();
            }
        }

        if (exitAnimatorSet.isRunning()) {
            return;
        }

        if (rvUnLockTip.getVisibility() == View.VISIBLE) {
            exitAnimatorSet.start();
        }
    }

    /**
     * Moves the tip from 20dp below to 20dp above and back to rest with an overshoot while fading
     * it in over 500ms; its start callback makes the tip visible.
     */
    private void unLockShowAnimator() {
        if (showAnimatorSet == null) {
            showAnimatorSet = new AnimatorSet();
            ObjectAnimator exitAnimator1 = ObjectAnimator.ofFloat(rvUnLockTip, "translationY", DisplayUtils.dp2px(getActivity(), 20), DisplayUtils.dp2px(getActivity(), -20), 0);
            ObjectAnimator exitAlphaAnimator2 = ObjectAnimator.ofFloat(rvUnLockTip, "Alpha", 0f, 1f);
            showAnimatorSet.setDuration(500);
            showAnimatorSet.play(exitAnimator1).with(exitAlphaAnimator2);
            showAnimatorSet.setInterpolator(new OvershootInterpolator());
            showAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rvUnLockTip.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // Cancelling a running exit sets the tip GONE through its cancel callback, which is what
        // lets the GONE check below start the show animation.
        if (exitAnimatorSet != null) {
            if (exitAnimatorSet.isRunning()) {
                exitAnimatorSet.cancel();
            }
        }

        if (showAnimatorSet.isRunning()) {
            return;
        }
        // Starts only from GONE, so a tip that is already showing is not animated in again.
        if (rvUnLockTip.getVisibility() == View.GONE) {

            showAnimatorSet.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the day-selection hook while paused so calendar changes trigger no fetches;
        // showCalendar attaches it again when a later payload is rendered.
        calendarView.setOnCalendarInterceptListener(null);
    }
}
