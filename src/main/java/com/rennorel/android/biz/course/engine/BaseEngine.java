/*
 * Abstract base for course engines that each hold a current motion and turn camera frames into
 * skeletons. Subclasses receive frames on the camera thread through updateImageSampleBuffer and
 * handle them on their own thread in processFrame. frame2OriginalSkeletonModel is the shared
 * detection step. The first detection call from any engine starts a one-time, process-wide SDK
 * init guarded by a static flag, while each engine lazily creates its own PosenetManager. Screen
 * and head orientation for detection come from motionModel, defaulting to portrait and 0 when it
 * is null.
 */
package com.rennorel.android.biz.course.engine;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonModel;
import com.rennorel.android.skeleton.PosenetManager;
import com.rennorel.android.skeleton.sensetime.SenseTimeManager;

/**
 * 引擎基类：持有当前动作，定义处理生命周期（开始/暂停/恢复、接收相机帧、处理帧），
 * 并负责把相机帧识别为骨骼（商汤人体检测，见 skeleton/PosenetManager.processImageBySenseTime）
 */
public abstract class BaseEngine {

    private static final String TAG = "BaseEngine";

    /**
     * Volatile so that the unlocked first check in initSenseTime sees a write made under the lock
     * by another engine's thread.
     */
    private static volatile boolean senseTimeInitialized = false;

    public MotionModel motionModel;

    // 每个引擎在自己的单线程里处理帧，各自持有一个检测器
    private PosenetManager posenetManager;

    public BaseEngine(MotionModel motionModel) {
        this.motionModel = motionModel;
    }

    public abstract void startProcessing();

    public abstract void pauseProcessing();

    public abstract void resumeProcessing();

    /**
     * 相机帧回调（相机线程），引擎决定是否处理
     */
    public abstract void updateImageSampleBuffer(ProxyFrame frame);

    /**
     * 在引擎线程处理一帧
     */
    public abstract void processFrame(ProxyFrame frame);

    /**
     * 帧 -> 骨骼；没有检测到完整的 14 点人体时返回 null
     */
    public OriginalSkeletonModel frame2OriginalSkeletonModel(ProxyFrame frame) {
        if (frame == null || frame.getData() == null || frame.getSize() == null) {
            LogHelper.i(TAG, "frame2OriginalSkeletonModel frame illegal");
            return null;
        }
        initSenseTime();
        if (posenetManager == null) {
            posenetManager = new PosenetManager(BizApplication.getInstance());
        }
        int screenOrientation = SenseTimeManager.SCREEN_ORIENTATION_PORTRAIT;
        int headOrientation = 0;
        if (motionModel != null) {
            screenOrientation = motionModel.isPortraitMotion() ? SenseTimeManager.SCREEN_ORIENTATION_PORTRAIT
                    : SenseTimeManager.SCREEN_ORIENTATION_LANDSCAPE;
            headOrientation = motionModel.getHeadOrientation();
        }
        posenetManager.setScreenOrientation(screenOrientation);
        // 检测器只在检测到人体时才更新骨骼，先清掉上一帧的结果
        posenetManager.setOriginalSkeletonModel(null);
        posenetManager.processImageBySenseTime(frame.getData(), frame.getSize(), headOrientation);
        OriginalSkeletonModel skeletonModel = posenetManager.getOriginalSkeletonModel();
        // A null or illegal skeleton means nothing usable was detected, and the caller gets null
        // in both cases.
        if (skeletonModel == null || skeletonModel.isIllegal()) {
            return null;
        }
        return skeletonModel;
    }

    /**
     * 商汤检测句柄只创建一次（license 校验 + 模型加载，在 SDK 自己的线程里完成）
     */
    private static void initSenseTime() {
        if (senseTimeInitialized) {
            return;
        }
        synchronized (BaseEngine.class) {
            if (senseTimeInitialized) {
                return;
            }
            // The flag is set before initHumanAction runs, so if that call throws, later calls do
            // not retry the init.
            senseTimeInitialized = true;
            SenseTimeManager.getInstance().initHumanAction(BizApplication.getInstance());
        }
    }
}
