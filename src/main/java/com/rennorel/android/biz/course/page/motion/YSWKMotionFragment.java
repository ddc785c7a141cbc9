/*
 * Runs one exercise step of a guided course. It builds a screen with a demo video, a skeleton
 * overlay, floater targets, a progress bar and a count label, and places them according to
 * portrait or landscape mode. It then reacts to EventBus events. Count and hold events update the
 * label with a pulse animation and move the course to the next motion when a threshold is reached.
 * Voice prompts from rule events and tempo events share one throttle, which release() resets. At
 * motion index 7 a calorie display grows to the centre, shrinks to the bottom at 3 kcal, and the
 * course exits at 10 kcal.
 */
package com.rennorel.android.biz.course.page.motion;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.component.kcal.KcalComponent;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.biz.course.view.RuleCheckView;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.VideoViewManager;
import com.rennorel.android.thirdparty.growingio.GIOManager;
import com.otaliastudios.cameraview.CameraLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Content comes from CourseService.currentMotion() rather than from fragment arguments, so the
 * step shown depends on the course state at the time onActivityCreated runs.
 */
public class YSWKMotionFragment extends BaseMotionFragment{
    private static final String TAG = YSWKMotionFragment.class.getSimpleName();

    private View parentView;
    private VideoView vvMotion;
    private ProgressBar progressBar;
    private View vCompleted;
    private TextView tvCompleted;
    private SkeletonView skeletonView;
    private RuleCheckView ruleCheckView;
    /**
     * Set when the 10 kcal threshold fires, so later calorie callbacks cannot run the exit
     * sequence a second time.
     */
    private boolean isExitCourse;
    /**
     * Set when the calorie display first moves back to the bottom, so the shrink animation runs at
     * most once.
     */
    private boolean kcalShrink;
    /**
     * Shared by the rule-prompt and tempo-prompt handlers and capped at 3; release() sets it back
     * to 0.
     */
    private int mMotionNoticeTriggerRulesCount = 0;//已播报的提示次数
    /**
     * Wall-clock milliseconds; starting at 0 means the first prompt always passes the 7000 ms gap
     * check.
     */
    private long mMotionLastNoticeTriggerRulesMS = 0L;//上次语音播报的时间

    /**
     * Holds the positionRange of each floater that passes the ObjectHelper check, in floaterList
     * order, for floaterView.setList.
     */
    private List<RangeModel> rangeList;

