/*
 * MotionController variant that pairs each motion lifecycle step with a lazily created
 * BaseFloaterController, calling the parent first each time. Its rule engine is a YSWKRuleEngine
 * with holding rules loaded, and its course scene controller is a YSWKCourseSceneController.
 * Floater monitoring starts only once the user position is located.
 */
package com.rennorel.android.biz.course.controller.motion;

import com.rennorel.android.biz.course.controller.scene.YSWKCourseSceneController;
import com.rennorel.android.biz.course.discipline.controller.MotionController;
import com.rennorel.android.biz.course.engine.YSWKRuleEngine;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;

public class YSWKMotionController extends MotionController {
    private static final String TAG = "YSWKMotionController";

    private BaseFloaterController floaterController;

    public BaseFloaterController getFloaterController() {
        // Because it is created lazily, the same floater controller instance is kept across unload
        // and reload.
        if (floaterController == null) {
            floaterController = new BaseFloaterController();
        }
        return floaterController;
    }

    @Override
    public void motionDidLoad(MotionModel model) {
        super.motionDidLoad(model);
        getFloaterController().motionDidLoad(model);
    }

    @Override
    public void motionWillUnload(boolean toTheEnd) {
        super.motionWillUnload(toTheEnd);
        getFloaterController().motionWillUnload(toTheEnd);
    }

    @Override
    public void motionDidPaused() {
        super.motionDidPaused();
        getFloaterController().motionDidPaused();
    }

    @Override
    public void motionDidResumed() {
        super.motionDidResumed();
        getFloaterController().motionDidResumed();
    }

    @Override
    public void motionUserPositionIsLocated() {
        super.motionUserPositionIsLocated();
        // loadFloaters waits 800 ms before monitoring starts, and starts it only if the floater
        // engine still exists then.
        getFloaterController().loadFloaters();
    }

    @Override
    public void motionShouldUpdateImage(ProxyFrame proxyFrame, int frameIndex) {
        super.motionShouldUpdateImage(proxyFrame, frameIndex);
        getFloaterController().motionShouldUpdateImage(proxyFrame, frameIndex);
    }

    @Override
    public void buildMotionRuleEngine() {
        // Holding rules are loaded straight after the engine is constructed.
        ruleEngine = new YSWKRuleEngine(model);
        ruleEngine.loadHoldingRules();
    }

    @Override
    public void buildCourseSceneController() {
        courseSceneController = new YSWKCourseSceneController();
    }
}
