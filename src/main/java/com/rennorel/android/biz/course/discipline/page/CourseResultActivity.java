/*
 * Shows the report a user sees after a training session: score, motion count, duration, calories,
 * a per-motion list, a calorie-speed histogram and optional guide or recommendation banners.
 * initView binds the views, sizes the background and installs a scroll listener that fades the
 * title bar. initData then picks one of four report requests from the route extra and merges
 * intent data into the common request fields. Each request ends in showContent, which fills the
 * page and sets the share state, or in showFail, which swaps the scroll content for a retry
 * layout. The fields titleName, canShare, showWechatGuide and showWechatGuideTip are written by
 * showContent and read by the scroll listener, so scrolling leaves the title bar unchanged until a
 * report with a course name has arrived.
 */
package com.rennorel.android.biz.course.discipline.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.R;
import com.rennorel.android.biz.coach.model.LeadModel;
import com.rennorel.android.biz.course.discipline.adapter.CourseResultAdapter;
import com.rennorel.android.biz.course.model.ReportModel;
import com.rennorel.android.biz.course.view.FlipNumberView;
import com.rennorel.android.biz.course.view.HistogramView;
import com.rennorel.android.biz.course.view.MagicCirclePointView;
import com.rennorel.android.biz.growth.activity.ExclusiveTeacherActivity;
import com.rennorel.android.common.BizWebViewActivity;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.NetUtils;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.growingio.GIOManager;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Screen state is kept in fields so the scroll listener, the click handlers and showContent can
 * share it across callbacks; mReportModel holds the report that is later handed to the share page.
 */
public class CourseResultActivity extends BaseActivity {

    private ReportModel mReportModel;
    private RecyclerView rvMotion;
    private FlipNumberView fnvMotionCount, fnvTime, fnvKcal, fnvScore;
    private TextView tvCourseIndex, tvCourseTarget, tvWholeCourse, tvTime;
    private LinearLayout llCourseIndex;
    private ImageView ivCourseBg;
    private ImageView ivCover;
    private RelativeLayout rlNetFail;
    private TextView tvClickRetry;
    private NestedScrollView scrollContainer;
    private RelativeLayout rlGuideWeChat;
    private TextView tvWechatTip;
    private MagicCirclePointView cpScore;
    private TextView tvShareTip;
    private HistogramView bcvConsumeSpeed;
    private ImageView ivAbnormityBg;
    private TextView tvAbnormityText;
    /**
     * Raw histogram JSON from the report, used both to build the chart here and to pass unchanged
     * to the share page.
     */
    private String kcalBarData;
    /**
     * Guide texts for the share tip; showContent picks one with nextInt(3), so the array needs at
     * least three entries.
     */
    private String[] shareTips = new String[]{
            "练的不错哦，秀一下成绩",
            "完成训练啦，秀一下",
            "燃烧卡路里啦，秀一下"
    };

    private ImageView ivExperienceRecommend;

    /**
     * True while the share tip text is on screen; the first upward scroll hides the tip and clears
     * this flag.
     */
    private boolean showWechatGuideTip = false;

    /**
     * Intent key for the route string; initData matches the value with contains against the three
     * paths below, and any other value falls through to the motion-complete request.
     */
    public static final String KEY_ROUTE = "route";
    private static final String DISCIPLINE_COURSE_COMPLETE = "/course/complete";
    private static final String ACCOMPANY_COURSE_COMPLETE = "/course/accompany/complete";
    private static final String EXERCISE_RECORD = "exercise_record";
    private String route = "";

    /**
     * Intent key read into canShare; showContent can still turn sharing on for the
     * discipline-course route even when this extra is false.
     */
    public static final String KEY_CAN_SHARE = "can_share";
    private String titleName = "";
    /**
     * Pixel thresholds for the title-bar fade, filled in by initView from dp values before the
     * scroll listener is attached.
     */
    private int mcpMarginTop = 0;
    private int titleHeight = 0;

