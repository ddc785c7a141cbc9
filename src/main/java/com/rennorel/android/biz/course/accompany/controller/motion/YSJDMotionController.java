/*
 * Variant that silences the end-of-motion audio, installs a YSJDRuleEngine on each load, and
 * passes every seek, after the base stage handling, to that engine's timeline processing.
 */
package com.rennorel.android.biz.course.accompany.controller.motion;

import com.rennorel.android.biz.course.engine.YSJDRuleEngine;
import com.rennorel.android.biz.course.model.MotionModel;

public class YSJDMotionController extends YSBSMotionController {
    private final static String TAG = "YSJDMotionController";

    @Override
    public void playMotionFinishAudio() {
    }

    @Override
    public void motionDidLoad(MotionModel model) {
        super.motionDidLoad(model);
        // Replaces whatever rule engine the base load set up, so later rule calls go to the YSJD
        // engine.
        ruleEngine = new YSJDRuleEngine(model);
    }

    @Override
    public void videoSeekTiming(long currentTimeMills, long videoTotalTimeMills) {
        super.videoSeekTiming(currentTimeMills, videoTotalTimeMills);
        if (ruleEngine != null) {
            ((YSJDRuleEngine) ruleEngine).onTimelineProcess(currentTimeMills, videoTotalTimeMills);
        }
    }
}
