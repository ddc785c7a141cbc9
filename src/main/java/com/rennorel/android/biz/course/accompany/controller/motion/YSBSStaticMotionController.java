/*
 * Static-motion variant that loads holding rules into the inherited rule engine right after each
 * motion load and otherwise keeps the base behaviour.
 */
package com.rennorel.android.biz.course.accompany.controller.motion;

import com.rennorel.android.biz.course.model.MotionModel;

// 静态动作
public class YSBSStaticMotionController extends YSBSMotionController {

    @Override
    public void motionDidLoad(MotionModel model) {
        super.motionDidLoad(model);
        loadHoldingRules();
    }

    @Override
    public void motionWillUnload(boolean isChangeMotion) {
        super.motionWillUnload(isChangeMotion);
    }

    private void loadHoldingRules() {
        ruleEngine.loadHoldingRules();
    }
}
