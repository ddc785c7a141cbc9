/*
 * Base per-motion controller. On load it builds a MotionRuleEngine through the overridable
 * buildMotionRuleEngine and a MotionPositionEngine from the same model, then forwards pause,
 * resume and image frames to them. On unload it tears both engines down, stops the shared media
 * player and the kcal calculation, and posts MotionWillUnload. The timeline callbacks are empty
 * hooks for subclasses.
 */
package com.rennorel.android.biz.course.controller.motion;

import com.rennorel.android.biz.course.controller.ITimeline;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.engine.MotionPositionEngine;
import com.rennorel.android.biz.course.engine.MotionRuleEngine;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;

public class BaseMotionController implements IBaseMotionController, ITimeline {
    private static final String TAG = "BaseMotionController";

    public MotionModel model;  // 动作信息model
    public MotionRuleEngine ruleEngine;
    public MotionPositionEngine positionEngine;

    public BaseMotionController() {

    }

    @Override
    public void motionDidLoad(MotionModel motionModel) {
        LogHelper.i(TAG, "motionDidLoad motionName:" + motionModel.motionName);
        this.model = motionModel;
        // Called as a hook so subclasses can put in their own rule engine; it runs after model is
        // set because the engines are built from it.
        buildMotionRuleEngine();
        positionEngine = new MotionPositionEngine(model);
    }

    public void buildMotionRuleEngine() {
        ruleEngine = new MotionRuleEngine(model);
    }

    @Override
    public void motionWillUnload(boolean toTheEnd) {
        // model is cleared right after this log, so pause, resume or another unload afterwards
        // need a fresh motionDidLoad first.
        LogHelper.i(TAG, "motionWillUnload motionName:" + model.motionName);
        // 删除规则
        model = null;
        if (ruleEngine != null) {
            ruleEngine.unloadAllRules();
            ruleEngine = null;
        }

        unloadPositionEngine();

        // Stops the shared player and the kcal calculation so audio and calorie counting do not
        // outlive the motion.
        MediaPlayerHelper.getInstance().stop();

        KcalCalculateManager.getInstance().stopCalculate();

        // Posted last, after both engines have been released.
        EventBusManager.post(new EventBusEvents.MotionWillUnload());
    }

    public void unloadPositionEngine() {
        if (positionEngine != null) {
            positionEngine.unloadAllRules();
            positionEngine = null;
        }
    }

    @Override
    public void motionDidPaused() {
        LogHelper.i(TAG, "motionDidPaused motionName:" + model.motionName);
        if (ruleEngine != null) {
            ruleEngine.pauseProcessing();
        }
        if (positionEngine != null) {
            positionEngine.pauseProcessing();
        }
    }

    @Override
    public void motionDidResumed() {
        LogHelper.i(TAG, "motionDidResumed motionName:" + model.motionName);
        if (ruleEngine != null) {
            ruleEngine.resumeProcessing();
        }
        if (positionEngine != null) {
            positionEngine.resumeProcessing();
        }
    }

    @Override
    public void motionShouldUpdateImage(ProxyFrame proxyFrame, int frameIndex) {
        // Frames go to the position engine while it exists, and fall through to the rule engine
        // only once unloadPositionEngine has cleared it.
        if (positionEngine != null) {
            positionEngine.updateImageSampleBuffer(proxyFrame);

        } else if (ruleEngine != null) {
            ruleEngine.updateImageSampleBuffer(proxyFrame);
        }
    }

    @Override
    public void onTimelineProcess(long currentFrame, long totalFrame) {

    }

    @Override
    public void onTimelineComplete() {

    }
}