    private int nameMarginTitle = 0;
    private boolean canShare = false;
    //是否展示微信导引
    private boolean showWechatGuide = false;
    //是否为体验课
    private boolean isExperience = false;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitleBar();
        // The title-bar back arrow always posts ExitCourseReportEvent before closing, unlike the
        // hardware back key in onKeyDown, which skips the event for the exercise-record route.
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusManager.post(new EventBusEvents.ExitCourseReportEvent());
                finish();
            }
        });

        tvTime = (TextView) findViewById(R.id.tv_course_result_time);
        rvMotion = (RecyclerView) findViewById(R.id.rv_course_result);
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        cpScore = (MagicCirclePointView) findViewById(R.id.cp_course_result_score);
        fnvScore = (FlipNumberView) findViewById(R.id.fnv_course_result_score);
        fnvMotionCount = (FlipNumberView) findViewById(R.id.fnv_course_result_motion_count);
        fnvTime = (FlipNumberView) findViewById(R.id.fnv_course_result_duration);
        fnvKcal = (FlipNumberView) findViewById(R.id.fnv_course_result_kcal);
        tvCourseIndex = (TextView) findViewById(R.id.tv_course_result_course_index);
        tvCourseTarget = (TextView) findViewById(R.id.tv_course_result_course_target);
        tvWholeCourse = (TextView) findViewById(R.id.tv_course_result_whole_course);
        llCourseIndex = (LinearLayout) findViewById(R.id.ll_course_result_course_index);
        ivCourseBg = (ImageView) findViewById(R.id.iv_course_result_coursebg);
        tvShareTip = (TextView) findViewById(R.id.tv_tip_share_wechat);

        rvMotion.setLayoutManager(new LinearLayoutManager(this));

        rlNetFail = (RelativeLayout) findViewById(R.id.rl_net_fail);
        tvClickRetry = (TextView) findViewById(R.id.tv_click_retry);
        // Retry hides the failure layout and reruns initData; if the network is still down,
        // initData calls showFail and the layout reappears.
        tvClickRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlNetFail.setVisibility(View.GONE);
                initData();
            }
        });
        scrollContainer = (NestedScrollView) findViewById(R.id.scroll_container);

        rlGuideWeChat = (RelativeLayout) findViewById(R.id.rl_guide_weChat);
        tvWechatTip = (TextView) findViewById(R.id.tv_wechat_tip);

        bcvConsumeSpeed = (HistogramView) findViewById(R.id.bcv_course_report_consume_speed);

        ivAbnormityBg = (ImageView) findViewById(R.id.iv_abnormity_bg);
        tvAbnormityText = (TextView) findViewById(R.id.tv_abnormity_text);

        ivExperienceRecommend = (ImageView) findViewById(R.id.iv_experience_recommend);

        //设置课程背景图尺寸
        setImageBgSize();

        // Worked example at density 2: mcpMarginTop is 160 px, titleHeight 98 px and
        // nameMarginTitle 62 px, so the fade runs over 0–62 px and the bar is fully opaque from
        // 160 px.
        mcpMarginTop = DisplayUtils.dp2px(this, 80);
        titleHeight = DisplayUtils.dp2px(this, 49);
        nameMarginTitle = mcpMarginTop - titleHeight;//课程名称距导航栏顶的距离

        //打开页面默认滚动距顶部0的状态
        titleBarView.setTransparent();
        // Starts in the same look the downward branch sets at scrollY 0: a transparent bar with a
        // white back button and white centre text.
        titleBarView.setLeftButtonWhite();
        titleBarView.setCenterTextColor(Color.WHITE);

        // The listener acts only once titleName is non-empty, that is after showContent received a
        // course name. Direction comes from comparing scrollY with oldScrollY, so equal values
        // change nothing.
        scrollContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!TextUtils.isEmpty(titleName)) {
                    if (scrollY > oldScrollY) { //向上滑动时
                        // The first upward scroll after the guide appears hides the share tip
                        // text. showWechatGuide stays set, so the guide icon keeps priority over
                        // the icon swaps below.
                        if (showWechatGuideTip) {
                            if (tvShareTip.getVisibility() != View.GONE) {
                                tvShareTip.setVisibility(View.GONE);
                            }
                            showWechatGuideTip = false;
                        }

                        // Past mcpMarginTop the bar is fully opaque white, with a black back
                        // button and black centre title. It also shows the black share icon when
                        // sharing is on and no guide icon is shown.
                        if (scrollY >= mcpMarginTop) {
                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setBackgroundWhite();
                            titleBarView.setLeftButtonBlack();
                            titleBarView.setLeftButtonAlpha(1);

                            //设置分享
                            if (canShare && !showWechatGuide) {
                                titleBarView.setRightImage(R.drawable.icon_share_logo_black);
                                titleBarView.setRightButtonAlpha(1);
                            }

                            titleBarView.setCenterText(titleName);
                            titleBarView.setCenterTextColor(Color.BLACK);
                        } else if (scrollY >= 0 && scrollY < mcpMarginTop) {
                            // Inside the fade zone the alpha is scrollY / nameMarginTitle, with
                            // the float cast avoiding integer division; with nameMarginTitle 62,
                            // scrollY 31 gives 0.5 for the background, back button and share icon.
                            if (scrollY <= nameMarginTitle) { //此区域叫最高点
                                float maxScrollAlpha = (float) scrollY / nameMarginTitle;
                                titleBarView.setBackgroundAlpha(maxScrollAlpha);
                                titleBarView.setLeftButtonBlack();
                                titleBarView.setLeftButtonAlpha(maxScrollAlpha);

                                //设置分享
                                if (canShare && !showWechatGuide){
                                    titleBarView.setRightImage(R.drawable.icon_share_logo_black);
                                    titleBarView.setRightButtonAlpha(maxScrollAlpha);
                                }

                                titleBarView.setCenterText(titleName);
                                titleBarView.setCenterTextColor(Color.BLACK);

                            } else if (scrollY >= nameMarginTitle + titleHeight / 2f) {
                                titleBarView.setBackgroundAlpha(1);
                                titleBarView.setLeftButtonBlack();

                                //设置分享
                                if (canShare && !showWechatGuide){
                                    titleBarView.setRightImage(R.drawable.icon_share_logo_black);
                                }

                                titleBarView.setCenterText(titleName);
                                titleBarView.setCenterTextColor(Color.BLACK);
                            } else if (scrollY == 0) {
                                titleBarView.setBackgroundAlpha(1);
                                titleBarView.setTransparent();
                                titleBarView.setLeftButtonWhite();
                                titleBarView.setLeftButtonAlpha(1);

                                //设置分享
                                if (canShare && !showWechatGuide){
                                    titleBarView.setRightImage(R.drawable.icon_share_logo);
                                    titleBarView.setRightButtonAlpha(1);
                                }
                            }
                            // Runs for every upward scrollY below mcpMarginTop, after whichever
                            // inner branch ran.
                            titleBarView.setBackgroundWhite();
                        }
                    } else if (scrollY < oldScrollY) { //向下滑动时
                        // Downward scrolling reverses the fade. In the 62–111 px band (density 2)
                        // the bar is opaque, below 62 px the alpha follows scrollY /
                        // nameMarginTitle, and 111–160 px leaves the bar as it was.
                        if (scrollY > 0 && scrollY <= mcpMarginTop) {
                            if (scrollY >= nameMarginTitle && scrollY <= nameMarginTitle + titleHeight / 2f) { //此区域叫最高点
                                titleBarView.setLeftButtonBlack();

                                //设置分享
                                if (canShare && !showWechatGuide){
                                    titleBarView.setRightImage(R.drawable.icon_share_logo_black);
                                }

                                titleBarView.setCenterText(titleName);
                                titleBarView.setCenterTextColor(Color.BLACK);
                                titleBarView.setBackgroundAlpha(1);
                                titleBarView.setBackgroundWhite();
                            } else if (scrollY < nameMarginTitle) {
                                // Scrolling down to 15 px with nameMarginTitle 62 gives an alpha
                                // of about 0.24. The icon image and title colour are not reset
                                // here, so they keep the black look set higher up.
                                float minScrollAlpha = (float) scrollY / nameMarginTitle;
                                titleBarView.setBackgroundAlpha(minScrollAlpha);
                                titleBarView.setLeftButtonAlpha(minScrollAlpha);

                                //设置分享
                                if (canShare && !showWechatGuide) {
                                    titleBarView.setRightButtonAlpha(minScrollAlpha);
                                }


                            }
                        } else if (scrollY == 0) {
                            titleBarView.setBackgroundAlpha(1);
                            titleBarView.setTransparent();
                            titleBarView.setLeftButtonWhite();
                            titleBarView.setLeftButtonAlpha(1);
                            //设置分享
                            if (canShare && !showWechatGuide) {
                                titleBarView.setRightImage(R.drawable.icon_share_logo);
                                titleBarView.setRightButtonAlpha(1);
                            }

                            titleBarView.setCenterText(titleName);
                            titleBarView.setCenterTextColor(Color.WHITE);

                        }
                    }
                }
            }
        });

    }


    @Override
    public int getRootLayout() {
        return R.layout.activity_course_report;
    }

    @Override
    public void initData() {
        super.initData();
        // The offline check runs first, so no request is sent and the retry layout shows at once.
        if (!NetUtils.isNetworkConnected(this)) {
            showFail();
            return;
        }
        // Entries of the intent extra "data" are copied over the common fields, so a key present
        // in both takes the intent's value. isExperience becomes true only for the text "true" in
        // any letter case.
        Map<String, String> data = (Map<String, String>)
                getIntent().getSerializableExtra("data");
        Map<String, String> map = BizCommonFieldMap.buildCommonFieldMap();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
                if (entry.getKey().equals("isExperience")) {
                    isExperience = Boolean.parseBoolean(entry.getValue());
                }
            }
        }
        route = getIntent().getStringExtra(KEY_ROUTE);
        canShare = getIntent().getBooleanExtra(KEY_CAN_SHARE, false);

        // Routes are tested in this order with contains, so a route holding more than one path
        // takes the first match. Each branch calls showContent on success and showFail on failure.
        if (route.contains(DISCIPLINE_COURSE_COMPLETE)) {
            //课程完成
            try {
                // The analytics event labels the session finished only when the merged map holds
                // exactly "true" for isFinished. Any exception here is printed and swallowed, so
                // the report request below still runs.
                JSONObject json = new JSONObject();
                //计算课程结果接口得出课程完成信息, 课程完成为 true
                json.put("isFinished", "true".equals(map.get("isFinished")) ? "完成" : "未完成");
                GIOManager.track("client_maincourse_complete", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BizRequest.getInstance().postCourseComplete(map, new RequestListener<BaseModel<ReportModel>>() {
                @Override
                public void onResponse(BaseModel<ReportModel> model) {
                    showContent(model.data);
                }

                @Override
                public void onFailure(Throwable t) {
                    showFail();
                }
            });
        } else if (route.contains(ACCOMPANY_COURSE_COMPLETE)) {
            //伴训课程完成
            BizRequest.getInstance().postAccompanyCourseComplete(map, new RequestListener<BaseModel<ReportModel>>() {
                @Override
                public void onResponse(BaseModel<ReportModel> model) {
                    showContent(model.data);
                }

                @Override
                public void onFailure(Throwable t) {
                    showFail();
                }
            });
        } else if (route.contains(EXERCISE_RECORD)) {
            //运动记录
            map.put("courseReportId", String.valueOf(getIntent().getIntExtra("courseReportId", 0)));
            // The exercise-record request adds courseReportId from the intent, sent as "0" when
            // the extra is missing.
            BizRequest.getInstance().getExerciseReport(map, new RequestListener<BaseModel<ReportModel>>() {
                @Override
                public void onResponse(BaseModel<ReportModel> model) {
                    showContent(model.data);
                }

                @Override
                public void onFailure(Throwable t) {
                    showFail();
                }
            });
        } else {
            // Any route matching none of the three paths requests the motion-complete report.
            BizRequest.getInstance().postMotionComplete(map, new RequestListener<BaseModel<ReportModel>>() {
                @Override
                public void onResponse(BaseModel<ReportModel> model) {
                    showContent(model.data);
                }

                @Override
                public void onFailure(Throwable t) {
                    showFail();
                }
            });
        }
    }

    /**
     * Returns without touching any view when ObjectHelper.isIllegal rejects the model, leaving the
     * previous screen state. Otherwise it stores the model for the share click and fills every
     * section.
     */
    private void showContent(final ReportModel model) {
        if (ObjectHelper.isIllegal(model)) {
            return;
        }
        this.mReportModel = model;
        rlNetFail.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.VISIBLE);

        //不是体验课并且scheduleName不为空才显示
        if (!model.isExperienceCourse && !TextUtils.isEmpty(model.scheduleName)) {
            llCourseIndex.setVisibility(View.VISIBLE);
            int courseIndex = model.dateSeq + 1;
            tvCourseIndex.setText(String.valueOf(courseIndex));
            tvCourseTarget.setText(String.format("训练计划·%s", model.scheduleName));
            tvWholeCourse.setText(String.format("/%d", model.dayAmount));
        } else {
            llCourseIndex.setVisibility(View.GONE);
        }

        // Setting titleName here is what lets the scroll listener start updating the title bar.
        titleName = model.courseName;
        if (!TextUtils.isEmpty(titleName)) {
            titleBarView.setCenterText(titleName);
        }

        kcalBarData = model.calorieHistogram;

        tvTime.setText(DateHelper.getStringDateByTimestamp(model.ts, "yyyy-MM-dd HH:mm"));

        // Sharing turns on when the route equals the discipline path exactly or the intent allowed
        // it. canShare is written back either way, so the scroll listener sees the final decision.
        if (route.equals(DISCIPLINE_COURSE_COMPLETE) || canShare){
            canShare = true;
            //设置右侧分享按钮以及监听
            titleBarView.setRightImage(R.drawable.icon_share_logo);
            titleBarView.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share click opens the share page with the stored report and the raw
                    // histogram JSON. It then drops the guide state, so the plain share icon and
                    // the scroll icon swaps take over.
                    if (ObjectHelper.isIllegal(mReportModel)) {
                        return;
                    }
                    ShareCourseReportActivity.start(CourseResultActivity.this, mReportModel,
                            kcalBarData);

                    titleBarView.setRightImage(R.drawable.icon_share_logo);
                    tvShareTip.setVisibility(View.GONE);
                    showWechatGuide = false;
                    showWechatGuideTip = false;
                }
            });

            // The guide uses the raw score, so a score of 69.5 is displayed as 70 after ceil below
            // but gets no guide.
            if (model.courseScore >= 70) {
                showWechatGuide = true;
                showWechatGuideTip = true;
                titleBarView.setRightImage(R.drawable.icon_guide_share_wechat);
                // nextInt(3) returns 0, 1 or 2, one index for each tip.
                int index = new Random().nextInt(3);
                tvShareTip.setText(shareTips[index]);
                tvShareTip.setVisibility(View.VISIBLE);
            } else {
                showWechatGuide = false;
                showWechatGuideTip = false;
            }
        }else {
            canShare = false;
        }


        cpScore.setScore(model.courseScore);

        //向上取整
        String textScore = String.valueOf((int) Math.ceil(model.courseScore));
        fnvScore.setTargetNumber(textScore, "INT");

        // A missing motion list counts as 0 here and is passed as-is to the adapter.
        int size = model.motionReportList == null ? 0 : model.motionReportList.size();
        fnvMotionCount.setTargetNumber(String.valueOf(size), "INT");
        // Completion time is truncated to an int before being shown in minute-second form.
        fnvTime.setTargetNumber(String.valueOf((int) model.courseCompleteTime), "MINUTE_SECOND");

        //四舍五入
        int textKcal = Math.round(model.caloriesConsumed);
        // Math.round on a float rounds half up, so 12.5 kcal shows 13 and 12.4 shows 12.
        fnvKcal.setTargetNumber(String.valueOf(textKcal), "INT");
        // The blurred background loads only when the report carries an image object; otherwise
        // ivCourseBg is left untouched.
        if (model.courseImg != null) {
            ImageManager.loadBlur(this, model.courseImg.url, ivCourseBg);
        }

        CourseResultAdapter adapter = new CourseResultAdapter(this, model.motionReportList);
        rvMotion.setAdapter(adapter);

        LeadModel leadModel = model.lead;
        // The guide banner shows only for non-empty lead content; tapping it opens
        // ExclusiveTeacherActivity with the WeChat-guide source flag.
        if (leadModel != null && !TextUtils.isEmpty(leadModel.leadContent)) {
            rlGuideWeChat.setVisibility(View.VISIBLE);
            tvWechatTip.setText(leadModel.leadContent);
            rlGuideWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExclusiveTeacherActivity.start(CourseResultActivity.this,ExclusiveTeacherActivity.FROM_WECHAT_GUIDE);
                }
            });
        } else {
            rlGuideWeChat.setVisibility(View.GONE);
        }

        //消耗速度处理
        if (!TextUtils.isEmpty(kcalBarData)){
            // The chart needs at least 20 calorie entries and is drawn against the completion
            // time. With fewer entries, or no JSON at all, the placeholder image and text show
            // instead.
            HistogramView.CalorieHistogram calorieHistogram = GsonManager.fromJson(kcalBarData, HistogramView.CalorieHistogram.class);
            if (calorieHistogram.calories.size() >= 20) {
                ivAbnormityBg.setVisibility(View.GONE);
                tvAbnormityText.setVisibility(View.GONE);
                bcvConsumeSpeed.setVisibility(View.VISIBLE);
                bcvConsumeSpeed.show(calorieHistogram, (float) model.courseCompleteTime);
            } else {
                ivAbnormityBg.setVisibility(View.VISIBLE);
                tvAbnormityText.setVisibility(View.VISIBLE);
                bcvConsumeSpeed.setVisibility(View.GONE);
            }
        }else {
            ivAbnormityBg.setVisibility(View.VISIBLE);
            tvAbnormityText.setVisibility(View.VISIBLE);
            bcvConsumeSpeed.setVisibility(View.GONE);
        }


        //如果是体验课程并且有推荐课程 则展示推荐图片
        if (model.recommendSchedule != null && route.contains(DISCIPLINE_COURSE_COMPLETE) && isExperience) {
            ivExperienceRecommend.setVisibility(View.VISIBLE);
            String imgUrl = CommonFactory.buildImageUrl(model.recommendSchedule.scheduleImage);
            ImageManager.load(this, imgUrl, ivExperienceRecommend);
            ivExperienceRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BizWebViewActivity.start(CourseResultActivity.this, model.recommendSchedule.h5Url);
                }
            });
        }

    }

    /**
     * 按比例设置课程背景图和遮罩尺寸
     */
    private void setImageBgSize() {
        // The background and the cover are both sized to the screen width with 1.6 times that
        // height, so a 1080 px wide screen gives 1080 × 1728.
        ViewGroup.LayoutParams layoutParams = ivCourseBg.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        layoutParams.width = screenWidth;
        layoutParams.height = (int) Math.round(1.6 * screenWidth);
        ivCourseBg.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams params = ivCover.getLayoutParams();
        params.width = screenWidth;
        params.height = (int) Math.round(1.6 * screenWidth);
        ivCover.setLayoutParams(params);

    }

    /**
     * Swaps the scroll content for the retry layout; showContent reverses both visibilities.
     */
    private void showFail() {
        rlNetFail.setVisibility(View.VISIBLE);
        scrollContainer.setVisibility(View.GONE);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hardware back posts ExitCourseReportEvent unless route equals "exercise_record" exactly,
     * which is the value start() sets.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !EXERCISE_RECORD.equals(route)) {
            EventBusManager.post(new EventBusEvents.ExitCourseReportEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a stored report. No "data" extra is set, so the request map holds only the common
     * fields plus courseReportId, and isExperience stays false.
     */
    public static void start(Context context, int courseReportId, boolean canShare) {
        Intent intent = new Intent(context, CourseResultActivity.class);
        intent.putExtra("courseReportId", courseReportId);
        intent.putExtra("route", "exercise_record");
        intent.putExtra(KEY_CAN_SHARE, canShare);
        context.startActivity(intent);
    }

}
