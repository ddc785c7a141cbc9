/*
 * Runs a single motion through a fixed chain of scenes: putting-pattern pose, pose animation,
 * user-position locating, then the main motion scene. Each stage either asks the scene controller
 * to show its scene or, when the motion's skip flag is set, calls the next stage directly. The
 * chain goes motionDidLoad, motionPuttingPatternDidAdjustingCompleted,
 * motionAnimationDidPlayingCompleted, motionUserPositionIsLocated. It ends by starting the rule
 * engine, the start audio and the kcal timer, or by moving the course to the next motion.
 */
package com.rennorel.android.biz.course.discipline.controller;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.controller.motion.BaseMotionController;
import com.rennorel.android.biz.course.controller.scene.BaseCourseSceneController;
import com.rennorel.android.biz.course.controller.scene.ICourseSceneController;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.UIHandler;

/**
 * Description:课程动作业务逻辑执行类
 */

public class MotionController extends BaseMotionController {
    private static final String TAG = MotionController.class.getSimpleName();
    /**
     * Replaced with a new BaseCourseSceneController on every motionDidLoad, so scene state never
     * carries over between motions.
     */
    public ICourseSceneController courseSceneController;

    @Override
    public void motionDidLoad(MotionModel motion) {
        super.motionDidLoad(motion);
        LogHelper.i(TAG, "motionDidLoad motionName " + motion.motionName + " skipPuttingPatternScene " + motion.skipPuttingPatternScene);
        // Must run before the branch below, because both the scene call and the skip path use
        // courseSceneController.
        buildCourseSceneController();
        if (!motion.skipPuttingPatternScene) {
            courseSceneController.enterPuttingPatternScene(BizApplication.getInstance());
        } else {
            //跳过摆正pose动画
            motionPuttingPatternDidAdjustingCompleted();
        }
    }

    public void buildCourseSceneController() {
        courseSceneController = new BaseCourseSceneController();
    }

    /**
     * pose动画播完
     */
    public void motionAnimationDidPlayingCompleted() {
        LogHelper.i(TAG, "motionAnimationDidPlayingCompleted " + model.motionName);
        //pose动画播完后定位
        if (!model.skipPositionLockScene) {
            courseSceneController.enterLocatingUserPositionScene(BizApplication.getInstance());
            // The null check lets the locating scene appear even when no position engine was set
            // up.
            if (positionEngine != null) {
                positionEngine.startProcessing();
            }
        } else {
            motionUserPositionIsLocated();
        }
    }

    /**
     * 用户位置定位完成
     */
    public void motionUserPositionIsLocated() {
        LogHelper.i(TAG, "motionUserPositionIsLocated " + model.motionName);
        // The position engine is released before the main scene starts, so locating stops once the
        // motion begins.
        this.unloadPositionEngine();
        if (!model.skipMotionScene) {
            //进入动作中界面
            UIHandler.postDelayed(5*1000, new Runnable() {
                @Override
                public void run() {
                    loadTriggerRules();
                }
            });
            courseSceneController.enterCourseMotionMainScene(BizApplication.getInstance());

            if (model.startAudio != null) {
                // audioType 3 plays a file by its ossFileId. Any other type looks up a raw
                // resource id from audioFileName.
                if (model.startAudio.audioType == 3) {
                    MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), model.startAudio.ossFileId);
                } else {
                    MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(), CommonFactory.getRawId(BizApplication.getInstance(), model.startAudio.audioFileName));
                }
            }

            ruleEngine.startProcessing();
            KcalCalculateManager.getInstance().startCalculateTimer();
        } else {
            // When the motion scene is skipped, no rule engine, audio or kcal timer starts, and
            // the course advances immediately.
            CourseService.getInstance().enterNextMotion();
        }
    }

    /**
     * pose摆正动画播完
     */
    public void motionPuttingPatternDidAdjustingCompleted() {
        //pose正对摄像头后，播放pose模仿动画或进入人脸定位
        if (!model.skipAnimationScene) {
            courseSceneController.enterMotionAnimationScene(BizApplication.getInstance());
        } else {
            motionAnimationDidPlayingCompleted();
        }
    }

    /**
     * The null guard turns the delayed call into a no-op when no rule engine exists.
     */
    public void loadTriggerRules() {
        if (ruleEngine != null) {
            ruleEngine.loadTriggerRules();//初始化触发规则
        }
    }
}
