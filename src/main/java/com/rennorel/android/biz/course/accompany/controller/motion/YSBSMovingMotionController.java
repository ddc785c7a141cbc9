/*
 * Moving-motion variant that pairs the accompany controller with a floater controller, forwarding
 * load, unload, pause, resume and frame updates to it after the parent handles each, and loading
 * floaters once exercise starts.
 */
package com.rennorel.android.biz.course.accompany.controller.motion;

import com.rennorel.android.biz.course.controller.motion.BaseFloaterController;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;

// 动态动作
public class YSBSMovingMotionController extends YSBSMotionController {
    private final static String TAG = "MovingMotionController";

    // 悬浮物规则
    private BaseFloaterController floaterController;

    @Override
    public void motionDidLoad(MotionModel model) {
        super.motionDidLoad(model);
        // A fresh floater controller is built on every load, so it always holds the current model.
        floaterController = new BaseFloaterController();
        floaterController.motionDidLoad(model);
    }

    @Override
    public void motionWillUnload(boolean isChangeMotion) {
        super.motionWillUnload(isChangeMotion);
        // No null check here, so unload, pause and resume must follow a motionDidLoad.
        floaterController.motionWillUnload(isChangeMotion);
    }

    @Override
    public void motionDidPaused() {
        super.motionDidPaused();
        floaterController.motionDidPaused();
    }

    @Override
    public void motionDidResumed() {
        super.motionDidResumed();
        floaterController.motionDidResumed();
    }

    @Override
    public void motionExerciseDidStart() {
        super.motionExerciseDidStart();
        // Floaters load only after the parent has started the rule engine and kcal timer.
        floaterController.loadFloaters();
    }

    @Override
    public void motionShouldUpdateImage(ProxyFrame proxyFrame, int frameRate) {
        super.motionShouldUpdateImage(proxyFrame, frameRate);
        // Frames may be delivered before the first load, hence the null check.
        if(floaterController != null) {
            floaterController.motionShouldUpdateImage(proxyFrame, frameRate);
        }
    }
}
