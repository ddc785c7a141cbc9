/*
 * Runs a motion's pose rules against camera frames on one worker thread. updateImageSampleBuffer
 * freezes each frame and queues it only while state is 2. The queued task sets state to 1 while
 * processFrame runs, then restores 2 unless pauseProcessing set 3 in the meantime. processFrame
 * turns the frame into a skeleton, posts it, refits self-adapting floaters, and then checks two
 * kinds of rules. On the first trigger rule that matches it posts an event and mutes triggers for
 * five seconds; when every holding rule matches it starts a per-second counter on the UI thread,
 * which stops once a non-matching frame comes more than two seconds after the last full match.
 * Rules must be loaded before either check does anything, and unloadAllRules ends the worker.
 */
package com.rennorel.android.biz.course.engine;

import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Size;

import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.skeleton.OriginalSkeletonModel;
import com.rennorel.android.skeleton.SkeletonManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Evaluates trigger and holding pose rules of a motion
 */
public class MotionRuleEngine extends BaseEngine
{

    private static final String TAG = "MotionRuleEngine";

    /**
     * Single thread, so frame tasks and the unload task run one at a time in queue order; it is
     * set to null once unloadAllRules has run.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Starts at 0, so frames are ignored until startProcessing or resumeProcessing sets 2; the
     * worker sets 1 while it processes and pauseProcessing sets 3. The worker's changes and the
     * pause are made under the engine's lock.
     */
    private int state = 0;
    private List<MotionModel.PoseRuleModel> triggerRules;
    private List<MotionModel.PoseRuleModel> holdingRules;
    private boolean ignoreTriggerRules = false;
    private CountDownTimer holdingRulesTimer;
    /**
     * Whole seconds of the last frame that matched every holding rule, read by
     * checkIfShouldStopHoldingRulesTimer.
     */
    private long lastHoldingTimeStamp = 0;
    /**
     * Count of timer ticks, one per second while the holding timer runs; it is written on the UI
     * thread and is volatile so other threads see the latest count. Only unloadHoldingRules resets
     * it, so it keeps growing across stops and restarts.
     */
    private volatile long holdingTime = 0;
    /**
     * Latest frozen frame; a queued task reads it when it runs, so it processes the newest frame
     * stored by then.
     */
    private ProxyFrame lastFrame;


    public MotionRuleEngine(MotionModel motionModel) {
        super(motionModel);
    }


    /**
     * Keeps only rules whose poseRuleType is 1, in list order, which decides which rule wins when
     * several match; without a motion or rule list it does nothing and leaves any earlier list in
     * place.
     */
    public void loadTriggerRules()
    {
        if (motionModel == null) {
            return;
        }
        if (motionModel.ruleList == null) {
            return;
        }
        List<MotionModel.PoseRuleModel> rules = new ArrayList<>();
        for (MotionModel.PoseRuleModel ruleModel : motionModel.ruleList) {
            if (ruleModel.poseRuleType == 1) {
                rules.add(ruleModel);
            }
        }
        triggerRules = rules;
        LogHelper.i(TAG, "Trigger rules loaded");
    }

    /**
     * Works like loadTriggerRules but keeps poseRuleType 0; every kept rule must match for a hold
     * to count.
     */
    public void loadHoldingRules()
    {
        if (motionModel == null) {
            return;
        }
        if (motionModel.ruleList == null) {
            return;
        }
        List<MotionModel.PoseRuleModel> rules = new ArrayList<>();
        for (MotionModel.PoseRuleModel ruleModel : motionModel.ruleList) {
            if (ruleModel.poseRuleType == 0) {
                rules.add(ruleModel);
            }
        }
        holdingRules = rules;
        LogHelper.i(TAG, "Holding rules loaded");
    }

    /**
     * Also clears the five-second mute, so rules loaded later can trigger at once.
     */
    public void unloadTriggerRules()
    {
        if (!ObjectHelper.isIllegal(triggerRules)) {
            triggerRules.clear();
            triggerRules = null;
        }
        ignoreTriggerRules = false;
    }

    /**
     * Resets the hold counters so the next hold starts from zero; the timer stop is posted to the
     * UI thread and happens later.
     */
    public void unloadHoldingRules()
    {
        if (holdingRules != null) {
            holdingRules.clear();
            holdingRules = null;
        }
        stopHoldingRulesTimer();
        lastHoldingTimeStamp = 0;
        holdingTime = 0;
    }

