/*
 * Runs the standard motion flow and also loads holding rules. It registers on the event bus for
 * the lifetime of the motion.
 */
package com.rennorel.android.biz.course.discipline.controller;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description: 静止动作的控制类
 */

public class StaticMotionController extends MotionController {
    @Override
    public void motionDidLoad(MotionModel motion) {
        super.motionDidLoad(motion);
        // Runs after the whole super chain, so holding rules load after any scene setup triggered
        // there.
        loadHoldingRules();
        EventBusManager.register(this);
    }

    @Override
    public void motionWillUnload(boolean isMotionCompleted) {
        super.motionWillUnload(isMotionCompleted);
        // Unregistering is paired with the registration in motionDidLoad.
        EventBusManager.unregister(this);
    }

    /**
     * 加载保持类规则
     */
    public void loadHoldingRules() {
        ruleEngine.loadHoldingRules();
    }

    /**
     * 保持时间变化事件，目前不做处理
     *
     * @param event
     */
    @Subscribe
    public void onEvent(EventBusEvents.HoldingTimeChangedEvent event) {
    }
}
