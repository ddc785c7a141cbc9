/*
 * Builds a dance course report screen from a DanceReportModel passed in through setData. setData
 * must run before the view is created, because initView hands the stored model straight to
 * showContent and showMenuDanceCompleteInfo. showContent fills in the score, hit counts and grade,
 * then starts staggered slide-and-fade animations on info rows that initView has already shrunk
 * step by step. Finally it either attaches a summary component or fills up to five leaderboard
 * rows, depending on a remote switch. initView also requests next-dance data for the current
 * course; the reply shows the menu progress index and either recommended dance cards or the menu's
 * next-dance cards. For a finished, continuous menu, a main-thread Handler counts down eight
 * seconds and then calls release, which finishes the host activity; tapping the title bar cancels
 * that countdown.
 */
package com.rennorel.android.biz.server.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.component.justdance.JustDanceReportPageInfoComponent;
import com.rennorel.android.biz.course.model.BillboardItemModel;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.server.model.YSJDNextDanceInfo;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.RobustParser;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.MD5Utils;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the report model and entrance code from setData, the next menu course and the countdown
 * state; the counter and flags are only touched from the main-thread handler and click listeners.
 */
public class YSJDCourseReportFragment extends BaseFragment {

    private static final String TAG = "YSJDCourseReportFragment";
    private ImageView ivFrontCover;
    private TextView tvCourseName;
    private ImageView ivNewRecord;
    private TextView tvDancer;
    private TextView tvCombo;
    private TextView tvPerfect;
    private TextView tvGood;
    private TextView tvMiss;
    private ImageView ivDanceQueen;
    private TextView tvScore;
    private TextView tvKcal;
    private ImageView ivLevel;

    /**
     * Made visible only when the remote today-data switch is off.
     */
    private RelativeLayout rvRankList;

    private LottieAnimationView lavRating;//评级动效 动画

    private boolean isSavingScreenVideo = false;
    private ImageView ivAgain;
    private JDReportPageChangeListener mPageChangeListener;

    private LinearLayout llCourseInfo;
    /*--------录屏---------*/
    private TextView tvTipSave;
    private ImageView ivSaveVideo;
    private TextView tvLeboNotice;
    private boolean isSaveScreenVideoSuccess = false;

    /**
     * Filled in initView with the five leaderboard rows in display order, so billboard entry i
     * lands in row i; a billboard with more than five entries would index past this list.
     */
    private List<RelativeLayout> rankItemList;//排行榜view 集合

    private LottieAnimationView lavWebEnter;

    private RelativeLayout rlWelfare,//福利区
            rlDanceRecommend, //舞曲推荐列表
            rlDanceMenuNext, //舞单 下一支舞信息
            rlDanceMenuCompleteInfo;//舞单完成信息

    private LinearLayout llDanceRecommendContainer, // 舞曲推荐列表 容纳view
            llDanceMenuNextContainer; // 舞单 下一支舞信息 容纳view

    /**
     * Tapping it cancels a running countdown, or finishes the activity when no countdown runs and
     * a next course is known.
     */
    private RelativeLayout rlDanceMenuNextTitle;//舞单 下一支舞标题 点击取消倒计时或开始下一支舞

    private ImageView ivDanceMenuNextClose, ivDanceMenuNextContinue;//关闭相关的按钮 继续舞单 关闭倒计时舞单
    private TextView tvDanceMenuNextTitle; // 倒计时舞单 点击前往 下一个舞
    /**
     * Taken from the first card built by buildRecommndOrMemuNextView, which resets it to null
     * first; it stays null when no card was inflated.
     */
    private LineCountDownView lineCountDownView;// 倒计时

    private TextView tvDanceRankAndExerciseTitle;
    private TextView tvDanceIndex;// 舞单索引
    private RelativeLayout rlDancerInfo; // 舞者信息
    private RelativeLayout rlComboInfo; // 连击信息
    private RelativeLayout rlPerfectInfo; // 完美
    private RelativeLayout rlGoodInfo; // 良好
    private RelativeLayout rlMissInfo; // 失误

    /**
     * When false, report rows are sized to 90% and rows animated with onePixel slide 90% as far.
     */
    private boolean isAllScreen;//是否 全面屏
    private View llDanceMenuComplete;//舞单完成信息

    /**
     * Card width, height and right margin in pixels, from 165 dp, 213 dp and 10 dp; zero until
     * computed in initView or, as a fallback, in buildRecommndOrMemuNextView.
     */
    private int recommendDanceCardWidth,
            recommendDanceCardHeight,
            recommendDanceCardMargin;

    private boolean isDanceMenuNextCountdownWorking = false;//舞单 下一支舞倒计时 是否在运行中
    /**
     * Set by startDanceMenuNextCountDown, cleared by a cancel or when the count runs out; the
     * handler reads it after each tick to decide whether to post another.
     */
    private boolean isDanceMenuNextTitleInCountdown = false;// 舞单 下一支舞显示状态

    /**
     * Countdown length in seconds; it also sets the line countdown duration, 8 × 1000 = 8000 ms.
     */
    private int wholeTimeSecond = 8;// 默认 8秒倒计时
    /**
     * Ticks handled since startDanceMenuNextCountDown reset it to zero.
     */
    private int curConsumedTimeSecond;// 倒计时累计时间

