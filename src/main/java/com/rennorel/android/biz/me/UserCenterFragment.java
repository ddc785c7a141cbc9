/*
 * Shows the logged-in user's profile and a weekly or monthly training summary with a score line
 * chart and a calorie bar chart. initView binds the views, wires the click handlers, restores the
 * saved week/month choice from ExerciseInfoDataHelper and gives the bar chart axis labels for the
 * current period. onResume fills the profile from LoginController and requests exercise data; each
 * response fills the text fields and charts or falls back to an empty state. mDateRangeInfo,
 * mExerciseInfoType and the isRequsetingExerciseInfo flag are shared by the request, the arrow
 * clicks and the week/month toggle. The fragment is registered with EventBus from onCreate to
 * onDestroy, and a login event refreshes the profile.
 */
package com.rennorel.android.biz.me;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.physical.page.YSTCHomePageActivity;
import com.rennorel.android.biz.course.view.HistogramView;
import com.rennorel.android.biz.course.view.LineChartView;
import com.rennorel.android.biz.growth.activity.ExclusiveTeacherActivity;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.biz.me.model.ExerciseInfo;
import com.rennorel.android.biz.me.utils.ChooseDateUtil;
import com.rennorel.android.biz.me.utils.ExerciseInfoDataHelper;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class UserCenterFragment extends BaseFragment {


    private ImageView ivAvatar;

    private TextView tvName;
    private TextView tvAge;
    private TextView tvHeight;
    private TextView tvWeight;
    private LineChartView lcv;
    private HistogramView hvBar ;

    private ImageView ivFrontCover;
    private RelativeLayout rlTrainInfo;
    private TextView promptMessage;


    // 看免费私教课相关
    private ImageView redDot;

    // 周数据柱状图（卡路里）相关
    private TextView tvChooseWeek;
    private TextView tvChooseMonth;
    private LinearLayout llChangeWeekMonth;
    private ImageView ivChooseDateLeft;
    private ImageView ivChooseDateRight;
    private TextView tvCurDate;

    // 中间显示数据相关
    private TextView tvDataTime;
    private TextView tvDataExerciseCount;
    private TextView tvDataFloaterCount;
    private TextView tvKcal;
    private TextView tvScore;
    private TextView tvBestMotionName;
    private TextView tvFirstMotion;
    private TextView tvSecondMotion;
    private TextView tvThirdMotion;

    /**
     * Null means no period is known: it is cleared on a week/month switch and after the empty
     * state, and arrow clicks do nothing until a successful first response rebuilds it from
     * lastTs.
     */
    private ChooseDateUtil.DateRangeInfo mDateRangeInfo; // 当前选择的时间段
    /**
     * Sent to the server as "dateType", and it selects which ChooseDateUtil step functions the
     * arrows use.
     */
    private int mExerciseInfoType = ChooseDateUtil.TYPE_WEEK; // 1 为按周，2为按月
    /**
     * Set to true before each exercise request and cleared in both callbacks; while it is true,
     * fetchExerciseData and the arrow clicks return at once, so a click during a pending request
     * is dropped, not queued.
     */
    private boolean isRequsetingExerciseInfo = false; // 是否正在请求数据
    private Typeface typeface;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is marked sticky, so a LoginSuccessEvent posted before registration is still
        // delivered once the fragment registers.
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
        ivAvatar = (ImageView) view.findViewById(R.id.iv_user_center_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_user_center_name);
        tvAge = (TextView) view.findViewById(R.id.tv_user_center_age);
        tvHeight = (TextView) view.findViewById(R.id.tv_user_center_height);
        tvWeight = (TextView) view.findViewById(R.id.tv_user_center_weight);
        ivFrontCover = (ImageView) view.findViewById(R.id.iv_user_center_front_cover);

        rlTrainInfo = (RelativeLayout) view.findViewById(R.id.rl_user_center_train_info);
        llChangeWeekMonth = (LinearLayout) view.findViewById(R.id.ll_user_center_change_week_or_month);
        tvChooseWeek = (TextView) view.findViewById(R.id.tv_user_center_switch_week);
        tvChooseMonth = (TextView) view.findViewById(R.id.tv_user_center_switch_month);
        ivChooseDateLeft = (ImageView) view.findViewById(R.id.iv_user_center_change_date_left);
        ivChooseDateRight = (ImageView) view.findViewById(R.id.iv_user_center_change_date_right);
        tvCurDate = (TextView) view.findViewById(R.id.tv_user_center_cur_date);
        hvBar = (HistogramView) view.findViewById(R.id.hv_user_center_bar);
        lcv = (LineChartView) view.findViewById(R.id.lcv_user_center_linechart);
        redDot = (ImageView) view.findViewById(R.id.reddot);

        promptMessage = (TextView) view.findViewById(R.id.tv_user_center_exclusive_teacher_title_prompt_message);

        tvDataTime = (TextView) view.findViewById(R.id.tv_user_center_data_time);
        tvDataExerciseCount = (TextView) view.findViewById(R.id.tv_user_center_data_exercise_count);
        tvDataFloaterCount = (TextView) view.findViewById(R.id.tv_user_center_data_floater_count);
        tvKcal = (TextView) view.findViewById(R.id.tv_user_center_kcal);
        tvScore = (TextView) view.findViewById(R.id.tv_user_center_score);
        tvBestMotionName = (TextView) view.findViewById(R.id.tv_user_center_motion_name);
        tvFirstMotion = (TextView) view.findViewById(R.id.tv_user_center_motion_first);
        tvSecondMotion = (TextView) view.findViewById(R.id.tv_user_center_motion_second);
        tvThirdMotion = (TextView) view.findViewById(R.id.tv_user_center_motion_third);
        if (getActivity() != null) {
            // The font is loaded only while attached to an activity; when getActivity() is null
            // the typeface stays null and the block below leaves every view on its default font.
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "DIN_Alternate_Bold.ttf");
        }
        if(typeface!=null){
            // 设置字体
            tvCurDate.setTypeface(typeface);
            tvAge.setTypeface(typeface);
            tvHeight.setTypeface(typeface);
            tvWeight.setTypeface(typeface);

            tvDataTime.setTypeface(typeface);
            tvDataExerciseCount.setTypeface(typeface);
            tvDataFloaterCount.setTypeface(typeface);
            tvKcal.setTypeface(typeface);
            tvScore.setTypeface(typeface);
        }

        // Uniform auto-size scales the name text to fit its bounds, so a long name shrinks instead
        // of being cut off.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvName,TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        // Every click handler reports the click through VdsAgent first and then opens its target
        // screen.
        ivAvatar.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            UserInfoEditActivity.start(getActivity(),UserInfoEditActivity.class);
        });
        view.findViewById(R.id.iv_user_center_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UserSettingActivity.start(getActivity());
            }
        });
