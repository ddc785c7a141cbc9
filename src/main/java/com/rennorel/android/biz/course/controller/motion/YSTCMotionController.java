/*
 * MotionController variant that replaces the rule engine with a YSTCRuleEngine after the base load
 * and forwards timeline progress to it.
 */
package com.rennorel.android.biz.course.controller.motion;

import com.rennorel.android.biz.course.discipline.controller.MotionController;
import com.rennorel.android.biz.course.engine.YSTCRuleEngine;
import com.rennorel.android.biz.course.model.MotionModel;

public class YSTCMotionController extends MotionController {

    @Override
    public void motionDidLoad(MotionModel model) {
        super.motionDidLoad(model);
        // Assigned after super.motionDidLoad, so it replaces whatever engine the base load
        // created.
        ruleEngine = new YSTCRuleEngine(model);
    }

    @Override
    public void onTimelineProcess(long currentFrame, long totalFrame) {
        super.onTimelineProcess(currentFrame, totalFrame);
        // The engine is null after unload, so late timeline ticks are dropped.
        if (ruleEngine == null) {
            return;
        }
        ((YSTCRuleEngine) ruleEngine).onTimelineProcess(currentFrame, totalFrame);
    }
}