    /**
     * First entry of the server's next-course list; while it is null the countdown cannot start or
     * be cancelled, and a title tap does nothing.
     */
    private CourseModel mNextCourseModel = null;

    private static final int MSG_DANCE_MENU_NEXT_COUNTDOWN = 123;//舞单下一支舞倒计时


    /**
     * 舞曲报告 页面切换 分享 相关回调
     */
    public interface JDReportPageChangeListener {
        /**
         * 显示分享页面
         */
        void onShowSharePage();

        void exitDanceCourse();
    }

    /**
     * Bound to the main looper, so each tick can update views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DANCE_MENU_NEXT_COUNTDOWN:
                    // A tick with no title view or no next course is dropped and nothing new is
                    // posted, which ends the loop.
                    if (tvDanceMenuNextTitle == null || mNextCourseModel == null) break;
                    curConsumedTimeSecond++;
                    // With wholeTimeSecond 8, the start shows 8, ticks 1 to 7 show 7 down to 1,
                    // and tick 8 takes the else branch and finishes the activity, about eight
                    // seconds after the start.
                    if (curConsumedTimeSecond < wholeTimeSecond) {
                        int remainingSeconds = wholeTimeSecond - curConsumedTimeSecond;
                        showDanceMenuNextTitle(true, remainingSeconds);
                        // If the countdown was cancelled after this tick was queued, the title
                        // returns to the start-next form and no further tick is posted.
                        if (isDanceMenuNextTitleInCountdown) {
                            isDanceMenuNextCountdownWorking = true;
                            Message m = handler.obtainMessage(MSG_DANCE_MENU_NEXT_COUNTDOWN);
                            handler.sendMessageDelayed(m, 1000);
                        } else {
                            isDanceMenuNextCountdownWorking = false;
                            showDanceMenuNextTitle(false, 0);
                        }
                    } else {
                        isDanceMenuNextCountdownWorking = false;
                        isDanceMenuNextTitleInCountdown = false;
                        // Countdown elapsed: release finishes the host activity.
                        release();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The arguments bundle stays empty; the report data arrives through setData instead.
     */
    public static YSJDCourseReportFragment newInstance() {
        YSJDCourseReportFragment fragment = new YSJDCourseReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        int orientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_ysjd_course_report;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // Card sizes are only computed here when an activity is attached; otherwise
        // buildRecommndOrMemuNextView computes them later.
        if (getActivity() != null) {
            recommendDanceCardWidth = DisplayUtils.dp2px(getActivity(), 165);//单个dp转px
            recommendDanceCardHeight = DisplayUtils.dp2px(getActivity(), 213);
            recommendDanceCardMargin = DisplayUtils.dp2px(getActivity(), 10);
        }
        ivFrontCover = rootView.findViewById(R.id.iv_user_center_front_cover);

        rankItemList = new ArrayList<>();

        tvDanceRankAndExerciseTitle = rootView.findViewById(R.id.tv_dance_course_rank_title);

        llCourseInfo = rootView.findViewById(R.id.ll_dance_cource_name);
        tvCourseName = rootView.findViewById(R.id.tv_dance_course_name);
        ivNewRecord = rootView.findViewById(R.id.iv_new_record);
        tvDancer = rootView.findViewById(R.id.tv_dance_course_dancer);
        tvCombo = rootView.findViewById(R.id.tv_dance_course_combo);
        tvPerfect = rootView.findViewById(R.id.tv_dance_course_perfect);
        tvGood = rootView.findViewById(R.id.tv_dance_course_good);
        tvMiss = rootView.findViewById(R.id.tv_dance_course_miss);
        ivDanceQueen = rootView.findViewById(R.id.iv_dance_dancing_queen);
        tvScore = rootView.findViewById(R.id.tv_dance_course_score);
        tvKcal = rootView.findViewById(R.id.tv_dance_course_kcal);
        ivLevel = rootView.findViewById(R.id.iv_dance_course_rate);
        lavRating = rootView.findViewById(R.id.lav_dance_course_rate);
        rvRankList = rootView.findViewById(R.id.rl_dance_course_rank);//排行榜
        lavWebEnter = rootView.findViewById(R.id.lav_h5_enter);
        // A repeat count of -1 makes the entry animation loop without end.
        lavWebEnter.setRepeatCount(-1);
        rlWelfare = rootView.findViewById(R.id.rl_welfare);//福利区
        rlDanceRecommend = rootView.findViewById(R.id.rl_dance_recommend_list);// 推荐舞曲容器
        rlDanceMenuNext = rootView.findViewById(R.id.rl_dance_menu_list); // 舞单 下一支舞信息容器
        rlDanceMenuCompleteInfo = rootView.findViewById(R.id.rl_dance_menu_list_complete); // 舞单完成信息容器
        llDanceRecommendContainer = rootView.findViewById(R.id.ll_dance_recommend_list_container); // 推荐舞曲信息容器
        llDanceMenuNextContainer = rootView.findViewById(R.id.rl_dance_menu_list_container); // 舞单 下一支舞信息容器
        llDanceMenuComplete = rootView.findViewById(R.id.rl_dance_menu_list_complete_info);//舞单完成信息
        tvDanceMenuNextTitle = rootView.findViewById(R.id.tv_dance_menu_list_title);//下一支舞信息标题
        ivDanceMenuNextClose = rootView.findViewById(R.id.iv_dance_menu_list_title_close);//下一支舞信息标题 关闭舞单按钮
        ivDanceMenuNextContinue = rootView.findViewById(R.id.iv_dance_menu_list_title_continue);//下一支舞信息标题 继续舞单按钮
        rlDanceMenuNextTitle = rootView.findViewById(R.id.rl_dance_menu_list_title); //下一支舞信息标题栏
        // A tap during the countdown only cancels it; a later tap, or one when no countdown ran,
        // finishes the activity, but only once a next course is known.
        rlDanceMenuNextTitle.setOnClickListener(v -> {

            // Repeated taps inside the helper's fast-click window for this view are ignored.
            if (DisplayUtils.isFastDoubleClickNew(rlDanceMenuNextTitle.getId())) {
                return;
            }

            if (isDanceMenuNextTitleInCountdown) {
                //停止舞单 下一支舞倒计时
                cancelDanceMenuNextCountdown();
            } else {
                //结束当前页面
                if (mNextCourseModel != null) {
                    release();
                }
            }
        });
        tvDanceIndex = rootView.findViewById(R.id.tv_dance_course_index);//舞单 index
        RelativeLayout rl_item_1 = rootView.findViewById(R.id.rv_item_1);
        RelativeLayout rl_item_2 = rootView.findViewById(R.id.rv_item_2);
        RelativeLayout rl_item_3 = rootView.findViewById(R.id.rv_item_3);
        RelativeLayout rl_item_4 = rootView.findViewById(R.id.rv_item_4);
        RelativeLayout rl_item_5 = rootView.findViewById(R.id.rv_item_5);
        // Order matters here: showContent fills these rows by billboard index.
        rankItemList.add(rl_item_1);
        rankItemList.add(rl_item_2);
        rankItemList.add(rl_item_3);
        rankItemList.add(rl_item_4);
        rankItemList.add(rl_item_5);

        //报告页面 信息区
        rlDancerInfo = rootView.findViewById(R.id.rv_dance_course_dancer);
        rlComboInfo = rootView.findViewById(R.id.rv_dance_course_combo);
        rlPerfectInfo = rootView.findViewById(R.id.rv_dance_course_perfect);
        rlGoodInfo = rootView.findViewById(R.id.rv_dance_course_good);
        rlMissInfo = rootView.findViewById(R.id.rv_dance_course_miss);
        isAllScreen = ScreenUtils.isAllScreenDevice(getContext());

        // Each row is drawn at 0.9 of the one above (1, 0.9, 0.81, 0.729, 0.6561). The shrink
        // returned for one row is passed to the next, which moves up to close the gap left below
        // the scaled row.
        int dy = scaleReportInfo(rlDancerInfo, 1f, 0, isAllScreen);

        dy = scaleReportInfo(rlComboInfo, 0.9f, dy, isAllScreen);

        dy = scaleReportInfo(rlPerfectInfo, 0.80999994f, dy, isAllScreen);

        dy = scaleReportInfo(rlGoodInfo, 0.7289999f, dy, isAllScreen);

        dy = scaleReportInfo(rlMissInfo, 0.6560999f, dy, isAllScreen);

        ViewHelper.setTextFontType(tvScore);

        //获取推荐舞曲 或者下一个舞曲信息
        CourseModel courseModel = YSBSCourseService.getInstance().currentCourse();
        // The next-dance request is only sent while the course service has a current course, and
        // its reply arrives asynchronously.
        if (courseModel != null) {
            getRecommendOrMenuNextDanceInfo(YSBSCourseService.getInstance().getDanceMenuId(), courseModel.courseId);
        }

        rlProductCard = rootView.findViewById(R.id.rl_course_report_product_card);//商品信息
        // Reads mDanceReportModel without a null check, so setData must already have supplied a
        // model whose courseReport and danceCompleteInfo are set.
        showContent(mDanceReportModel);
        showMenuDanceCompleteInfo(mDanceReportModel);//舞单完成信息

    }

