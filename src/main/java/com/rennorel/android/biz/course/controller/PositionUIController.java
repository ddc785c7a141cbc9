/*
 * Turns motion pause and resume events from the event bus into PositionEngineEvent posts that
 * switch dynamic locking on or off. onCreate registers with the bus, so it must run before any
 * event can arrive, and onDestroy unregisters. The motion model comes in through setMotionModel
 * and is read only on resume.
 */
package com.rennorel.android.biz.course.controller;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

import org.greenrobot.eventbus.Subscribe;

public class PositionUIController implements IUIController {
    private static final String TAG = "PositionUIController";

    private MotionModel motionModel;

    public void setMotionModel(MotionModel motionModel) {
        this.motionModel = motionModel;
    }

    @Override
    public void onCreate() {
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusManager.unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusEvents.MotionResumeEvent event) {
        // Without a model the resume is ignored, so setMotionModel must be called before resumes
        // have any effect.
        if (motionModel == null) return;
        // Only a model with dynamic lock disabled posts on resume; with it enabled, nothing is
        // posted.
        if (!motionModel.isEnableDynamicLock()) {
            LogHelper.i(TAG, "post PositionEngineEvent");
            EventBusEvents.PositionEngineEvent positionEngineEvent = new EventBusEvents.PositionEngineEvent();
            positionEngineEvent.enableDynamicLock = false;
            EventBusManager.post(positionEngineEvent);
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.MotionPauseEvent event) {
        LogHelper.i(TAG, "post PositionEngineEvent success false");
        // Pause always posts a lock-enabled, unsuccessful event, whether or not a model has been
        // set.
        EventBusEvents.PositionEngineEvent positionEngineEvent = new EventBusEvents.PositionEngineEvent();
        positionEngineEvent.enableDynamicLock = true;
        positionEngineEvent.success = false;
        EventBusManager.post(positionEngineEvent);
    }
}
