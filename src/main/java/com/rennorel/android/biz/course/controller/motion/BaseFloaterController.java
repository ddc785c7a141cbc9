/*
 * Counts touches of type-0 floaters during a motion, broadcasts the running count, flags touches
 * spaced too fast or too slow, and announces when the round target is reached. motionDidLoad must
 * run first: it resets the counters, builds the MotionFloaterEngine and registers for
 * FloaterTouchedEvent. motionWillUnload stops monitoring, drops the engine and unregisters.
 * Monitoring starts only through loadFloaters, 800 ms later, while pause and resume are forwarded
 * to the engine.
 */
package com.rennorel.android.biz.course.controller.motion;

import com.rennorel.android.biz.course.engine.MotionFloaterEngine;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.UIHandler;

import org.greenrobot.eventbus.Subscribe;

public class BaseFloaterController implements IBaseMotionController {
    private static final String TAG = "BaseFloaterController";

    private int roundTimes;  // 反套浮标被touched的次数
    private MotionModel motionModel;

    private MotionFloaterEngine floaterEngine;
    /**
     * Target number of type-0 touches, copied from the model at load; zero or negative disables
     * the completion event.
     */
    private int roundCount;

    private long lastCounterFloaterTouchingTS;  // 上次触碰反套浮标的时间戳（秒），-1 表示尚未触碰

    public BaseFloaterController() {

    }

    @Override
    public void motionDidLoad(MotionModel motionModel) {
        this.motionModel = motionModel;
        roundTimes = 0;
        roundCount = motionModel.roundCount;
        floaterEngine = new MotionFloaterEngine(motionModel);
        // Reset so that the first touch after a reload is treated as a first touch and not timed
        // against the previous motion.
        lastCounterFloaterTouchingTS = -1;
        EventBusManager.register(this);
    }

    @Override
    public void motionWillUnload(boolean toTheEnd) {
        lastCounterFloaterTouchingTS = -1;
        unloadFloaters();
        // Nulled so that the delayed start in loadFloaters and any later motionShouldUpdateImage
        // become no-ops after unload.
        floaterEngine = null;
        EventBusManager.unregister(this);
    }

    @Override
    public void motionDidPaused() {
        // Requires a loaded engine, so this must not be called before motionDidLoad or after
        // motionWillUnload.
        floaterEngine.stopMonitoringFloaters();
    }

    @Override
    public void motionDidResumed() {
        floaterEngine.resumeMonitoringFloaters();
    }

    @Override
    public void motionShouldUpdateImage(ProxyFrame proxyFrame, int frameIndex) {
        if (floaterEngine == null) {
            LogHelper.e(TAG, "motionShouldUpdateImage floaterEngine == null");
            return;
        }
        floaterEngine.updateFrame(proxyFrame);
    }

    public void unloadFloaters() {
        floaterEngine.stopMonitoringFloaters();
    }

    public void loadFloaters() {
        // The 800 ms delay runs on the UI handler; the null check inside covers an unload that
        // happens during the wait.
        UIHandler.postDelayed(800, new Runnable() {
            @Override
            public void run() {
                if (floaterEngine == null) {
                    return;
                }
                floaterEngine.startMonitoringFloaters();
            }
        });
    }

    @Subscribe
    public void onEvent(EventBusEvents.FloaterTouchedEvent event) {
        LogHelper.i(TAG, "FloaterTouchedEvent");
        if (event == null) return;
        if (event.model.floaterType == 0) {   //  只有反套浮标才触发
            // The count is incremented and broadcast on every type-0 touch, even past the target.
            roundTimes++;
            EventBusEvents.FloaterTouchCountChangedEvent countChangedEvent = new EventBusEvents.FloaterTouchCountChangedEvent();
            countChangedEvent.roundTimes = roundTimes;
            EventBusManager.post(countChangedEvent);

            checkTouchingTooFastOrTooSlow();

            LogHelper.i(TAG, "FloaterTouchedEvent roundCount = " + roundCount + "roundTimes = " + roundTimes);
            // A non-positive target means the motion has no round goal, so no completion event is
            // sent.
            if (roundCount <= 0) return;
            // Completion is scheduled exactly once: with roundCount 3, the third touch schedules
            // it and the fourth and later touches return here.
            if (roundTimes > roundCount) return;
            if (roundTimes == roundCount) {
                UIHandler.postDelayed(800, new Runnable() {  // 延迟一下再通知完成
                    @Override
                    public void run() {
                        EventBusEvents.FloaterRoundCountCompleteEvent floaterRoundCountCompleteEvent = new EventBusEvents.FloaterRoundCountCompleteEvent();
                        EventBusManager.post(floaterRoundCountCompleteEvent);
                    }
                });
            }
        }
    }

    public void checkTouchingTooFastOrTooSlow() {
        // Whole seconds, so the gaps are compared at one-second granularity.
        long lastTS = System.currentTimeMillis() / 1000;

        if (lastCounterFloaterTouchingTS == -1) {
            LogHelper.i(TAG, "first touch counter floater.");
            lastCounterFloaterTouchingTS = lastTS;
            return;
        }
        // 太慢和太快的判断
        LogHelper.i(TAG, "now == " + lastTS + " lastCounterFloaterTouchingTS == " + lastCounterFloaterTouchingTS + " tooFastInterval == " + motionModel.tooFastInterval + " tooSlowInterval == " + motionModel.tooSlowInterval);
        // Too fast is checked before too slow; the extra 0.5 makes a gap equal to tooFastInterval
        // count as too fast, e.g. interval 2 and touches 2 s apart gives 2 < 2.5.
        if (motionModel.tooFastInterval > 0 && (lastTS - lastCounterFloaterTouchingTS < motionModel.tooFastInterval + 0.5)) {  //  太快
            LogHelper.i(TAG, "touched too fast");
            EventBusEvents.NoticeTooFastOrTooSlowEvent event = new EventBusEvents.NoticeTooFastOrTooSlowEvent();
            event.motionModel = motionModel;
            event.type = 1;
            EventBusManager.post(event);
        } else if (motionModel.tooSlowInterval > 0 && (lastTS - lastCounterFloaterTouchingTS > motionModel.tooSlowInterval)) {  // 太慢
            LogHelper.i(TAG, "touched too slow");
            EventBusEvents.NoticeTooFastOrTooSlowEvent event = new EventBusEvents.NoticeTooFastOrTooSlowEvent();
            event.motionModel = motionModel;
            event.type = 2;
            EventBusManager.post(event);
        }
        // Updated after every touch that is not the first, so each gap is measured from the touch
        // just before it.
        lastCounterFloaterTouchingTS = lastTS;
    }
}
