/*
 * Evaluates camera frames on one background thread while the engine is running.
 * updateImageSampleBuffer freezes each accepted frame and submits processFrame, marking state 1
 * while that frame is handled. Trigger rules are the ruleList entries of type 1. When the first
 * one matches, an event is posted and trigger checks are muted for five seconds. For motion index
 * 3, a head–crotch to crotch–foot ratio more than 0.2 above the cached baseline starts a
 * one-second CountDownTimer that counts holdingTime. More than two seconds without a match stops
 * it. The timer is only created and cancelled inside UIHandler.post runnables, so start and stop
 * requests run one after another on the UI thread.
 */
package com.rennorel.android.biz.course.engine;

import android.os.CountDownTimer;
import android.os.Looper;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YSWKRuleEngine extends MotionRuleEngine {

    private static final String TAG = YSWKRuleEngine.class.getSimpleName();

    /**
     * Being single-threaded, frame tasks and the unloadAllRules teardown run strictly in
     * submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private volatile int state = 0; // 0: idle, 1: processing, 2: running, 3: paused

    public YSWKRuleEngine(MotionModel motionModel) {
        super(motionModel);
    }

    private ProxyFrame lastFrame;

    /**
     * Stays null until loadTriggerRules runs, and judgeTriggerRules returns early while it is
     * null.
     */
    private List<MotionModel.PoseRuleModel> triggerRules;

    private boolean ignoreTriggerRules = false;

    @Override
    public void loadTriggerRules() {
        if(motionModel == null) return;
        if(motionModel.ruleList == null) return;
        List<MotionModel.PoseRuleModel> trueRules = new ArrayList<>();
        for(MotionModel.PoseRuleModel rule : motionModel.ruleList) {
            // Only rules with poseRuleType 1 become trigger rules; the rest of ruleList is ignored
            // here.
            if(rule.poseRuleType == 1) {
                trueRules.add(rule);
            }
        }
        triggerRules = trueRules;
        LogHelper.i(TAG, "Trigger rules loaded");
    }

    @Override
    public void loadHoldingRules() {
        LogHelper.i(TAG, "loadHoldingRules");
        int currentMotionIndex = CourseService.getInstance().getCurrentMotionIndex();
        // Only motion index 3 loads a cached ratio baseline; otherwise the baseline keeps its
        // previous value, initially 0.
        if(currentMotionIndex == 3) {
            ratioOfHeadAndCrotch2CrotchAndFootFromCache = EngineCache.getInstance().getRatioOfHeadAndCrotch2CrotchAndFoot();
            LogHelper.i(TAG, "loadHoldingRules ratioOfHeadAndCrotch2CrotchAndFootFromCache " + ratioOfHeadAndCrotch2CrotchAndFootFromCache);
        }
    }

    @Override
    public void unloadTriggerRules() {
        if(!ObjectHelper.isIllegal(triggerRules)) {
            triggerRules.clear();
            triggerRules = null;
        }
        // Clearing the flag re-enables trigger checks at once, though a pending five-second reset
        // will still run later.
        ignoreTriggerRules = false;
    }

    @Override
    public void unloadHoldingRules() {
        if(holdingRules != null) {
            holdingRules.clear();
            holdingRules = null;
        }
        stopHoldingRulesTimer();
        // holdingTime is reset here and nowhere in the stop path, so it accumulates across timer
        // restarts until rules are unloaded.
        lastHoldingTimeStamp = 0;
        holdingTime = 0L;
    }

    @Override
    public void unloadAllRules() {
        // 外部调用，主动向线程池提交任务
        if(executorService != null) executorService.execute(new Runnable() {
            @Override
            public void run() {
                unloadTriggerRules();
                unloadHoldingRules();
                executorService.shutdownNow();
                executorService = null;
            }
        });
    }

    @Override
    public void startProcessing() {
        state = 2;
    }

    @Override
    public void pauseProcessing() {
        state = 3;
        stopHoldingRulesTimer();
    }

    @Override
    public void resumeProcessing() {
        state = 2;
    }


    @Override
    public void updateImageSampleBuffer(ProxyFrame proxyFrame) {

        // While a frame is being processed state is 1, so frames arriving then are dropped rather
        // than queued; paused frames (state 3) are dropped too.
        if(state != 2) return;

        if(needToProcessImage()) {
            // The task reads lastFrame when it runs, so it processes whichever frozen frame was
            // stored most recently.
            this.lastFrame = proxyFrame.freeze();
            // 外部调用，主动向线程池提交任务
            if(executorService != null)
                if(!executorService.isShutdown())
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            state = 1;
                            processFrame(lastFrame);
                            // Restoring 2 only from 1 keeps a pause that arrived during processing
                            // from being overwritten.
                            if(state == 1) state = 2;
                        }
                    });
        }
    }

    /**
     * 判断当前骨骼是否符合触发规则
     * @param skeletonModel
     */
    @Override
    public void judgeTriggerRules(SkeletonModel skeletonModel) {

        // 丢弃掉一些持续的帧
        if(ignoreTriggerRules) {
            LogHelper.i(TAG, "ignore trigger rules");
            return;
        }

        if(triggerRules == null) return;

        // Only the first conforming trigger rule is processed per skeleton.
        for(MotionModel.PoseRuleModel poseRuleModel : triggerRules) {
            if(skeletonModel.conformsToPoseRule(poseRuleModel)) {//判断当前骨骼点是否符合
                processTriggerRules(poseRuleModel);
                break;
            }
        }
    }

    /**
     * 符合触发规则时处理规则
     */
    @Override
    public void processTriggerRules(final MotionModel.PoseRuleModel poseRuleModel) {

        ignoreTriggerRules = true; // 停止5秒之内的PoseRules判断
        EventBusEvents.TriggerRuleOccuredEvent event = new EventBusEvents.TriggerRuleOccuredEvent();
        event.ruleModel = poseRuleModel;
        EventBusManager.post(event);
        // The flag is cleared on the UI thread after 5000 ms, so any number of matching frames in
        // that span yield one trigger event.
        UIHandler.postDelayed(5 * 1000, new Runnable() {
            @Override
            public void run() {
                ignoreTriggerRules = false;
            }
        });

    }

    private float ratioOfHeadAndCrotch2CrotchAndFootFromCache = 0;
    private List<MotionModel.PoseRuleModel> holdingRules;
    private long lastHoldingTimeStamp = 0;
    private volatile long holdingTime = 0; // s
    private CountDownTimer holdingRulesTimer;

    /**
     * 当前比例比缓存比例大0.2以上时启动holding rules Timer
     * @param skeletonModel
     */
    @Override
    public void judgeHoldingRules(SkeletonModel skeletonModel) {
        LogHelper.i(TAG, "judgeHoldingRules");
        if(skeletonModel == null || skeletonModel.isIllegal()) return;
        int currentMotionIndex = CourseService.getInstance().getCurrentMotionIndex();
        if(currentMotionIndex == 3) {
            float currentRatio = skeletonModel.getRatioOfHeadAndCrotch2CrotchAndFoot();
            // A ratio of 0 is treated as unavailable and neither starts nor stops the timer.
            if(currentRatio == 0) return;
            LogHelper.i(TAG, "judgeHoldingRules currentRatio " + currentRatio);
            LogHelper.i(TAG, "judgeHoldingRules ratioOfHeadAndCrotch2CrotchAndFootFromCache " + ratioOfHeadAndCrotch2CrotchAndFootFromCache);
            // Example: baseline 1.0 and current 1.25 give 0.25 > 0.2, so the timer starts; 1.15
            // gives 0.15 and goes to the stop check.
            if(currentRatio - ratioOfHeadAndCrotch2CrotchAndFootFromCache > 0.2) {
                LogHelper.i(TAG, "judgeHoldingRules match");
                // Whole seconds from integer division, compared with the same unit in
                // checkIfShouldStopHoldingRulesTimer.
                lastHoldingTimeStamp = System.currentTimeMillis() / 1000;
                startHoldingRulesTimer();
            } else { // 超过2s不符合规则，停止holding rules Timer
                checkIfShouldStopHoldingRulesTimer();
            }
        }
    }

    @Override
    public void checkIfShouldStopHoldingRulesTimer() {
        // Example: last match at 100 s stops the timer at 103 s (3 > 2) but not at 102 s.
        if(System.currentTimeMillis() / 1000 - lastHoldingTimeStamp > 2) {
            stopHoldingRulesTimer();
        }
    }

    @Override
    public void startHoldingRulesTimer() {

        UIHandler.post(new Runnable() {
            @Override
            public void run() { // UI Thread

                // Matching frames request a start every time, so this guard keeps only one timer
                // alive.
                if (holdingRulesTimer != null) {
                    LogHelper.i(TAG, "holding timer already started");
                    return;
                }

                EventBusManager.post(new EventBusEvents.HoldingRuleStartTimerEvent());

                // Six hours at one-second intervals; each tick adds one to holdingTime and posts
                // the new value.
                holdingRulesTimer = new CountDownTimer(6 * 60 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUnitFinished) {
                        ++holdingTime;
                        LogHelper.i(TAG, "RuleEngine holding time updated"
                                + " holdingtime == " + holdingTime
                                + " | Thread.currentThread().getId() == " + Thread.currentThread().getId()
                                + " | isMainThread == " + isMainThread());

                        EventBusEvents.HoldingTimeChangedEvent holdingTimeChangedEvent = new EventBusEvents.HoldingTimeChangedEvent();
                        holdingTimeChangedEvent.holdingTime = holdingTime;
                        EventBusManager.post(holdingTimeChangedEvent);
                    }

                    @Override
                    public void onFinish() {

                    }
                };

                holdingRulesTimer.start();
            }
        });
    }

    @Override
    public void stopHoldingRulesTimer() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated stops harmless, and the stop event is posted only
                // when a timer was actually running.
                if (holdingRulesTimer != null) {
                    holdingRulesTimer.cancel();
                    holdingRulesTimer = null;
                    EventBusManager.post(new EventBusEvents.HoldingRuleStopTimer());
                    LogHelper.i(TAG, "stop predict holding rule timer");
                }
            }
        });
    }

    @Override
    public boolean isMainThread(){

        // 当前的线程不是ui线程
        if (Looper.getMainLooper() != Looper.myLooper()) {//判断当前线程是否是主线程的方式
            return false;
        }
        return true;
    }

    @Override
    public boolean needToProcessImage() {
        // Always true, so every frame received while running is submitted for processing.
        return true;
    }

}
