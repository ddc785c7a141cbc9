/*
 * Turns video playback time into the stages of one motion and reports each stage change. Video
 * seeks move motionState from loaded (1) to guide (2) or exercise (3), and entering exercise sets
 * motionExerciseState to locating (0) or lock success (1); motionExerciseDidStart later sets it to
 * 2 and starts the rule engine, start audio and kcal timer. Each transition method returns early
 * when its state is already set, so repeated seeks within one stage do not post the same event
 * again.
 */
package com.rennorel.android.biz.course.accompany.controller.motion;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.accompany.constant.AccompanyEvents;
import com.rennorel.android.biz.course.controller.motion.BaseMotionController;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.UIHandler;

public class YSBSMotionController extends BaseMotionController {
    private final static String TAG = "YSBSMotionController";
    // 表示动作进行的阶段
    private int motionState = 0;
    // 表示动作内位置规则引擎的阶段
    private int motionExerciseState = -1;

    // 记录上次 timer 回调的剩余时间
    private int lastRemainingTime;


    @Override
    public void motionDidLoad(MotionModel model) {
        super.motionDidLoad(model);
        // Set only after super has loaded the model, so videoSeekTiming ignores seeks until a
        // model is in place.
        motionState = 1;
        LogHelper.i(TAG, "Accompany motionDidLoad || motionState = YSBSMotionStateMotionLoad");
    }

    @Override
    public void motionWillUnload(boolean isChangeMotion) {
        super.motionWillUnload(isChangeMotion);
        // Back to 0 so seeks arriving after unload are dropped by the guard in videoSeekTiming.
        motionState = 0;
        LogHelper.i(TAG, "Accompany motionWillUnload || motionState = YSBSMotionStateMotionUnload");
    }

    @Override
    public void motionDidPaused() {
        super.motionDidPaused();
        LogHelper.i(TAG, "Accompany motionDidPaused ");
    }

    @Override
    public void motionDidResumed() {
        super.motionDidResumed();
        LogHelper.i(TAG, "Accompany motionDidResumed ");
    }

    public void videoSeekTiming(long currentTimeMills, long videoTotalTimeMills) {
        if (motionState == 0) {
            // 当前没有动作内容加载出来
            return;
        }

        // 根据当前动作的进行时间，来决定当前所处的阶段
        int currentTimeSeconds = (int) (currentTimeMills / 1000);
        // The guide window is inclusive at both ends; with motionStartTime 10 and
        // exerciseStartTime 30, 25500 ms truncates to 25 s and gives the guide stage, while 31000
        // ms gives exercise, as does any second before motionStartTime.
        if (currentTimeSeconds >= model.motionStartTime && currentTimeSeconds <= model.exerciseStartTime) {
            // 还处在动作学习阶段
            motionGuideDidStart();
        } else {
            enterExerciseStage();
        }

        // 剩余时间秒
        int remainingTime = (int) (model.motionFinishTime - currentTimeSeconds);
        // Seeks come many times per second, so this fires once per whole second; with
        // motionFinishTime 60, seeks at 59000 and 59400 ms both give 1 and the finish audio plays
        // only for the first. lastRemainingTime starts at 0.
        if (remainingTime != lastRemainingTime) {
            // 变化了才处理
            lastRemainingTime = remainingTime;
            if (remainingTime == 1) {
                // 剩余 1 秒时播放结束语音
                playMotionFinishAudio();
            }
        }
    }

    // 表示当前使用者已经处于正式运动的阶段
    private void enterExerciseStage() {
        if (motionState == 3) {
            return;
        }
        motionState = 3;
        LogHelper.i(TAG, "Accompany enterExerciseStage 进入训练阶段 || motionState = YSBSMotionStateMotionExercise");

        // Only a motion that does not skip the lock scene and has dynamic lock enabled goes
        // through locating; every other case reports lock success at once.
        if (model.skipPositionLockScene) {
            coverLocateDidSuccess();
        } else {
            if (model.maskLayer.enableDynamicLock) {
                coverLocateDidStart();
            } else {
                coverLocateDidSuccess();
            }
        }
    }

    private void coverLocateDidStart() {
        // Guard keeps repeated seeks in the exercise stage from restarting the position engine or
        // reposting the locate event.
        if (motionExerciseState == 0) {
            return;
        }
        motionExerciseState = 0;
        if (positionEngine != null) {
            positionEngine.startProcessing();
        }
        EventBusManager.post(new AccompanyEvents.MotionExerciseStateLocateEvent());
        LogHelper.i(TAG, "Accompany coverLocateDidStart 开始触发位置锁定 || motionExerciseState = YSBSMotionExerciseStateLocate");
    }

    /**
     * Public, so lock success can also be reported from outside enterExerciseStage; once reached,
     * the position engine is no longer needed and is unloaded.
     */
    public void coverLocateDidSuccess() {
        if (motionExerciseState == 1) {
            return;
        }
        motionExerciseState = 1;
        EventBusManager.post(new AccompanyEvents.MotionExerciseStateLocateSuccessEvent());
        LogHelper.i(TAG, "Accompany coverLocateDidSuccess 不需要位置锁定 || motionExerciseState = YSBSMotionExerciseStateLocateSuccess");
        unloadPositionEngine();
    }

    private void motionGuideDidStart() {
        if (motionState == 2) {
            return;
        }
        motionState = 2;
        EventBusManager.post(new AccompanyEvents.MotionGuideDidStartEvent());
        LogHelper.i(TAG, "Accompany motionGuideDidStart 开始讲解 || motionState = YSBSMotionStateMotionGuide");
    }

    // 播放动作结束语音，由子类实现
    public void playMotionFinishAudio() {
    }

    // 训练开始
    public void motionExerciseDidStart() {
        if (motionExerciseState == 2) {
            return;
        }
        // Marking the state before the delayed task keeps a second call from scheduling the
        // trigger rules twice.
        motionExerciseState = 2;
        // 延迟加载触发规则
        UIHandler.postDelayed(500L, new Runnable() {
            @Override
            public void run() {
                if (ruleEngine != null) {
                    ruleEngine.loadTriggerRules();
                }
            }
        });


        if (model.startAudio != null) {
            // Audio type 3 is played from a file by its id; any other type is looked up as a raw
            // resource by its file name.
            if (model.startAudio.audioType == 3)
                MediaPlayerHelper.getInstance()
                        .startByFile(BizApplication.getInstance(), model.startAudio.ossFileId);
            else
                MediaPlayerHelper.getInstance()
                        .startByRaw(BizApplication.getInstance(),
                                CommonFactory.getRawId(BizApplication.getInstance(), model.startAudio.audioFileName));
        }

        // 训练规则引擎开始进行了
        ruleEngine.startProcessing();

        // KCal 消耗计算器开始计时
        KcalCalculateManager.getInstance().startCalculateTimer();
    }

}
