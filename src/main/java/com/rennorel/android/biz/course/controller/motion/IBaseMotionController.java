/*
 * Lifecycle contract for one motion: load, pause, resume, per-frame image updates with the frame
 * index, and unload, which is told whether the motion ran to the end.
 */
package com.rennorel.android.biz.course.controller.motion;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;

public interface IBaseMotionController {
    void motionDidLoad(MotionModel motionModel);

    void motionWillUnload(boolean toTheEnd);

    void motionDidPaused();

    void motionDidResumed();

    void motionShouldUpdateImage(ProxyFrame proxyFrame, int frameIndex);

}
