/*
 * Runs a moving motion by pairing the base motion controller with a floater controller and passing
 * lifecycle callbacks on to it. The floater controller is created and given the motion on load,
 * before the superclass load runs. Every later callback calls the superclass first and then the
 * floater controller, if one exists.
 */
package com.rennorel.android.biz.course.discipline.controller;

import com.rennorel.android.biz.course.controller.motion.BaseFloaterController;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;

/**
 * Description: 移动动作的控制类
 */

public class MovingMotionController extends MotionController {
    private static final String TAG = MovingMotionController.class.getSimpleName();
    /**
     * Null until motionDidLoad runs, so each forwarding method checks it and does only the
     * superclass work before a load.
     */
    private BaseFloaterController floaterController;

    @Override
    public void motionDidLoad(MotionModel motion) {
        //移动动作的悬浮物使用基础的floater controller处理
        floaterController = new BaseFloaterController();
        floaterController.motionDidLoad(motion);
        super.motionDidLoad(motion);
    }

    @Override
    public void motionWillUnload(boolean isMotionCompleted) {
        super.motionWillUnload(isMotionCompleted);
        if (floaterController != null) {
            floaterController.motionWillUnload(isMotionCompleted);
        }
    }

    @Override
    public void motionDidPaused() {
        super.motionDidPaused();
        if (floaterController != null) {
            floaterController.motionDidPaused();
        }
    }

    @Override
    public void motionDidResumed() {
        super.motionDidResumed();
        if (floaterController != null) {
            floaterController.motionDidResumed();
        }
    }

    @Override
    public void motionUserPositionIsLocated() {
        super.motionUserPositionIsLocated();
        if (floaterController != null) {
            // Floaters are loaded only here, not on load, so they wait until the user's position
            // is located.
            floaterController.loadFloaters();
        }
    }

    @Override
    public void motionShouldUpdateImage(ProxyFrame imageReplaceIndex, int direction) {
        super.motionShouldUpdateImage(imageReplaceIndex, direction);
        if (floaterController != null) {
            floaterController.motionShouldUpdateImage(imageReplaceIndex, direction);
        }
    }
}