    /**
     * 获取推荐舞曲 信息
     *
     * @param danceMenuId 舞单id
     * @param courseId    课程id
     */
    private void getRecommendOrMenuNextDanceInfo(int danceMenuId, int courseId) {
        // A non-positive course id sends no request, so the recommendation and next-dance sections
        // keep the visibility the layout gives them.
        if (courseId <= 0) {
            return;
        }

        Map<String, String> fieldMap = BizCommonFieldMap.buildCommonFieldMap();
        // A non-positive menu id is left out of the request entirely.
        if (danceMenuId > 0) {
            fieldMap.put("danceMenuId", String.valueOf(danceMenuId));
        }
        fieldMap.put("courseId", String.valueOf(courseId));
        fieldMap.put("nextCount", "3");
        BizRequest.getInstance().getJDNextCourseInfo(fieldMap, new RequestListener<BaseModel<YSJDNextDanceInfo>>() {
            @Override
            public void onResponse(BaseModel<YSJDNextDanceInfo> baseModel) {
                // An empty or invalid reply is dropped without touching any view.
                if (ObjectHelper.isIllegal(baseModel) || baseModel.isIllegal() || ObjectHelper.isIllegal(baseModel.data)) {
                    return;
                }
                // The reply is cached on the course service first, then drives the progress label
                // and the card sections.
                YSBSCourseService.getInstance().setNextDanceInfoModel(baseModel.data);
                showDanceIndexInfo(baseModel.data);
                showRecommendOrMenuNextDanceDetail(baseModel.data);
            }

            // Failures are ignored, and the sections keep their initial visibility.
            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * 显示课程信息
     *
     * @param model 课程信息
     */
    private void showContent(DanceReportModel model) {
        // Without an attached activity, nothing is filled in and no animation starts.
        if (getActivity() == null)
            return;
        //背景
        if (model.courseReport.courseImg != null) {
            ImageManager.loadBlur(getActivity(), model.courseReport.courseImg.url, ivFrontCover);
        }
        //名称
        tvCourseName.setText(model.courseReport.courseName);
        //舞者
        tvDancer.setText(String.valueOf(model.courseReport.danceCompleteInfo.dancerCount));
        //连击
        tvCombo.setText(String.valueOf(model.courseReport.danceCompleteInfo.comboCount));
        //完美
        tvPerfect.setText(String.valueOf(model.courseReport.danceCompleteInfo.perfectCount));
        //良好
        tvGood.setText(String.valueOf(model.courseReport.danceCompleteInfo.goodCount));
        //遗憾
        tvMiss.setText(String.valueOf(model.courseReport.danceCompleteInfo.missCount));

        // The score is rounded up: 87.2 shows as 88, while 87.0 stays 87.
        tvScore.setText(String.valueOf((int) Math.ceil(model.courseReport.courseScore)));
        //是否是舞王
        showDanceQueen(model.courseReport.danceCompleteInfo.dancingQueen, ivDanceQueen);
        //评级
        showLevel(ivLevel, model.courseReport.grading);

        // The grade badge pops, with scale running 1.5 → 0.8 → 1.2 → 1 on both axes over one
        // second.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rateAnimatorX = ObjectAnimator.ofFloat(ivLevel, "scaleX", 1.5f, 0.8f, 1.2f, 1f);
        ObjectAnimator rateAnimatorY = ObjectAnimator.ofFloat(ivLevel, "scaleY", 1.5f, 0.8f, 1.2f, 1f);
        animatorSet.setDuration(1000);
        animatorSet.play(rateAnimatorX).with(rateAnimatorY);
        animatorSet.start();

        // Rows slide right and fade in one after another: dancer at 0 ms, then every 200 ms up to
        // miss at 800 ms, each taking 300 ms. The course name starts at 500 ms and moves 40 dp.
        animatorReportInfo(llCourseInfo, 500, 500, false, 40, null);
        animatorReportInfo(rlDancerInfo, 0, 300, false, 16, null);
        animatorReportInfo(rlComboInfo, 200, 300, true, 16, null);
        animatorReportInfo(rlPerfectInfo, 400, 300, true, 16, null);
        animatorReportInfo(rlGoodInfo, 600, 300, true, 16, null);
        animatorReportInfo(rlMissInfo, 800, 300, true, 16, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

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

        if (model.courseReport != null) {
            showInfoBg(rlDancerInfo, rlComboInfo, rlGoodInfo, rlMissInfo, rlPerfectInfo, model.courseReport.grading);
        }

        // The remote switch picks the lower block. When on, the kcal field shows the current rank
        // and a summary component is added to the conclusion container; when off, calories
        // (truncated), the new-record badge and the leaderboard are shown.
        if (RobustParser.getInstance().getDanceReportTodayDataIsOpen()) {
            tvKcal.setText(model.courseReport.currentRank + "排名");
            tvDanceRankAndExerciseTitle.setText(BizApplication.getInstance().getResources().getString(R.string.ysjd_course_report_exercise_title));
            JustDanceReportPageInfoComponent danceReportPageInfoComponent = new JustDanceReportPageInfoComponent();
            danceReportPageInfoComponent.setData(model);
            danceReportPageInfoComponent.add(getChildFragmentManager(), R.id.rl_dance_report_info_conclusion);
        } else {
            //消耗kcal
            tvKcal.setText((int) model.courseReport.caloriesConsumed + "千卡");
            rvRankList.setVisibility(View.VISIBLE);//是否显示 排行榜
            //破记录
            showNewRecord(ivNewRecord, model.courseReport.recordBreaking);
            //排行榜
            if (model.billboard != null) {
                // Entry i fills row i; rows without an entry keep their layout visibility.
                for (int i = 0; i < model.billboard.size(); i++) {
                    fillItemInfo(model.billboard.get(i), rankItemList.get(i));
                }
            }
        }
    }

    /**
     * 底部下一支舞标题显示
     *
     * @param showCountDown  是否显示倒计时
     * @param countdownCount 倒计时秒
     */
    private void showDanceMenuNextTitle(boolean showCountDown, int countdownCount) {
        if (getActivity() == null)
            return;
        // The countdown form shows the close icon and the remaining seconds in the formatted
        // title; the other form shows the continue icon and the start-next text. Visibility is
        // only changed when it differs.
        if (showCountDown) {
            if (ivDanceMenuNextContinue.getVisibility() != View.GONE) {
                ivDanceMenuNextContinue.setVisibility(View.GONE);
            }
            if (ivDanceMenuNextClose.getVisibility() != View.VISIBLE) {
                ivDanceMenuNextClose.setVisibility(View.VISIBLE);
            }
            tvDanceMenuNextTitle.setText(String.format(getActivity().getResources().getString(R.string.ysjd_course_report_dance_menu_list_count_down), countdownCount));
        } else {
            if (ivDanceMenuNextContinue.getVisibility() != View.VISIBLE) {
                ivDanceMenuNextContinue.setVisibility(View.VISIBLE);
            }
            if (ivDanceMenuNextClose.getVisibility() != View.GONE) {
                ivDanceMenuNextClose.setVisibility(View.GONE);
            }
            tvDanceMenuNextTitle.setText(getActivity().getResources().getString(R.string.ysjd_course_report_dance_menu_list_start_next_dance));
        }
    }

    /**
     * 舞单 进度索引显示
     *
     * @param nextDanceInfo 下一支舞信息
     */
    private void showDanceIndexInfo(YSJDNextDanceInfo nextDanceInfo) {
        if (getActivity() == null) {
            return;
        }
        // "进度"
        // (2/20)
        if (YSBSCourseService.getInstance().getDanceMenuId() > 0) {
            // Progress is shown only for a dance menu; outside one the label is hidden.
            tvDanceIndex.setVisibility(View.VISIBLE);
            String str = String.valueOf(nextDanceInfo.currentDanceIndex);
            SpannableString ss = new SpannableString("(" + str + "/" + nextDanceInfo.totalDanceCount + ")");
            // Only the current index is coloured. For index 12 of 20 the text is "(12/20)" and the
            // span covers characters 1 to 3, which is "12".
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 1, str.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvDanceIndex.setText(ss);
        } else {
            tvDanceIndex.setVisibility(View.GONE);
        }
    }

    /**
     * 舞单 完成信息展示
     */
    private void showMenuDanceCompleteInfo(DanceReportModel danceReportModel) {
        if (llDanceMenuComplete == null || rlDanceMenuCompleteInfo == null || getActivity() == null) {
            return;
        }

        // Shown only after the last dance of a menu; total calories are truncated to a whole
        // number.
        if (danceReportModel != null && danceReportModel.lastDance) {
            rlDanceMenuCompleteInfo.setVisibility(View.VISIBLE);

            TextView tvDanceMenuCompleteNum = llDanceMenuComplete.findViewById(R.id.tv_dance_menu_complete_count);
            TextView tvCourseTime = llDanceMenuComplete.findViewById(R.id.tv_course_time);
            TextView tvCousreCalory = llDanceMenuComplete.findViewById(R.id.tv_course_kcal);

            ViewHelper.setTextFontType(tvDanceMenuCompleteNum);
            ViewHelper.setTextFontType(tvCourseTime);
            ViewHelper.setTextFontType(tvCousreCalory);

            tvDanceMenuCompleteNum.setText(String.valueOf(danceReportModel.finishDanceCount));
            tvCourseTime.setText(String.valueOf(danceReportModel.totalDanceMinutes));
            tvCousreCalory.setText(String.valueOf((int) danceReportModel.totalCalorie));
        } else {
            rlDanceMenuCompleteInfo.setVisibility(View.GONE);
        }
    }

    /**
     * 舞曲推荐列表、舞单 下支舞卡片 推荐列表
     * 推荐舞卡片列表展示
     *
     * @param nextDanceInfo 下一支舞信息
     */
    private void showRecommendOrMenuNextDanceDetail(YSJDNextDanceInfo nextDanceInfo) {
        if (rlDanceMenuNext == null || rlDanceRecommend == null || getActivity() == null) {
            return;
        }
        List<CourseModel> danceMenuNextList = nextDanceInfo.nextCourseList;
        List<CourseModel> danceRecommendList = nextDanceInfo.recommendedDanceCourse;
        // Recommendations take priority: when the server sends any, the next-dance section is
        // hidden and only recommended cards are built.
        if (danceRecommendList == null || danceRecommendList.size() == 0) {
            rlDanceRecommend.setVisibility(View.GONE);
            if (danceMenuNextList == null || danceMenuNextList.size() <= 0) {
                rlDanceMenuNext.setVisibility(View.GONE);
            } else {
                //处理舞单 倒计时
                mNextCourseModel = danceMenuNextList.get(0);
                // Cards are built before the countdown starts, because building resets
                // lineCountDownView and takes it from the first inflated card.
                buildRecommndOrMemuNextView(llDanceMenuNextContainer, danceMenuNextList, true);
                if (mNextCourseModel != null) {
                    // The title bar stays hidden, while keeping its space, unless the next
                    // course's danceStatus is 1.
                    if (mNextCourseModel.danceStatus != 1) {
                        rlDanceMenuNextTitle.setVisibility(View.INVISIBLE);
                    } else {
                        rlDanceMenuNextTitle.setVisibility(View.VISIBLE);
                        boolean isDanceMenuFinished = false;
                        if (getActivity() != null) {
                            // Reads the isFinished entry of the serializable map extra "data";
                            // only the exact string "true" counts as finished.
                            Map map = (Map) getActivity().getIntent().getSerializableExtra("data");
                            if (map != null) {
                                isDanceMenuFinished = "true".equals(map.get("isFinished"));
                            }
                        }
                        // The static start-next title is used for entrance 3, an unfinished menu
                        // or a non-continuous menu. The eight-second countdown starts only when
                        // none of these hold.
                        if (mEntrance == 3
                                || !isDanceMenuFinished//舞单未完成
                                || !YSBSCourseService.getInstance().isDanceMenuContinuous()) {//舞单不连续
                            showDanceMenuNextTitle(false, 0);
                        } else {
                            //处理倒计时
                            startDanceMenuNextCountDown();
                            if (lineCountDownView != null) {
                                lineCountDownView.setVisibility(View.VISIBLE);
                                // The line countdown takes milliseconds, here 8 × 1000 = 8000.
                                lineCountDownView.startCountdown(wholeTimeSecond * 1000);//8S倒计时
                            }
                        }
                    }
                }
                rlDanceMenuNext.setVisibility(View.VISIBLE);
            }
        } else {
            rlDanceMenuNext.setVisibility(View.GONE);
            buildRecommndOrMemuNextView(llDanceRecommendContainer, danceRecommendList, false);
            rlDanceRecommend.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 舞单 开始下一支舞倒计时
     */
    private void startDanceMenuNextCountDown() {
        // Needs a next course. It resets the counter and drops any queued tick before posting the
        // first one a second later, so a restart never runs two loops at once.
        if (handler == null || mNextCourseModel == null) {
            return;
        }
        isDanceMenuNextTitleInCountdown = true;
        showDanceMenuNextTitle(true, wholeTimeSecond);
        curConsumedTimeSecond = 0;
        isDanceMenuNextCountdownWorking = true;
        handler.removeMessages(MSG_DANCE_MENU_NEXT_COUNTDOWN);
        Message message = handler.obtainMessage(MSG_DANCE_MENU_NEXT_COUNTDOWN);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * 取消舞单下支舞倒计时
     */
    private void cancelDanceMenuNextCountdown() {
        // Removes the queued tick and clears the countdown flag, so a tick already being handled
        // also stops; the line countdown is stopped and hidden as well.
        if (handler == null || mNextCourseModel == null) {
            return;
        }
        isDanceMenuNextTitleInCountdown = false;
        handler.removeMessages(MSG_DANCE_MENU_NEXT_COUNTDOWN);
        isDanceMenuNextCountdownWorking = false;
        showDanceMenuNextTitle(false, 0);
        if (lineCountDownView != null) {
            lineCountDownView.stopCountdown();
            lineCountDownView.setVisibility(View.GONE);
        }
    }


    /**
     * 舞曲 下支舞内容展示
     *
     * @param llRecommendContainer 容纳卡片的容器
     * @param courseModels         舞曲 下支舞 数据
     * @param isDanceMenuNext      true：下支舞 false 推荐舞
     */
    private void buildRecommndOrMemuNextView(LinearLayout llRecommendContainer, List<CourseModel> courseModels, boolean isDanceMenuNext) {
        if (getActivity() == null || llRecommendContainer == null) {
            return;
        }
        // Fallback for when initView ran without an activity and the sizes are still zero.
        if (recommendDanceCardWidth == 0
                || recommendDanceCardHeight == 0
                || recommendDanceCardMargin == 0
        ) {
            recommendDanceCardWidth = DisplayUtils.dp2px(getActivity(), 165);
            recommendDanceCardHeight = DisplayUtils.dp2px(getActivity(), 213);
            recommendDanceCardMargin = DisplayUtils.dp2px(getActivity(), 10);
        }
        // Old cards and the cached countdown line are cleared together, so a rebuild never keeps
        // the line from a removed card.
        llRecommendContainer.removeAllViews();
        lineCountDownView = null;
        for (int i = 0; i < courseModels.size(); i++) {
            CourseModel model = courseModels.get(i);
            // Courses with danceStatus 0 get no card, so the container can hold fewer cards than
            // the list has entries.
            if (model == null || model.danceStatus == 0) {
                continue;
            }
            View  imaginationRowOneView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_ysjd_recommend_dance_item, null);
            // Each card has a fixed size and a right margin only, so every card takes 165 dp plus
            // a 10 dp gap.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(recommendDanceCardWidth, recommendDanceCardHeight);
            p.setMargins(0, 0, recommendDanceCardMargin, 0);
            imaginationRowOneView.setLayoutParams(p);

            TextView tvItemCourseName = imaginationRowOneView.findViewById(R.id.tv_item_course_name);
            TextView tvItemCourseCompleteNum = imaginationRowOneView.findViewById(R.id.tv_course_complete_num);
            TextView tvItemCourseTime = imaginationRowOneView.findViewById(R.id.tv_item_course_time);
            TextView tvItemCourseKcal = imaginationRowOneView.findViewById(R.id.tv_item_course_kcal);
            TextView tvDifficulty = imaginationRowOneView.findViewById(R.id.tv_course_difficulty);
            ImageView ivUnlock = imaginationRowOneView.findViewById(R.id.iv_course_unlock);//解锁
            ImageView ivVip = imaginationRowOneView.findViewById(R.id.iv_course_vip);//VIP
            RoundedImageView ivItemCourseCover = imaginationRowOneView.findViewById(R.id.iv_item_course_image);//推荐舞曲 封面
            // Only the first inflated card's countdown line is kept.
            if (lineCountDownView == null) {
                lineCountDownView = imaginationRowOneView.findViewById(R.id.lcdv_countdown);//倒计时线
            }

            if (model.image != null) {
                ImageManager.load(getActivity(), model.image.url, ivItemCourseCover);
            }

            tvItemCourseName.setText(model.courseName);//舞曲名称
            // The completion count goes through the ten-thousand converter and is followed by the
            // localized suffix string.
            tvItemCourseCompleteNum.setText(String.format("%s%s", CommonFactory.getConvertTenThousandNumber(model.completeNumber), (getResources().getString(R.string.ysjd_dance_complete_num))));//完成数
            tvItemCourseTime.setText(DateHelper.transform(model.danceDuration));//消耗时间
            tvItemCourseKcal.setText(String.format(Locale.getDefault(), "%dkcal", (int) model.consumedCalories));//消耗卡路里
            tvDifficulty.setText(CommonFactory.getDifficultyDanceChineseString(model.difficulty));//难度
            //判断是否vip 锁
            if (model.vipCourse) {
                // Lock icons apply only to VIP courses, and only statuses 2 and 1 change an icon;
                // other statuses leave both icons as inflated.
                if (model.danceStatus == 2) {//解锁
                    ivUnlock.setVisibility(View.VISIBLE);
                } else if (model.danceStatus == 1) {//VIP
                    ivVip.setVisibility(View.VISIBLE);
                }
            }
            llRecommendContainer.addView(imaginationRowOneView);
        }
    }

    /**
     * 显示评级动效
     */
    private void showLevelLottie() {
        // Plays once per call; the added listener hides the animation again when it ends or is
        // cancelled.
        lavRating.setVisibility(View.VISIBLE);
        lavRating.playAnimation();
        lavRating.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lavRating.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                lavRating.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    // Scales the info row and returns the height it shrank by, used as offset for the next row
    private int scaleReportInfo(RelativeLayout rl, float scale, int paddingOffset, boolean isAllScreen) {
        // Without an activity it returns 0 and changes nothing.
        if (getActivity() == null) {
            return 0;
        }
        int width = DisplayUtils.dp2px(getActivity(), 160);
        int height = DisplayUtils.dp2px(getActivity(), 24);

        // On devices that are not full screen, the row is resized to 90% of 160×24 dp through its
        // existing params.
        if (!isAllScreen) {
            ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
            float r = 0.9f;
            width = Math.round(width * r);
            height = Math.round(height * r);
            layoutParams.width = width;
            layoutParams.height = height;
            rl.setLayoutParams(layoutParams);
        }

        // The unscaled first row keeps its params and reports no shrink.
        if (scale == 1) {
            return 0;
        }

        // Scaling from the top-left corner keeps the row's left and top edges in place, which
        // leaves the empty space below it.
        rl.setPivotX(0);
        rl.setPivotY(0);
        rl.setScaleX(scale);
        rl.setScaleY(scale);

        int marginTop = DisplayUtils.dp2px(getActivity(), 5);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, height);
        // A top margin of 5 dp minus the previous row's shrink pulls this row up, and the result
        // can be negative.
        layoutParam.topMargin = marginTop - paddingOffset;
        rl.setLayoutParams(layoutParam);

        // With a 48 px height and 5 dp = 10 px: 0.9 returns 5, 0.81 returns round(9.12) = 9, and
        // 0.729 returns 13. The next rows' top margins then become 10−5 = 5, 10−9 = 1 and 10−13 =
        // −3 px.
        return Math.round(height * (1f - scale));
    }

    /**
     * Slides the view from its current translation to distance dp while fading it from 0 to 1,
     * after a delay of start ms.
     */
    private void animatorReportInfo(View v, int start, int duration, boolean onePixel, int distance, Animator.AnimatorListener listener) {
        if (getActivity() == null) {
            return;
        }
        AnimatorSet animatorSet2 = new AnimatorSet();
        // Rows flagged onePixel move 90% as far on devices that are not full screen: 16 dp becomes
        // round(14.4) = 14 dp.
        if (onePixel && !isAllScreen) {
            distance = (int) Math.round(distance * 0.9);
        }
        ObjectAnimator moveAnimatorX = ObjectAnimator.ofFloat(v, "translationX", DisplayUtils.dp2px(getActivity(), distance));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "Alpha", 0f, 1f);

        animatorSet2.setDuration(duration);
        animatorSet2.setStartDelay(start);

        animatorSet2.play(moveAnimatorX).with(alphaAnimator);
        if (listener != null) {
            animatorSet2.addListener(listener);
        }
        animatorSet2.start();
    }

    private void showInfoBg(RelativeLayout rankDancer, RelativeLayout rankCombo, RelativeLayout rankGood, RelativeLayout rankMiss, RelativeLayout rankPerfect, String grading) {
        // Only grades S and A get the highlight background; any other value, including null, gets
        // the other one.
        if (!"S".equals(grading) && !"A".equals(grading)) {
            rankDancer.setBackgroundResource(R.drawable.bg_dance_report_level_b_c_d);
            rankCombo.setBackgroundResource(R.drawable.bg_dance_report_level_b_c_d);
            rankGood.setBackgroundResource(R.drawable.bg_dance_report_level_b_c_d);
            rankMiss.setBackgroundResource(R.drawable.bg_dance_report_level_b_c_d);
            rankPerfect.setBackgroundResource(R.drawable.bg_dance_report_level_b_c_d);
        } else {
            rankDancer.setBackgroundResource(R.drawable.bg_dance_report_level_s_a);
            rankCombo.setBackgroundResource(R.drawable.bg_dance_report_level_s_a);
            rankGood.setBackgroundResource(R.drawable.bg_dance_report_level_s_a);
            rankMiss.setBackgroundResource(R.drawable.bg_dance_report_level_s_a);
            rankPerfect.setBackgroundResource(R.drawable.bg_dance_report_level_s_a);
        }
    }

    /**
     * 是否显示舞王标识
     */
    private void showDanceQueen(boolean dancingQueen, ImageView ivDanceQueen) {
        if (dancingQueen) {
            ivDanceQueen.setVisibility(View.VISIBLE);
        } else {
            ivDanceQueen.setVisibility(View.GONE);
        }
    }

    /**
     * 显示评级
     *
     * @param ivLevel 评级控件
     * @param level   评级等级
     */
    private void showLevel(ImageView ivLevel, String level) {
        // S and A also play the rating animation; unknown or null grades fall back to the D image.
        if ("S".equals(level)) {
            showLevelLottie();
            ivLevel.setImageResource(R.drawable.dance_level_s);
        } else if ("A".equals(level)) {
            showLevelLottie();
            ivLevel.setImageResource(R.drawable.dance_level_a);
        } else if ("B".equals(level)) {
            ivLevel.setImageResource(R.drawable.dance_level_b);
        } else if ("C".equals(level)) {
            ivLevel.setImageResource(R.drawable.dance_level_c);
        } else {
            ivLevel.setImageResource(R.drawable.dance_level_d);
        }
    }

    /**
     * 是否显示 破纪录
     */
    private void showNewRecord(ImageView ivNewRecord, boolean recordBreaking) {
        if (recordBreaking) {
            ivNewRecord.setVisibility(View.VISIBLE);
        } else {
            ivNewRecord.setVisibility(View.GONE);
        }
    }

    /**
     * 填充排行舞者信息
     *
     * @param billboardData 舞者
     * @param rl_item       舞者view
     */
    private void fillItemInfo(BillboardItemModel billboardData, RelativeLayout rl_item) {
        rl_item.setVisibility(View.VISIBLE);
        TextView tv_rank = (TextView) rl_item.findViewById(R.id.tv_item_rank_num);
        RoundedImageView iv_head = (RoundedImageView) rl_item.findViewById(R.id.iv_item_rank_img);
        TextView tv_name = (TextView) rl_item.findViewById(R.id.tv_item_rank_name);
        TextView tv_score = (TextView) rl_item.findViewById(R.id.tv_item_rank_score);

        ViewHelper.setTextFontType(tv_score);
        ViewHelper.setTextFontType(tv_rank);

        // The current user is found by comparing MD5 hashes of the login id and the entry's id as
        // text. That entry is drawn in red with a border of width 2.
        if (MD5Utils.getMd5Value(LoginController.getUserId()).equals(MD5Utils.getMd5Value("" + billboardData.userId))) {
            tv_rank.setTextColor(getResources().getColor(R.color.red_ff2b59));
            tv_name.setTextColor(getResources().getColor(R.color.red_ff2b59));
            tv_score.setTextColor(getResources().getColor(R.color.red_ff2b59));
            iv_head.setBorderWidth(2f);
            iv_head.setBorderColor(getResources().getColor(R.color.red_ff2b59));
            if (billboardData.profilePicture != null && billboardData.profilePicture.url != null) {
                ImageManager.load(this, CommonFactory.buildImageUrl(billboardData.profilePicture), iv_head);
            } else {
                // The user's own entry without a picture falls back to the login avatar.
                ImageManager.load(this, LoginController.getAvatar(), iv_head);
            }
        } else {
            // Other users' avatars are dimmed to 40% opacity, and they get the default avatar when
            // there is no picture.
            iv_head.setAlpha(0.4f);
            if (billboardData.profilePicture != null && billboardData.profilePicture.url != null) {
                ImageManager.load(this, CommonFactory.buildImageUrl(billboardData.profilePicture), iv_head);
            } else {
                iv_head.setImageResource(R.drawable.avatar_male);
            }
        }

        tv_rank.setText(String.valueOf(billboardData.rank));
        tv_name.setText(String.valueOf(billboardData.userName));
        // The score is rounded to the nearest whole number.
        tv_score.setText(String.valueOf(Math.round(billboardData.score)));
    }


    public void setPageChangeListener(JDReportPageChangeListener mPageChangeListener) {
        this.mPageChangeListener = mPageChangeListener;
    }


    private DanceReportModel mDanceReportModel;
    private String mDanceCompleteInfo;
    /**
     * Entrance 3 keeps the next-dance title static instead of counting down.
     */
    private int mEntrance;

    /**
     * Must be called before the view is created, since initView reads the stored model at once.
     */
    public void setData(DanceReportModel danceReportModel, String danceCompleteInfo, int entrance) {
        this.mDanceReportModel = danceReportModel;
        this.mDanceCompleteInfo = danceCompleteInfo;
        this.mEntrance = entrance;
    }

    private View rlProductCard;//商品 卡

    private boolean isDanceComplete(String json, float danceDuration) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int missCount = jsonObject.getInt("missCount");
            int mGoodCount = jsonObject.getInt("goodCount");
            int perfectCount = jsonObject.getInt("perfectCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    private void exitProcess() {
        if (getActivity() == null) {
            return;
        }

        release();
        YSBSCourseService.getInstance().exitCourse(2);
    }


    @Override
    public void release() {
        // After the base cleanup, this finishes the host activity; both the end of the countdown
        // and a title tap reach here.
        super.release();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
