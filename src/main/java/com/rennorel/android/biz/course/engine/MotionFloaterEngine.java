/*
 * Detects hands and feet entering on-screen floaters in camera frames. Frames are accepted only
 * while state is 2. Each accepted frame is frozen and handed to a single worker, and state becomes
 * 1 so further frames are dropped until it finishes. The worker builds a skeleton, scales each
 * floater's design-space range into skeleton coordinates, and tests the four hand/foot joints.
 * touchingFloaters remembers which floaters are currently under a joint, so a FloaterTouchedEvent
 * is posted only on the outside-to-inside transition. Start, pause and resume move state to 2, 3
 * and back to 2.
 */
package com.rennorel.android.biz.course.engine;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonJointPosition;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 浮标引擎：识别每帧骨骼，判断手、脚是否触碰到动作的浮标，
 * 触碰（从浮标外进入浮标内）时发出 FloaterTouchedEvent
 */
public class MotionFloaterEngine extends BaseEngine {

    private static final String TAG = "MotionFloaterEngine";

    // 参与触碰判断的骨骼点：左右手、左右脚
    private static final int[] TOUCH_JOINTS = {
            OriginalSkeletonJointPosition.SkeletonJointPositionLeftHand,
            OriginalSkeletonJointPosition.SkeletonJointPositionRightHand,
            OriginalSkeletonJointPosition.SkeletonJointPositionLeftFoot,
            OriginalSkeletonJointPosition.SkeletonJointPositionRightFoot
    };

    // 单线程处理帧；空闲 5 秒后线程退出（控制器卸载浮标后只把引擎置空）
    private final ExecutorService executorService = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * State is 1 while a frame is being processed. The worker puts it back to 2 only if nothing
     * paused the engine meanwhile.
     */
    private volatile int state = 0; // 0: idle, 1: processing, 2: running, 3: paused
    /**
     * Set by start and never cleared here; resume has no effect until start has been called once.
     */
    private boolean monitoring = false;
    // 当前有骨骼点停留在其中的浮标，离开后才能再次触发
    private final Set<MotionModel.FloaterModel> touchingFloaters = new HashSet<>();

    public MotionFloaterEngine(MotionModel motionModel) {
        super(motionModel);
    }

    public void startMonitoringFloaters() {
        LogHelper.i(TAG, "startMonitoringFloaters");
        monitoring = true;
        // Cleared, so a floater that already has a joint on it fires again on the first frame
        // after start.
        touchingFloaters.clear();
        state = 2;
    }

    public void stopMonitoringFloaters() {
        LogHelper.i(TAG, "stopMonitoringFloaters");
        synchronized (this) {
            state = 3;
        }
    }

    public void resumeMonitoringFloaters() {
        LogHelper.i(TAG, "resumeMonitoringFloaters");
        if (monitoring) {
            state = 2;
        }
    }

    public void updateFrame(ProxyFrame frame) {
        updateImageSampleBuffer(frame);
    }

    @Override
    public void startProcessing() {
        startMonitoringFloaters();
    }

    @Override
    public void pauseProcessing() {
        stopMonitoringFloaters();
    }

    @Override
    public void resumeProcessing() {
        resumeMonitoringFloaters();
    }