    /**
     * Queued on the worker so it runs after any frames already waiting; after shutdown the field
     * is null and updateImageSampleBuffer stops queueing.
     */
    public void unloadAllRules()
    {
        if (executorService != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    unloadTriggerRules();
                    unloadHoldingRules();
                    executorService.shutdownNow();
                    executorService = null;
                }
            });
        }
    }

    @Override
    public void startProcessing()
    {
        state = 2;
    }

    @Override
    public void pauseProcessing() {
        // Locked so the pause cannot land between the worker's read of state and its write.
        synchronized (this) {
            state = 3;
        }
        // A hold in progress ends here, but holdingTime keeps its value.
        stopHoldingRulesTimer();
    }

    @Override
    public void resumeProcessing() {
        state = 2;
    }


    /*
     * Keeps a frozen copy of the frame and processes it on the worker thread
     * while the engine is idle and running
     */
    @Override
    public void updateImageSampleBuffer(final ProxyFrame frame) {
        // Frames that arrive while a task holds state 1, or while paused, are dropped rather than
        // queued.
        if (state != 2 || !needToProcessImage())
            return;

        lastFrame = frame.freeze();
        LogHelper.i(TAG, "MotionRuleEngine updateImageSampleBuffer");
        // Read once into a local so that unloadAllRules setting the field to null cannot cause a
        // null call between the check and execute.
        final ExecutorService executor = executorService;
        if (executor != null && !executor.isShutdown()) {
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MotionRuleEngine.this) {
                            // A task queued before a pause finds state 3 here and returns without
                            // processing.
                            if (state != 2) {
                                return;
                            }
                            state = 1;
                        }
                        processFrame(lastFrame);
                        synchronized (MotionRuleEngine.this) {
                            // If a pause set 3 during processing, it is left in place so the
                            // engine stays paused.
                            if (state == 1) {
                                state = 2;
                            }
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                // Reached when unloadAllRules shut the executor down after the isShutdown check;
                // the frame is dropped.
                LogHelper.i(TAG, "executor already shut down");
            }
        }
    }


    @Override
    public void processFrame(final ProxyFrame frame) {

        SkeletonManager.Data skeletonManagerData = new SkeletonManager.Data();
        skeletonManagerData.size = new Size(frame.getSize().getWidth(),
                frame.getSize().getHeight());
        skeletonManagerData.yuv = frame.getData();
        skeletonManagerData.headOrientation = motionModel.getHeadOrientation();

        // A frame with no skeleton stops here, so no event is posted and no rule state changes; in
        // particular the holding timer is neither started nor stopped.
        OriginalSkeletonModel skeletonModel = frame2OriginalSkeletonModel(frame);
        if (skeletonModel == null) {
            return;
        }
        EventBusEvents.OriginalSkeletonModelEvent originalSkeletonModelEvent =
                new EventBusEvents.OriginalSkeletonModelEvent();
        originalSkeletonModelEvent.model = skeletonModel;
        EventBusManager.post(originalSkeletonModelEvent);

        SkeletonModel model = new SkeletonModel(skeletonModel.joints,
                skeletonModel.maxWidth,
                skeletonModel.maxHeight);

        handleFloatAdaptive(model);
        judgeTriggerRules(model);
        judgeHoldingRules(model);
    }

    // Whether incoming frames should be processed
    public boolean needToProcessImage()
    {
        // Always true here, so only state gates frames; being public and non-final, it can be
        // overridden by a subclass to skip frames.
        return true;
    }

    /*
     * Before calculating trigger or holding rules
     * care about whether the floating elements need adaptive width or height
     */
    private void handleFloatAdaptive(SkeletonModel skeletonModel) {
        if (skeletonModel == null)
            return;

        // Refitting runs only if at least one floater asks for it, but then every floater that has
        // a stored original is refitted.
        boolean shouldFloatAdaption = false;
        for (MotionModel.FloaterModel floaterModel : motionModel.floaterList) {
            if (floaterModel != null && floaterModel.floatSelfAdaption) {
                shouldFloatAdaption = true;
                break;
            }
        }

        if (shouldFloatAdaption) {
            // The original floaters are deep-copied once, on the first frame that needs refitting,
            // and kept on the motion model as the baseline.
            if (motionModel.originFloaterList == null) {
                motionModel.originFloaterList = (List<MotionModel.FloaterModel>)
                        ObjectHelper.deepCopy(motionModel.floaterList);
            }
            for (int i = 0; i < motionModel.floaterList.size(); i ++) {
                MotionModel.FloaterModel floaterModel = motionModel.floaterList.get(i);
                if (floaterModel != null && motionModel.originFloaterList != null &&
                        motionModel.originFloaterList.get(i) != null) {
                    // Each frame restores the range from that baseline before the orientation
                    // transform is applied, so the result is based on the original range rather
                    // than on the previous frame's output. The transform is recomputed for each
                    // floater, and an update event is posted for each floater changed.
                    floaterModel.positionRange = (RangeModel<Double>)ObjectHelper.deepCopy(motionModel.originFloaterList.get(i).positionRange);
                    MotionPositionEngine.TransformModel transformModel = MotionPositionEngine.
                            getTransformModel(skeletonModel, motionModel.maskLayer, false);
                    if (transformModel != null) {
                        MotionPositionEngine.doUpdateFloaterByOrientation(transformModel, motionModel, floaterModel);
                        EventBusManager.post(new EventBusEvents.UpdateFloaterEvent());
                    }
                }
            }
        }
    }

    public void judgeTriggerRules(SkeletonModel skeletonModel) {
        // Set for five seconds after a trigger, so a trigger pose that is held raises one event
        // rather than one per frame.
        if (ignoreTriggerRules) {
            LogHelper.i(TAG, "ignore trigger rules");
            return;
        }
        if (triggerRules == null)
            return;
        // The first rule in list order that the skeleton conforms to wins, and the rest are not
        // checked.
        for (MotionModel.PoseRuleModel poseRuleModel : triggerRules) {
            if (skeletonModel.conformsToPoseRule(poseRuleModel)) {
                // found a trigger
                processTriggerRules(poseRuleModel);
                break;
            }
        }
    }

    public void processTriggerRules(MotionModel.PoseRuleModel ruleModel) {
        // Temporarily ignore identification so as not to trigger again
        ignoreTriggerRules = true;
        // Notify listeners of the triggered rule
        EventBusEvents.TriggerRuleOccuredEvent triggerRuleOccuredEvent =
                new EventBusEvents.TriggerRuleOccuredEvent();
        triggerRuleOccuredEvent.ruleModel = ruleModel;
        EventBusManager.post(triggerRuleOccuredEvent);

        // Runs on the UI thread after 5000 ms; unloadTriggerRules clears the flag earlier if it is
        // called in between.
        UIHandler.postDelayed(5000, new Runnable() {
            @Override
            public void run() {
                // resume recognizing trigger pose
                ignoreTriggerRules = false;
            }
        });
    }

    public void judgeHoldingRules(SkeletonModel skeletonModel) {
        // With no holding rules the calorie manager is not told anything, and the timer is left as
        // it is.
        if (holdingRules == null || holdingRules.size() == 0) {
            LogHelper.i(TAG, "has not load rules");
            return;
        }
        // Starts true and becomes false on the first rule that fails, so every rule must match.
        boolean found  = true;
        for (MotionModel.PoseRuleModel poseRuleModel : holdingRules) {
            if (!skeletonModel.conformsToPoseRule(poseRuleModel)) {
                found = false;
                break;
            }
        }

        KcalCalculateManager.getInstance().setConformsToPoseRule(found);

        if (found) {
            // Stored in whole seconds. A timer start is requested on every matching frame, and the
            // UI-thread check in startHoldingRulesTimer keeps it to one timer.
            lastHoldingTimeStamp = System.currentTimeMillis() / 1000;
            startHoldingRulesTimer();
        } else {
            checkIfShouldStopHoldingRulesTimer();
        }
    }

    public void checkIfShouldStopHoldingRulesTimer() {
        long now  = System.currentTimeMillis() / 1000;
        // Allows short gaps: with the last match at 100 s, a miss at 102 s keeps the timer and a
        // miss at 103 s stops it, since 103 - 100 = 3 > 2. Because lastHoldingTimeStamp starts at
        // 0, a first miss always requests a stop, which does nothing when no timer is running.
        if (now - lastHoldingTimeStamp > 2) {
            stopHoldingRulesTimer();
        }
    }

    public void startHoldingRulesTimer() {

        // Built on the UI thread so the CountDownTimer has a Looper for its ticks, and so that
        // checking and setting holdingRulesTimer happen on a single thread.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {

                if (holdingRulesTimer != null) {
                    LogHelper.i(TAG, "holding timer already started");
                    return;
                }

                // Send holding posture timing notification
                EventBusManager.post(new EventBusEvents.HoldingRuleStartTimerEvent());

                // 21600000 ms at 1000 ms per tick gives up to 21600 ticks, which is six hours of
                // counting; onFinish is empty, so counting then stops without any event.
                holdingRulesTimer = new CountDownTimer(21600000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        holdingTime++;

                        LogHelper.i(TAG, "RuleEngine holding time updated holdingtime == " + holdingTime + " | " +
                                "Thread.currentThread().getId() == " + Thread.currentThread().getId() + " | " +
                                "isMainThread == " + isMainThread());

                        EventBusEvents.HoldingTimeChangedEvent holdingTimeChangedEvent =
                                new EventBusEvents.HoldingTimeChangedEvent();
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

    public void stopHoldingRulesTimer() {

        // Posted to the same UI thread as starts, so a stop runs after any start queued before it;
        // with no timer running it does nothing and posts no stop event.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (holdingRulesTimer != null) {
                    holdingRulesTimer.cancel();
                    holdingRulesTimer = null;
                    EventBusManager.post(new EventBusEvents.HoldingRuleStopTimer());
                    LogHelper.i(TAG, "stop predict holding rule timer");
                }
            }
        });
    }

    /**
     * Looper.myLooper is null on a thread without a Looper, so this is true only on the main
     * thread; it is used in the tick log.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper(); //当前线程判断
    }

}
