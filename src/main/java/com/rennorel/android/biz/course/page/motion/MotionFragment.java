/*
 * Plays one motion of a course: a looping demo video, a countdown progress bar, floater targets, a
 * calorie panel and spoken coaching cues, all laid out around a screen blank that depends on
 * whether the motion is portrait or landscape. onActivityCreated reads the current motion from
 * CourseService and calls showContent, which builds the floater ranges, starts the VideoManager,
 * places the views and starts the CountDownHelper. EventBus events then drive pause and resume,
 * the completed-count label and the throttled audio cues. When the countdown ends, release stops
 * everything and finishes the activity, and CourseService moves on to the next motion. In debug
 * builds an orientation sensor shows the phone's tilt angle on screen.
 */
package com.rennorel.android.biz.course.page.motion;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.component.kcal.KcalComponent;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.biz.course.view.RuleCheckView;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.CountDownHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.VideoManager;
import com.rennorel.android.download.model.CloudBasisModel;
import com.rennorel.android.download.tool.AnalyzeUtils;
import com.rennorel.android.thirdparty.growingio.GIOManager;
import com.otaliastudios.cameraview.CameraLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MotionFragment extends BaseMotionFragment implements SensorEventListener
{

    private static final String TAG = MotionFragment.class.getSimpleName();

    /**
     * The Bundle is empty; the motion to show is not passed in but read from CourseService once
     * the activity exists.
     */
    public static MotionFragment newInstance() {
        Bundle args = new Bundle();
        MotionFragment fragment = new MotionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GIOManager.track("client_maincourse_motion_sw");
    }

    private TextureView vvMotion;
    private View vCompleted;
    private ProgressBar progressBar;
    private TextView tvCompleted;
    private FrameLayout flVideoContainer;
    private RelativeLayout rvKcal;
    private SkeletonView skeletonView;
    private RuleCheckView ruleCheckView;
    private View parentView;
    /**
     * Position ranges of the valid floaters, collected in showContent and handed to floaterView
     * after a delay.
     */
    private List<RangeModel> rangeList;

    private TextView tvAngle;
    private SensorManager sensorManager;
    private Sensor sensor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_motion, container, false);
        vvMotion = parentView.findViewById(R.id.vv_motion);
        progressBar = parentView.findViewById(R.id.pb_motion);
        tvCompleted = parentView.findViewById(R.id.tv_motion_completed);
        // floaterView and motionModel are not declared here; they are inherited fields that this
        // class fills and uses.
        floaterView = parentView.findViewById(R.id.v_floater);
        vCompleted = parentView.findViewById(R.id.ll_motion_completed);
        skeletonView = parentView.findViewById(R.id.skeletonView);
        tvAngle = parentView.findViewById(R.id.tv_motion_angle);
        rvKcal = parentView.findViewById(R.id.v_kcal_container);
        flVideoContainer = parentView.findViewById(R.id.v_motion_video_container);

        // The angle readout and the rule check view are only wired up in debug builds, so
        // ruleCheckView stays null otherwise.
        if (AppManager.isDebug()) {
            tvAngle.setVisibility(View.VISIBLE);
            ruleCheckView = parentView.findViewById(R.id.ruleCheckView);
            ruleCheckView.onCreate();
        }

        CameraLogger.setLogLevel(0);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"DIN_Alternate_Bold.ttf");
        tvCompleted.setTypeface(typeface);

        // The null checks keep one SensorManager and sensor across repeated view creation;
        // onResume later registers this fragment against that sensor.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE); // 获取SensorManager 负责管理传感器
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); // 关于方向的传感
            }
        }

        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewHelper.resize2BestViewIn916(skeletonView);

        new KcalComponent()
                .add(getChildFragmentManager(), R.id.v_kcal_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init view
        motionModel = CourseService.getInstance().currentMotion();
        // showContent needs motionModel set first; it returns at once if the motion is missing or
        // illegal.
        showContent();
    }

    /**
     * Shared throttle for the rule and too-fast/too-slow audio cues: at most three cues per
     * motion, at least 7 seconds apart. release resets both.
     */
    private int mMotionNoticeTriggerRulesCount = 0;
    private long mMotionLastNoticeTriggerRulesMS = 0;

    public void showContent() {

        if (ObjectHelper.isIllegal(motionModel)) {
            return;
        }

        // show Floater
        if (!ObjectHelper.isIllegal(motionModel.floaterList)) {
            // A fresh list per call, with illegal floater entries skipped, so the list may be
            // shorter than floaterList.
            rangeList = new ArrayList<>();

            for (MotionModel.FloaterModel floaterModel:motionModel.floaterList) {
                if (ObjectHelper.isIllegal(floaterModel)) {
                    continue;
                }
                rangeList.add(floaterModel.positionRange);
            }

            // The 500 ms delay lets layout run first, since floaterView.getWidth() is zero before
            // the view has been measured.
            parentView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The fragment may be detached by the time the delayed task runs; without this
                    // check getActivity() would be null.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            floaterView.setList(rangeList, floaterView.getWidth());
                        }
                    });
                }
            }, 500);

        }


        // show video
        if (motionModel != null && motionModel.video != null) {

            // The video loops until release stops it; the countdown, not the video's length,
            // decides when the motion ends.
            videoManager = new VideoManager.Builder(getActivity())
                    .setTextureView(vvMotion)
                    .setUri(CommonFactory.getUriFromVideoModel(motionModel.video))
                    .setLoop(true)
                    .create();

            videoManager.startWithTextureView();
        }

        int blank;

        // Landscape motions pad the progress bar on both sides by the blank and shift the
        // completed badge right by it; portrait motions lift the bar by the blank and push the
        // badge down by it.
        if (!CourseService.getInstance().isCurrentMotionPortrait()) {
            // 横屏视频
            blank = CourseService.getInstance().getLandscapeBlank();
            LogHelper.i(TAG, "width:" + blank);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(getActivity(), 10));
            progressParams.setMargins(blank, 0, blank, 0);
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setLayoutParams(progressParams);

            RelativeLayout.LayoutParams ssParams = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 80), DisplayUtils.dp2px(getActivity(), 80));
            ssParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ssParams.setMargins(DisplayUtils.dp2px(getActivity(), 10) + blank, DisplayUtils.dp2px(getActivity(), 10), 0, 0);

            vCompleted.setLayoutParams(ssParams);

            RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 75), DisplayUtils.dp2px(getActivity(), 120));
            rvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The negative bottom margin pushes the calorie panel 15 dp below the parent's bottom
            // edge; it is the same in both orientations.
            rvParams.setMargins(0, 0, 0, DisplayUtils.dp2px(getActivity(), -15));
            rvKcal.setLayoutParams(rvParams);

        } else {
            // 竖屏视频
            blank = CourseService.getInstance().getPortraitBlank();
            LogHelper.i(TAG, "blank:" + blank);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2px(getActivity(), 10));
            progressParams.setMargins(0, 0, 0, blank);
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setLayoutParams(progressParams);

            RelativeLayout.LayoutParams ssParams = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 80), DisplayUtils.dp2px(getActivity(), 80));
            ssParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ssParams.setMargins(DisplayUtils.dp2px(getActivity(), 10), DisplayUtils.dp2px(getActivity(), 10) + blank, 0, 0);

            vCompleted.setLayoutParams(ssParams);

            RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 75), DisplayUtils.dp2px(getActivity(), 120));
            rvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rvParams.setMargins(0, 0, 0, DisplayUtils.dp2px(getActivity(), -15));
            rvKcal.setLayoutParams(rvParams);
        }

        // Called after the blank is known, since landscape videos also use it as the container's
        // right margin.
        resizeTexture(CourseService.getInstance().isCurrentMotionPortrait(), vvMotion, flVideoContainer, blank);

        // setup countdown
        final long max = (long)(motionModel.motionCountdown * 1000F);
        progressBar.setMax((int)max);

        countDownHelper = new CountDownHelper();
        countDownHelper.start(max, 1, new CountDownHelper.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress counts up as time runs down: with max 30500 and 10000 ms left the bar
                // shows 20500.
                progressBar.setProgress((int)(max - millisUntilFinished));

                // record
                if (CourseService.getInstance().currentMotion() != null) {
                    // Integer division drops the fraction, so 10999 ms left is stored as 10
                    // seconds.
                    CourseService.getInstance().currentMotion().countdownLeft = millisUntilFinished/1000;
                }
            }

            @Override
            public void onFinish() {
                LogHelper.i(TAG, "countDownHelper onFinish");
                LogHelper.i("main process: MotionActivity countDownHelper onFinish");
                // release runs before enterNextMotion so the countdown, video and this activity
                // are stopped before the next motion starts.
                release();

                // record countdown
                if (CourseService.getInstance().currentMotion() != null) {
                    CourseService.getInstance().currentMotion().countdownLeft = 0;
                }

                // motionFinished
                CourseService.getInstance().enterNextMotion();
            }
        });

    }

    private VideoManager videoManager;
    private CountDownHelper countDownHelper;

    /**
     * No thread mode is given, so this runs on the posting thread; it freezes both the countdown
     * and the video.
     */
    @Subscribe
    public void onEvent(EventBusEvents.MotionPauseEvent motionPauseEvent) {

        if (countDownHelper != null) {
            countDownHelper.pause();
        }

        if (videoManager != null) {
            videoManager.pause();
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.MotionResumeEvent motionResumeEvent) {
        if (countDownHelper != null) {
            countDownHelper.resume();
        }

        if (videoManager != null) {
            videoManager.resume();
        }
    }

    /**
     * Shared teardown: stops the countdown, clears the audio cue throttle, stops the video and
     * finishes the host activity. Called when the countdown finishes.
     */
    @Override
    public void release() {
        if (countDownHelper != null) {
            countDownHelper.stop();
        }
        mMotionNoticeTriggerRulesCount = 0;
        mMotionLastNoticeTriggerRulesMS = 0;

        if (videoManager !=null){
            videoManager.stop();
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // onPause already unregisters, so by this point the call is a repeat; unregistering a
        // listener that is not registered has no effect.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming here also restarts a countdown that a MotionPauseEvent had paused.
        if (countDownHelper != null) {
            countDownHelper.resume();
        }

        // SENSOR_DELAY_NORMAL keeps updates slow, which is enough for the debug angle readout.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);  // 注册listener，第三个参数是采样频率
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (ruleCheckView != null) {
            ruleCheckView.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.FloaterTouchCountChangedEvent roundTimesChangedEvent) {
        LogHelper.i(TAG, "FloaterTouchCountChangedEvent roundTimes == " + roundTimesChangedEvent.roundTimes);

        // The label is set to 60 sp each time and animated, so every new count or hold time pops
        // in the same way.
        tvCompleted.setTextSize(60);
        tvCompleted.setText(String.valueOf(roundTimesChangedEvent.roundTimes));

        countAnimation(tvCompleted);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.HoldingTimeChangedEvent holdingTimeChangedEvent) {
        LogHelper.i(TAG , "HoldingTimeChangedEvent holdingTime == " + holdingTimeChangedEvent.holdingTime);

        tvCompleted.setTextSize(60);
        tvCompleted.setText(String.valueOf(holdingTimeChangedEvent.holdingTime));

        countAnimation(tvCompleted);
    }

    /**
     * Runs two 500 ms animations at once: the text colour moves from the first colour to white,
     * and the scale shrinks from 1.2 to 1.0. The scale animators target tvCompleted directly, not
     * the textView argument.
     */
    public void countAnimation(final TextView textView){
        AnimatorSet animSet = new AnimatorSet();
        // The ints have no alpha byte, so the color is rebuilt through getRGB before it is
        // applied.
        ValueAnimator colorAnim = ValueAnimator.ofInt(0xDEFF24,0xFFFFFF);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int modelValue = (int) animation.getAnimatedValue();
                textView.setTextColor(getRGB(modelValue));
            }
        });
        colorAnim.setDuration(500).start();

        ObjectAnimator sx = ObjectAnimator.ofFloat(tvCompleted, "scaleX", 1.2f, 1.0f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(tvCompleted, "scaleY", 1.2f, 1.0f);

        animSet.playTogether(sx,sy);
        animSet.setDuration(500).start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.FloaterTouchedEvent floaterTouchedEvent) {
        LogHelper.i(TAG, "FloaterTouchedEvent");

        // 点亮floater
        floaterView.touchFloater(floaterTouchedEvent.model.positionRange.rangeId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.TriggerRuleOccuredEvent triggerRuleOccuredEvent) {
        LogHelper.i(TAG, "TriggerRuleOccuredEvent");

        MotionModel.PoseRuleModel ruleModel = triggerRuleOccuredEvent.ruleModel;
        if (ruleModel == null) {
            return;
        }

        // 7秒一次
        if (mMotionNoticeTriggerRulesCount < 3 && System.currentTimeMillis() - mMotionLastNoticeTriggerRulesMS >= 7 * 1000) {

            // 播放语音
            if (ruleModel.ruleAudio != null) {
                // Audio type 3 plays a downloaded file by its ossFileId; any other type looks up a
                // raw resource by audioFileName.
                if (ruleModel.ruleAudio.audioType == 3) {
                    MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), ruleModel.ruleAudio.ossFileId);
                } else {
                    MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), ruleModel.ruleAudio.audioFileName));
                }
            }

            // The throttle advances even when ruleAudio is null, so a rule without audio still
            // uses up one of the three cues.
            mMotionLastNoticeTriggerRulesMS = System.currentTimeMillis();
            mMotionNoticeTriggerRulesCount++;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.NoticeTooFastOrTooSlowEvent noticeTooFastOrTooSlowEvent) {
        MotionModel motionModelEvent = noticeTooFastOrTooSlowEvent.motionModel;
        if (motionModelEvent == null) {
            return;
        }

        // 7秒一次
        if (mMotionNoticeTriggerRulesCount < 3 && System.currentTimeMillis() - mMotionLastNoticeTriggerRulesMS >= 7 * 1000) {

            // tooFast
            if (noticeTooFastOrTooSlowEvent.type == 1) {
                if (motionModelEvent.tooFastAudio != null) {
                    if (motionModelEvent.tooFastAudio.audioType == 3) {
                        MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), motionModelEvent.tooFastAudio.ossFileId);
                    } else {
                        MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), motionModelEvent.tooFastAudio.audioFileName));
                    }
                }
            } else if (noticeTooFastOrTooSlowEvent.type == 2) {
                //  tooSlow
                if (motionModelEvent.tooSlowAudio != null) {
                    if (motionModelEvent.tooSlowAudio.audioType == 3) {
                        MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), motionModelEvent.tooSlowAudio.ossFileId);
                    } else {
                        MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), motionModelEvent.tooSlowAudio.audioFileName));
                    }
                }
            }

            mMotionNoticeTriggerRulesCount++;
            mMotionLastNoticeTriggerRulesMS = System.currentTimeMillis();
        }
    }


    /**
     * Splits the packed int into channels, e.g. 0xDEFF24 gives r 222, g 255, b 36; Color.rgb then
     * sets alpha to 255, so the text stays opaque.
     */
    private int getRGB(int modelValue){
        float r = (modelValue & 0xFF0000) >> 16;
        float g = (modelValue & 0xFF00) >> 8;
        float b = (modelValue & 0xFF);

        return Color.rgb((int)r, (int)g, (int)b);
    }

    @Subscribe
    public void onEvent(EventBusEvents.ContinueEvent continueEvent) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only debug builds use the readings; in release builds the listener is registered but
        // does nothing.
        if (AppManager.isDebug()) {
            // 值为SensorManager.SENSOR_ORIENTATION 0 ~ 360. 0 - north, 90 - east, 180 - south, 270 - west

            float[] values = event.values;

            LogHelper.i(TAG, "" + values[1]);

            if (tvAngle == null) {
                return;
            }

            // With the screen at ROTATION_0 the roll value at index 2 is shown; in any other
            // rotation the pitch value at index 1 is shown. The values are truncated to whole
            // degrees.
            if (CourseService.getInstance().getScreenOrientation() == Surface.ROTATION_0) {
                tvAngle.setText("当前手机摆放的方向传感器角度是： " + (int) values[2]);
            } else {
                tvAngle.setText("当前手机摆放的方向传感器角度是： " + (int) values[1]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Sizes the small video preview at the top end of the screen: 90×160 dp for portrait motions
     * and 160×90 dp for landscape ones, using the dimensions of the downloaded video file. It
     * returns without changes if the motion, its video or the parsed URL is missing.
     */
    private void resizeTexture(boolean isPortrait, TextureView vvMotion, FrameLayout flVideoContainer, int blank) {
        if (motionModel == null) {
            return;
        }
        if (motionModel.video == null) {
            return;
        }

        CloudBasisModel cloudBasisModel =  AnalyzeUtils.analyzeUrl(motionModel.video.url);
        if (cloudBasisModel == null) {
            return;
        }
        String fileName = cloudBasisModel.filename;

        // The local copy is found by the file name that AnalyzeUtils takes from the video URL,
        // inside the app's download directory.
        String path = FileManager.getDownloadPath(BizApplication.getInstance()) + File.separator
                + fileName;

        int width = DisplayUtils.dp2px(BizApplication.getInstance(), isPortrait ? 90 : 160);
        int height = DisplayUtils.dp2px(BizApplication.getInstance(), isPortrait ? 160 : 90);
        int[] size = ViewHelper.getVideoSize(path);
        boolean needResize = false;
        int resize_width = width;
        // Only a portrait slot holding a wider-than-tall video is widened. At density 2 the slot
        // is 180×320 px, and the texture becomes round(320 × 16 / 9) = 569 px wide.
        if (isPortrait && size[0] > size[1]) {
            needResize = true;
            resize_width = Math.round(height * 16.0f / 9.0f);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)flVideoContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Only landscape containers are moved in from the right edge by the blank; portrait ones
        // stay flush with the end.
        if (!isPortrait) {
            layoutParams.setMargins(0,0,blank,0);
        }
        flVideoContainer.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)vvMotion.getLayoutParams();
        params.width = resize_width;
        params.height = height;

        if (needResize) {
            params.gravity = 8;
        }

        vvMotion.setLayoutParams(params);

        if (needResize) {
            // Shifts the wider texture left by half its overflow so the video is centred in the
            // slot, e.g. -(569 - 180) / 2 = -194.5 px.
            vvMotion.setTranslationX(-(float)(resize_width - width) / 2.0f);
        }
    }

    @Override
    public int getRootLayout() {
        return 0;
    }
}