//        私教课点击
        view.findViewById(R.id.v_user_center_exclusive_teacher)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ExclusiveTeacherActivity.start(getActivity(),ExclusiveTeacherActivity.FROM_USER_CENTER);

                    }
                });
        view.findViewById(R.id.rv_ysxs_entrance).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CourseService.getInstance().startWuKong();
            }
        });
        view.findViewById(R.id.rv_ystc_entrance).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                YSTCHomePageActivity.start(getContext(), YSTCHomePageActivity.class);
            }
        });




        rlTrainInfo.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            ExerciseRecordActivity.start(getActivity(),ExerciseRecordActivity.class);
        });

        // The left arrow steps to the previous period (isLast true) and the right arrow steps to
        // the next one.
        ivChooseDateLeft.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            onLastNextDateClick(true);
        });
        ivChooseDateRight.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            onLastNextDateClick(false);
        });

        llChangeWeekMonth.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            onChangeWeekOrMonthClick();
        });


        // Restoring the saved type makes the toggle highlight the same period type as the last
        // session.
        mExerciseInfoType = ExerciseInfoDataHelper.getInstance().getExerciseInfoShowType();
        if (mExerciseInfoType == ChooseDateUtil.TYPE_WEEK) {
            chooseWeekStatus();
        } else {
            chooseMonthStatus();
        }

        //显示当前时间段
        mDateRangeInfo = ChooseDateUtil.getDateRange(System.currentTimeMillis(), mExerciseInfoType);
        List<String> bottomDateText = ChooseDateUtil.getBottomDateText(mDateRangeInfo);
        hvBar.showWeekOrMonth(null,mExerciseInfoType,bottomDateText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the profile and requests data without a date range, as a first
        // request, so the server picks the period and the response's lastTs resets mDateRangeInfo.
        showContent();
        fetchExerciseData(false, true);
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_user_center;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoginSuccessEvent event) {
        showContent();
    }

    /**
     * Text and images come from LoginController's stored profile; the getInfo request is used only
     * to decide the red dot, and a failure or an invalid response leaves the dot in its previous
     * state.
     */
    private void showContent() {
        String avatar = LoginController.getAvatar();
        ImageManager.load(this, avatar, ivAvatar);
        if (getActivity() != null) {
            ImageManager.loadBlur(getActivity(), avatar, ivFrontCover);
        }

        tvName.setText(LoginController.getUserName());
        tvAge.setText(String.valueOf(LoginController.getAge()));

        NumberFormat numberFormat = NumberFormat.getInstance();

        // The default-locale NumberFormat drops trailing zeros, so 170.0 shows as "170" and 65.5
        // as "65.5".
        String formatHeight = numberFormat.format(LoginController.getHeight());
        tvHeight.setText(formatHeight);

        String formatWeight = numberFormat.format(LoginController.getWeight());
        tvWeight.setText(formatWeight);
        Map<String, String> paraMap = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().getInfo(paraMap, new RequestListener<BaseModel<LoginModel>>() {
            @Override
            public void onResponse(BaseModel<LoginModel> response) {
                if (ObjectHelper.isIllegal(response) || ObjectHelper.isIllegal(response.data)) {
                    return;
                }

                showRedDot(response.data);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    private void showRedDot(LoginModel data) {
        // The dot shows only when scheduling is true and userState is not 1; for example,
        // scheduling true with userState 0 shows it, and userState 1 hides it whatever scheduling
        // is.
        boolean showReddot = data.scheduling && data.userState != 1;

        if (showReddot) {
            redDot.setVisibility(View.VISIBLE);
            promptMessage.setVisibility(View.VISIBLE);
            // The visibility change is also reported to VdsAgent, in both branches.
            VdsAgent.onSetViewVisibility(promptMessage, View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
            promptMessage.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(promptMessage, View.GONE);
        }

        // The same flag is posted as WhetherBindCoach in both cases, so subscribers elsewhere can
        // show or clear their own dot in step with this one.
        EventBusEvents.WhetherBindCoach WhetherBindingEvent = new EventBusEvents.WhetherBindCoach();
        WhetherBindingEvent.showDot = showReddot;
        EventBusManager.post(WhetherBindingEvent);
    }


    // ----------------------------------------------------------------------------------------------------------
    // -- 周/月训练数据展示相关

    /**
     * 按周/按月切换
     */
    private void onChangeWeekOrMonthClick() {
        // The type flips first and the range is cleared, so the fetch below sends only the new
        // dateType and the first-request response rebuilds the range from lastTs.
        changeWeekOrMonthStatus();

        mDateRangeInfo = null;

        fetchExerciseData(false, true);
    }

    /**
     * 切换按周/按月显示样式
     */
    private void changeWeekOrMonthStatus() {
        // Only the two types are toggled: any value other than TYPE_MONTH, including the week
        // type, switches to month.
        if (mExerciseInfoType == ChooseDateUtil.TYPE_MONTH) {
            //本来是按月，点击切换成按周
            mExerciseInfoType = ChooseDateUtil.TYPE_WEEK;
            chooseWeekStatus();
        } else {
            //切换到按月
            mExerciseInfoType = ChooseDateUtil.TYPE_MONTH;
            chooseMonthStatus();
        }

        // The choice is persisted so that initView restores it on the next launch.
        ExerciseInfoDataHelper.getInstance().setExerciseInfoShowType(mExerciseInfoType);
    }

    /**
     * 选择按周
     */
    private void chooseWeekStatus() {
        // Resource 0 removes the unselected tab's background, and the selected tab gets the
        // highlight drawable and darker text; chooseMonthStatus mirrors this.
        tvChooseMonth.setBackgroundResource(0);
        tvChooseMonth.setTextColor(Color.parseColor("#666666"));
        tvChooseWeek.setBackgroundResource(R.drawable.shape_week_or_month_choosed);
        tvChooseWeek.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * 选择按月
     */
    private void chooseMonthStatus() {
        tvChooseWeek.setBackgroundResource(0);
        tvChooseWeek.setTextColor(Color.parseColor("#666666"));
        tvChooseMonth.setBackgroundResource(R.drawable.shape_week_or_month_choosed);
        tvChooseMonth.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * 点击上下一周，上下一月
     *
     * @param isLast 是否点击上一周或者上一月
     */
    private void onLastNextDateClick(boolean isLast) {
        // Stepping while a request is pending would move the range twice before data arrives, so
        // the click is dropped.
        if (isRequsetingExerciseInfo) {
            return;
        }

        if (mDateRangeInfo == null) {
            return;
        }

        if (mExerciseInfoType == ChooseDateUtil.TYPE_MONTH) {
            //按月
            if (isLast) {
                //获取上一个月的日期范围
                mDateRangeInfo = ChooseDateUtil.getLastMonthDateRange(mDateRangeInfo);
            } else {
                //获取下一个月的日期范围
                mDateRangeInfo = ChooseDateUtil.getNextMonthDateRange(mDateRangeInfo);
            }
        } else {
            //按周
            if (isLast) {
                //获取上一周的日期范围
                mDateRangeInfo = ChooseDateUtil.getLastWeekDateRange(mDateRangeInfo);
            } else {
                //获取下一周的日期范围
                mDateRangeInfo = ChooseDateUtil.getNextWeekDateRange(mDateRangeInfo);
            }
        }

        // The label changes at once; the fetch passes isFirstReq false, so showExerciseInfo keeps
        // this locally stepped range instead of resetting it from lastTs.
        tvCurDate.setText(mDateRangeInfo.range);

        fetchExerciseData(true, false);
    }

    /**
     * 获取训练数据
     *
     * @param withDateRange 是否使用开始时间和截止时间
     * @param isFirstReq    真为第一次请求
     */
    private void fetchExerciseData(boolean withDateRange, boolean isFirstReq) {
        if (isRequsetingExerciseInfo) {
            return;
        }

        isRequsetingExerciseInfo = true;

        Map<String, String> paraMap = BizCommonFieldMap.buildCommonFieldMap();
        // dateType is always sent; dateStart and dateEnd are added as decimal millisecond strings
        // only when a range is requested and one exists.
        paraMap.put("dateType", String.valueOf(mExerciseInfoType));
        if (withDateRange && mDateRangeInfo != null) {
            long startDateMs = mDateRangeInfo.startDateMs;
            long endDateMs = mDateRangeInfo.endDateMs;

            paraMap.put("dateStart", String.valueOf(startDateMs));
            paraMap.put("dateEnd", String.valueOf(endDateMs));
        }

        BizRequest.getInstance().getExerciseData(paraMap, new RequestListener<BaseModel<ExerciseInfo>>() {
            @Override
            public void onResponse(BaseModel<ExerciseInfo> model) {
                isRequsetingExerciseInfo = false;
                // A null model, null data or a model that reports itself illegal all take the
                // empty path, and the flag is already cleared.
                if (ObjectHelper.isIllegal(model) || ObjectHelper.isIllegal(model.data) || model.isIllegal()) {
                    showEmptyStatus();
                    return;
                }

                // isFirstReq decides whether showExerciseInfo rebuilds the date range from the
                // response.
                showExerciseInfo(model.data, isFirstReq);
            }

            @Override
            public void onFailure(Throwable error) {
                isRequsetingExerciseInfo = false;

                showEmptyStatus();
            }
        });
    }

    /**
     * 显示训练数据
     *
     * @param info            数据
     * @param updateDateRange 是否更新时间段
     */
    private void showExerciseInfo(ExerciseInfo info, boolean updateDateRange) {
        // canForward controls the left (previous) arrow and canBackword the right (next) arrow;
        // INVISIBLE keeps their space so the date label does not move.
        ivChooseDateLeft.setVisibility(info.canForward ? View.VISIBLE : View.INVISIBLE);
        ivChooseDateRight.setVisibility(info.canBackword ? View.VISIBLE : View.INVISIBLE);

        // The value is divided by 60 and rounded up, so 61 shows 2, 120 shows 2 and 0 shows 0.
        int validTime = (int) Math.ceil(info.exerciseTime / 60f);
        tvDataTime.setText(String.valueOf(validTime));
        tvDataExerciseCount.setText(String.valueOf(info.exerciseCount));
        tvDataFloaterCount.setText(String.valueOf(info.floaterTouchCount));

        // Calories are rounded half up, so 12.5 shows 13 and 12.4 shows 12.
        tvKcal.setText(String.valueOf(Math.round(info.totalCaloriesConsumed)));

        tvScore.setText(String.valueOf(info.aveCourseScore));
        if (!TextUtils.isEmpty(info.bestMotionName)) {
            tvBestMotionName.setText(info.bestMotionName);
        } else {
            tvBestMotionName.setText("-");
        }

        // Placeholders are set first so a shorter rank list than the last one leaves no stale
        // names; the loop fills at most three slots, ignores entries past index 2 and keeps the
        // placeholder for empty names.
        tvFirstMotion.setText("1ST.-");
        tvSecondMotion.setText("2ND.-");
        tvThirdMotion.setText("3RD.-");
        if (info.motionRank != null && info.motionRank.size() > 0) {
            for (int i = 0; i < info.motionRank.size(); i++) {
                if (i == 0) {
                    String name = info.motionRank.get(0);
                    if (!TextUtils.isEmpty(name)) {
                        tvFirstMotion.setText(String.format("1ST.%s", name));
                    }
                } else if (i == 1) {
                    String name = info.motionRank.get(1);
                    if (!TextUtils.isEmpty(name)) {
                        tvSecondMotion.setText(String.format("2ND.%s", name));
                    }
                } else if (i == 2) {
                    String name = info.motionRank.get(2);
                    if (!TextUtils.isEmpty(name)) {
                        tvThirdMotion.setText(String.format("3RD.%s", name));
                    }
                }
            }
        }


        // On a first request the range is rebuilt from lastTs so the label and charts match the
        // period the server returned.
        if (updateDateRange) {
            mDateRangeInfo = ChooseDateUtil.getDateRange(info.lastTs, mExerciseInfoType);
            tvCurDate.setText(mDateRangeInfo.range);
        }

        // Both charts read mDateRangeInfo, so they must be drawn after the range update above.
        showScoreLineChart(info.scoreList);
        showKcalBarChart(info.caloriesConsumedList);
    }

    /**
     * 分数折线图
     *
     * @param scoreList Y轴数据
     */
    private void showScoreLineChart(List<Float> scoreList) {
        // Lists with fewer than seven values are skipped, which leaves the previous chart on
        // screen.
        if (scoreList == null || scoreList.size() < 7) {
            return;
        }

        // Y轴数据
        List<Float> floatYDataList = ExerciseInfoDataHelper.getInstance()
                .buildExerciseChartDataList(scoreList, mDateRangeInfo, ExerciseInfoDataHelper.DATA_TYPE_SCORE);

        // X轴坐标
        List<String> bottomTextList = ChooseDateUtil.getBottomDateText(mDateRangeInfo);

        lcv.show(floatYDataList, bottomTextList);
    }

    /**
     * 热量消耗柱状图
     *
     * @param kcalList Y轴数据
     */
    private void showKcalBarChart(List<Float> kcalList) {
        if (kcalList == null || kcalList.size() < 7) {
            return;
        }

        // Y轴数据
        List<Float> floatYDataList = ExerciseInfoDataHelper.getInstance()
                .buildExerciseChartDataList(kcalList, mDateRangeInfo, ExerciseInfoDataHelper.DATA_TYPE_KCAL);

        // X轴坐标
        List<String> bottomTextList = ChooseDateUtil.getBottomDateText(mDateRangeInfo);

        // The type is passed along so the bar chart lays out either a week or a month.
        hvBar.showWeekOrMonth(floatYDataList,mExerciseInfoType,bottomTextList);
    }

    private void showEmptyStatus() {
        // With no known range, one is built from the current time so the label still shows a
        // period.
        if (mDateRangeInfo == null) {
            mDateRangeInfo = ChooseDateUtil.getDateRange(System.currentTimeMillis(), mExerciseInfoType);
        }

        tvCurDate.setText(mDateRangeInfo.range);
        ivChooseDateLeft.setVisibility(View.INVISIBLE);
        ivChooseDateRight.setVisibility(View.INVISIBLE);

        // Clearing the range makes the arrows ignore clicks, and the next first-request response
        // rebuilds the range from lastTs.
        mDateRangeInfo = null;
    }
}