    @Override
    public void updateImageSampleBuffer(ProxyFrame frame) {
        synchronized (this) {
            // Frames arriving while one is in flight (state 1) or while paused are dropped, not
            // buffered. At most one frame is processed at a time and the newest frames are
            // skipped.
            if (state != 2 || frame == null) {
                return;
            }
            // The worker receives the frozen frame, not the caller's instance.
            final ProxyFrame clone = frame.freeze();
            // If the executor has been shut down, state stays 2 and the frame is simply not
            // processed.
            if (!executorService.isShutdown()) {
                state = 1;
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        processFrame(clone);
                        synchronized (MotionFloaterEngine.this) {
                            // A pause during processing leaves state at 3, so the engine stays
                            // paused instead of being flipped back to running.
                            if (state == 1) {
                                state = 2;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void processFrame(ProxyFrame frame) {
        // With no floaters there is nothing to test, so skeleton conversion is skipped.
        if (motionModel == null || motionModel.floaterList == null || motionModel.floaterList.isEmpty()) {
            return;
        }
        OriginalSkeletonModel originalSkeletonModel = frame2OriginalSkeletonModel(frame);
        if (originalSkeletonModel == null) {
            return;
        }
        SkeletonModel skeletonModel = new SkeletonModel(originalSkeletonModel, motionModel.isPortraitMotion());
        checkFloaters(skeletonModel);
    }

    /**
     * 逐个浮标判断是否被触碰，进入时发通知
     */
    public void checkFloaters(SkeletonModel skeletonModel) {
        // An illegal skeleton leaves touchingFloaters untouched, so a bad frame neither ends nor
        // starts a touch.
        if (skeletonModel == null || skeletonModel.isIllegal()) {
            return;
        }
        List<MotionModel.FloaterModel> floaterList = motionModel.floaterList;
        for (MotionModel.FloaterModel floaterModel : floaterList) {
            if (floaterModel == null || floaterModel.positionRange == null) {
                continue;
            }
            boolean touched = isFloaterTouched(skeletonModel, floaterModel.positionRange);
            if (!touched) {
                // Leaving the floater re-arms it: the next entry posts a new event.
                touchingFloaters.remove(floaterModel);
                continue;
            }
            // add returns true only when the floater was not already touched, so a joint resting
            // in a floater fires once. A touch seen just after a pause is still recorded but not
            // posted, so it will not fire until the joint leaves and comes back.
            if (touchingFloaters.add(floaterModel) && state != 3) {
                LogHelper.i(TAG, "floater touched rangeId:" + floaterModel.positionRange.rangeId);
                EventBusEvents.FloaterTouchedEvent event = new EventBusEvents.FloaterTouchedEvent();
                event.model = floaterModel;
                EventBusManager.post(event);
            }
        }
    }

    /**
     * 浮标范围是 960x540（竖屏 540x960）设计坐标，换算到骨骼坐标后判断
     */
    private boolean isFloaterTouched(SkeletonModel skeletonModel, RangeModel<Double> range) {
        // The origin's x is scaled on the horizontal axis (true) and y on the vertical axis
        // (false).
        double originX = skeletonModel.floatInSkeletonCoordinates(range.originX, true);
        double originY = skeletonModel.floatInSkeletonCoordinates(range.originY, false);
        // Any one valid joint inside the range is enough. Missing or illegal joints are skipped.
        for (int index : TOUCH_JOINTS) {
            OriginalSkeletonJointModel joint = skeletonModel.joints.get(index);
            if (joint == null || joint.isIllegal()) {
                continue;
            }
            // rangeType 1 is a circle, tested with squared distances to avoid a square root, and
            // the radius is scaled on the horizontal axis. Example: origin (100,100), radius 50,
            // joint (130,140) gives 30² + 40² = 2500 ≤ 2500, so it is touched, with the edge
            // inclusive.
            if (range.rangeType == 1) {
                double radius = skeletonModel.floatInSkeletonCoordinates(range.radius, true);
                double dx = joint.x - originX;
                double dy = joint.y - originY;
                if (dx * dx + dy * dy <= radius * radius) {
                    return true;
                }
            } else {
                // Every other rangeType is treated as a rectangle with the origin as its minimum
                // corner. All four edges are inclusive.
                double width = skeletonModel.floatInSkeletonCoordinates(range.width, true);
                double height = skeletonModel.floatInSkeletonCoordinates(range.height, false);
                if (joint.x >= originX && joint.x <= originX + width
                        && joint.y >= originY && joint.y <= originY + height) {
                    return true;
                }
            }
        }
        // No valid joint fell inside the range.
        return false;
    }

}