    /**
     * The arguments Bundle is left empty; nothing is read from it here.
     */
    public static YSWKMotionFragment newInstance() {
       YSWKMotionFragment fragment = new YSWKMotionFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generic event is sent on every create, while the step-specific start events are sent
        // only for indices 3, 5 and 7.
        GIOManager.track("client_rookie_motion_sw");
        if (CourseService.getInstance().getCurrentMotionIndex()==3){
            GIOManager.track("client_rookie_startquietsquat");
        }else if (CourseService.getInstance().getCurrentMotionIndex()==5){
            GIOManager.track("client_rookie_startjab");
        }else if (CourseService.getInstance().getCurrentMotionIndex()==7){
            GIOManager.track("client_rookie_startjumping");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_yswk_motion, container, false);
        vvMotion = parentView.findViewById(R.id.vv_motion);
        progressBar = parentView.findViewById(R.id.pb_motion);
        tvCompleted = parentView.findViewById(R.id.tv_motion_completed);
        floaterView = parentView.findViewById(R.id.v_floater);
        vCompleted = parentView.findViewById(R.id.ll_motion_completed);
        skeletonView=parentView.findViewById(R.id.skeletonView);

        // The bar starts hidden even though showContent later sets its layout and its max.
        progressBar.setVisibility(View.GONE);
        // In non-debug builds ruleCheckView stays null, which is why onDestroy checks it before
        // use.
        if(AppManager.isDebug()) {
            ruleCheckView = parentView.findViewById(R.id.ruleCheckView);
            ruleCheckView.onCreate();
        }

        // CameraLogger.setLogLevel is static, so this raises the camera library's log level for
        // the whole process and not just for this screen.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"DIN_Alternate_Bold.ttf");
        tvCompleted.setTypeface(typeface);
        return parentView;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // The calorie component and its listener are created only for the motion at index 7.
        if(CourseService.getInstance().getCurrentMotionIndex() == 7) {
            // 卡路里
            final ViewGroup kcalContainer = view.findViewById(R.id.v_kcal_container);
            KcalComponent kcalComponent = new KcalComponent();
            kcalComponent.add(getChildFragmentManager(), R.id.v_kcal_container);
            // The manager is reset and set up with a target of 100 before the listener is
            // attached.
            KcalCalculateManager.getInstance().reset();
            KcalCalculateManager.getInstance().setCurCourseTargetKcal(100);
            KcalCalculateManager.getInstance().setStaticMotion(false);
            KcalCalculateManager.getInstance().addKcalCalculateListener(new KcalCalculateManager.OnKcalCalculateListener() {
                @Override
                public void onCalculate(double curKcal, final double totalKcal) {
                    LogHelper.i(TAG, "onCalculate curKcal " + curKcal + " totalKcal " + totalKcal);
                    // Both the flags and the layout changes are handled inside the posted
                    // runnable, not on the thread that calls onCalculate.
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The 10 kcal branch is tested first. For example, if the total jumps
                            // from 2 to 11 in one callback, the course exits without ever
                            // shrinking the display.
                            if (totalKcal >= 10 && !isExitCourse) {
                                isExitCourse = true;
                                // Order matters here: release() records the finish event and
                                // clears the prompt throttle before exitCourse(true) leaves the
                                // course.
                                KcalCalculateManager.getInstance().skip2MaxLevel();
                                release();
                                CourseService.getInstance().exitCourse(true);
                            } else if (totalKcal >= 3 && !kcalShrink) {
                                kcalShrink = true;
                                // This reverses the grow step. The delayed transition animates the
                                // rule change from centred to bottom over 1000 ms, while the scale
                                // goes from 3 to 1 over the same 1000 ms.
                                AutoTransition transition = new AutoTransition();
                                transition.setDuration(1000);
                                TransitionManager.beginDelayedTransition(kcalContainer, transition);
                                // The cast requires kcalContainer to sit inside a RelativeLayout.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kcalContainer.getLayoutParams();
                                params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                kcalContainer.setLayoutParams(params);

                                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(kcalContainer, "scaleX", 3f, 1f);
                                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(kcalContainer, "scaleY", 3f, 1f);

                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(scaleXAnim, scaleYAnim);
                                animatorSet.setDuration(1000);
                                animatorSet.start();
                            }
                        }
                    });
                }

                @Override
                public void onLevel(int level, float progress) {
                }
            });

            // Posting to the container delays the grow step until the view has been laid out.
            // beginDelayedTransition must be called before setLayoutParams so that the move to the
            // centre is animated.
            kcalContainer.post(new Runnable() {
                @Override
                public void run() {
                    AutoTransition transition = new AutoTransition();
                    transition.setDuration(1000);
                    TransitionManager.beginDelayedTransition(kcalContainer, transition);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kcalContainer.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    kcalContainer.setLayoutParams(params);

                    // The scale ends at 3, and the later shrink branch starts from that same 3.
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(kcalContainer, "scaleX", 1f, 3f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(kcalContainer, "scaleY", 1f, 3f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnim, scaleYAnim);
                    animatorSet.setDuration(1000);
                    animatorSet.start();
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewHelper.resize2BestViewIn916(skeletonView);
    }

    @Override
    public int getRootLayout() {
        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model is read here, after the views exist, and showContent returns early if it fails
        // the ObjectHelper check.
        this.motionModel = CourseService.getInstance().currentMotion();
        showContent();
    }

    public void showContent() {
        if(ObjectHelper.isIllegal(this.motionModel))
            return;

        // Illegal floaters are skipped one by one. If the whole list fails the check, rangeList
        // keeps its previous value, which is null on the first call.
        if(!ObjectHelper.isIllegal(this.motionModel.floaterList)) {
            rangeList = new ArrayList<>();
            for (MotionModel.FloaterModel floaterModel : this.motionModel.floaterList) {
                if(ObjectHelper.isIllegal(floaterModel)) {
                    continue;
                }

                rangeList.add(floaterModel.positionRange);
            }

            // The 500 ms delay lets floaterView be measured first, so getWidth() returns its
            // laid-out width. The null-activity check skips the update if the fragment has been
            // detached in the meantime.
            parentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // postDelayed already runs on the main thread, so runOnUiThread executes the
                    // body at once on that thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            floaterView.setList(rangeList, floaterView.getWidth());
                        }
                    });
                }
            }, 500);
        }

        // The video starts only when the model has a non-empty ossFileId; otherwise vvMotion is
        // left idle.
        if (this.motionModel.video != null && !TextUtils.isEmpty(this.motionModel.video.ossFileId)) VideoViewManager.start(getActivity(), vvMotion, this.motionModel.video.ossFileId, true);

        // In landscape the progress bar is inset by blank on both sides. The video becomes a
        // 160×90 dp box at the top end, 30 dp from the top and blank from the end. In portrait the
        // bar is lifted blank pixels from the bottom and the video keeps its XML layout.
        if (!CourseService.getInstance().isCurrentMotionPortrait()){
            int blank=CourseService.getInstance().getLandscapeBlank();
            // The "width" label actually prints the landscape blank value.
            LogHelper.i(TAG,"width:"+blank);
            RelativeLayout.LayoutParams progressBarParam=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dp2px(getActivity(),10));
            progressBarParam.setMargins(blank,0,blank,0);
            progressBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setLayoutParams(progressBarParam);

            RelativeLayout.LayoutParams videoParam=new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(),160),DisplayUtils.dp2px(getActivity(),90));
            videoParam.setMargins(0,DisplayUtils.dp2px(getActivity(),30),blank,0);
            videoParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            vvMotion.setLayoutParams(videoParam);

            // The completed badge gets the same 80 dp box and 10 dp top-left margins in both
            // orientations.
            RelativeLayout.LayoutParams completedParam=new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(),80),DisplayUtils.dp2px(getActivity(),80));
            completedParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            completedParam.setMargins(DisplayUtils.dp2px(getActivity(),10),DisplayUtils.dp2px(getActivity(),10),0,0);
            vCompleted.setLayoutParams(completedParam);
        }else {
            int blank=CourseService.getInstance().getPortraitBlank();
            LogHelper.i(TAG,"blank:"+blank);
            RelativeLayout.LayoutParams progressBarParam=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dp2px(getActivity(),10));
            progressBarParam.setMargins(0,0,0,blank);
            progressBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setLayoutParams(progressBarParam);

            RelativeLayout.LayoutParams completedParam=new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(),80),DisplayUtils.dp2px(getActivity(),80));
            completedParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            completedParam.setMargins(DisplayUtils.dp2px(getActivity(),10),DisplayUtils.dp2px(getActivity(),10),0,0);
            vCompleted.setLayoutParams(completedParam);
        }

        // motionCountdown is in seconds and is converted to milliseconds, with any fraction of a
        // millisecond cut off. For example, 45.5 gives 45500, which becomes the bar's max.
        long countdown = (long) (this.motionModel.motionCountdown * 1000);

        progressBar.setMax((int)countdown);
    }



    @Override
    public void release() {
        mMotionNoticeTriggerRulesCount = 0;
        mMotionLastNoticeTriggerRulesMS = 0L;

        // The finish events mirror the start events sent in onCreate for indices 3, 5 and 7.
        if (CourseService.getInstance().getCurrentMotionIndex()==3){
            GIOManager.track("client_rookie_finishquietsquat");
        }else if (CourseService.getInstance().getCurrentMotionIndex()==5){
            GIOManager.track("client_rookie_finishjab");
        }else if (CourseService.getInstance().getCurrentMotionIndex()==7){
            GIOManager.track("client_rookie_finishjumping");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Non-null only in debug builds, where onCreateView started it.
        if(ruleCheckView!=null) {
            ruleCheckView.onDestroy();
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.MotionPauseEvent event) {

    }

    @Subscribe
    public void onEvent(EventBusEvents.MotionResumeEvent event) {

    }

    @Subscribe
    public void onEvent(EventBusEvents.ContinueEvent event) {

    }

    /**
     * Pulses the count. The color goes from 0xdeff24 to 0xffffff over 500 ms while tvCompleted
     * scales from 1.2 to 1.0. The scale always targets tvCompleted, whatever textView is passed
     * in.
     */
    public void countAnimation(final TextView textView){
        AnimatorSet animatorSet = new AnimatorSet();
        // ofInt values have no alpha byte, so ArgbEvaluator produces colors with alpha 0, and
        // getRGB restores full opacity before the color is applied.
        ValueAnimator va = ValueAnimator.ofInt(0xdeff24,0xffffff);
        va.setEvaluator(new ArgbEvaluator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value =(Integer) animation.getAnimatedValue();
                textView.setTextColor(getRGB(value));
            }
        });
        va.setDuration(500).start();
        ObjectAnimator scaleXAnim= ObjectAnimator.ofFloat(tvCompleted,"scaleX",1.2f,1.0f);
        ObjectAnimator scaleYAnim= ObjectAnimator.ofFloat(tvCompleted,"scaleY",1.2f,1.0f);
        animatorSet.playTogether(scaleXAnim,scaleYAnim);
        animatorSet.setDuration(500).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.FloaterTouchCountChangedEvent event) {
        LogHelper.i(TAG, "FloaterTouchCountChangedEvent roundTimes == " + event.roundTimes);
        // setTextSize without a unit uses sp, so the label is set to 60 sp on every update.
        tvCompleted.setTextSize(60);
        tvCompleted.setText(String.valueOf(event.roundTimes));
        countAnimation(tvCompleted);
        // Only the motion at index 5 advances, and only when the count is exactly 20; other
        // motions just display the count.
        if (CourseService.getInstance().getCurrentMotionIndex()==5&&event.roundTimes==20){
            release();
            CourseService.getInstance().enterNextMotion();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.HoldingTimeChangedEvent event) {
        LogHelper.i(TAG, "HoldingTimeChangedEvent holdingTime == " + event.holdingTime);
        tvCompleted.setTextSize(60);
        tvCompleted.setText(String.valueOf(event.holdingTime));
        countAnimation(tvCompleted);
        // This applies to any motion index and needs an exact match, so a value that skips past 10
        // does not advance the course.
        if (event.holdingTime==10){
            release();

            CourseService.getInstance().enterNextMotion();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.FloaterTouchedEvent event) {
        LogHelper.i(TAG, "FloaterTouchedEvent");
        // The touched floater is looked up in floaterView by the rangeId of its position range.
        this.floaterView.touchFloater(event.model.positionRange.rangeId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.TriggerRuleOccuredEvent event) {
        LogHelper.i(TAG, "TriggerRuleOccuredEvent");
        MotionModel.PoseRuleModel poseRuleModel = event.ruleModel;
        if (poseRuleModel != null){
            // A prompt plays only if fewer than 3 have played and at least 7000 ms have passed
            // since the last one. For example, prompts at 0 s, 7 s and 14 s block every later one
            // until release(). A rule with no audio still uses up a slot and restarts the timer.
            if (mMotionNoticeTriggerRulesCount < 3 && System.currentTimeMillis() - mMotionLastNoticeTriggerRulesMS >= 7000){
                if (poseRuleModel.ruleAudio != null){
                    // audioType 3 plays a downloaded file by ossFileId; every other type plays a
                    // raw resource found by audioFileName.
                    if(poseRuleModel.ruleAudio.audioType == 3) {
                        MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), poseRuleModel.ruleAudio.ossFileId);
                    } else {
                        MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), poseRuleModel.ruleAudio.audioFileName));
                    }
                }
                mMotionLastNoticeTriggerRulesMS = System.currentTimeMillis();
                mMotionNoticeTriggerRulesCount++;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.NoticeTooFastOrTooSlowEvent event) {
        MotionModel motionModel = event.motionModel;
        if (motionModel != null){
            // This shares the counter and the timer with the rule prompts, so the two kinds of
            // prompt together are limited to 3.
            if (mMotionNoticeTriggerRulesCount < 3 && System.currentTimeMillis()
                    - mMotionLastNoticeTriggerRulesMS >= 7000){
                // Type 1 uses tooFastAudio and type 2 uses tooSlowAudio. Any other type plays
                // nothing but still uses a slot and resets the timer.
                if (event.type == 1){
                    if (motionModel.tooFastAudio != null){
                        if(motionModel.tooFastAudio.audioType == 3) {
                            MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), motionModel.tooFastAudio.ossFileId);
                        } else {
                            MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), motionModel.tooFastAudio.audioFileName));
                        }
                    }
                }else if (event.type == 2){
                    if (motionModel.tooSlowAudio != null){
                        if(motionModel.tooSlowAudio.audioType == 3) {
                            MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), motionModel.tooSlowAudio.ossFileId);
                        } else {
                            MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), motionModel.tooSlowAudio.audioFileName));
                        }
                    }
                }
                mMotionNoticeTriggerRulesCount++;
                mMotionLastNoticeTriggerRulesMS = System.currentTimeMillis();
            }
        }
    }

    /**
     * Masks out the three color channels and rebuilds the color with Color.rgb, which sets alpha
     * to 0xff. For example, 0x00deff24 gives red 0xde, green 0xff and blue 0x24, so the result is
     * 0xffdeff24.
     */
    private int getRGB(int colorValue) {
        int red = (colorValue & 0xff0000) >> 16;
        int green = (colorValue & 0xff00) >> 8;
        int blue = (colorValue & 0xff);
        return Color.rgb(red, green, blue);
    }
}
