/*
 * Checks camera frames against a standard body rectangle and, once unloaded, rescales a motion
 * model's floaters and pose rules to the user's measured body. Frames reach
 * updateImageSampleBuffer, which runs processFrame on a single background thread, and only while
 * state is 2. processFrame builds a skeleton from the frame, tests whether the user's rectangle
 * lies inside the standard one, posts events with the result, and keeps recent passing skeletons
 * in a bounded queue. unloadAllRules stops intake, averages the queued skeletons' head and hip
 * joints into a TransformModel, and rewrites the positions, radii, sizes and thresholds in the
 * MotionModel in place.
 */
package com.rennorel.android.biz.course.engine;

import android.graphics.RectF;
import android.util.Size;

import androidx.annotation.NonNull;

import com.rennorel.android.biz.course.model.LimitQueue;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.PoseSDK.SkeletonModel;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;
import com.rennorel.android.skeleton.SkeletonManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses the motionModel field inherited from BaseEngine, which every method here reads and the rule
 * and floater updates modify.
 */
public class MotionPositionEngine extends BaseEngine {
    private static final String TAG = "MotionPositionEngine";

    /**
     * Single worker thread, so frames are processed one at a time and in the order they were
     * submitted. unloadAllRules sets it to null once it is shut down.
     */
    private ExecutorService executorService;
    /**
     * Holds 2 while frames are accepted and 1 while a frame is being processed. pauseProcessing
     * sets 3 and unloadAllRules sets 4. It is volatile because the caller thread and the worker
     * thread both read it.
     */
    private volatile int state;
    /**
     * Time of the last frame that passed the rectangle check. It starts at 0, so a failure before
     * any success is never held back by the grace period.
     */
    private long rectSuccessTime;
    /**
     * Created lazily on the first passing frame with a limit of 10. It collects the skeletons that
     * adaptiveFloaterAndRule averages.
     */
    private LimitQueue<SkeletonModel> skeletonModelQueue;

    /**
     * Result of the last adaptiveFloaterAndRule run. doUpdatePoseRuleByOrientation reads it
     * instead of taking it as a parameter.
     */
    private TransformModel transformModel;

    public MotionPositionEngine(MotionModel motionModel) {
        super(motionModel);
        executorService = Executors.newSingleThreadExecutor();
        state = 0;
    }

    @Override
    public void pauseProcessing() {
        // Locked so the change cannot fall between the worker's check of state and its write of
        // state.
        synchronized (this) {
            state = 3;
        }
    }

    @Override
    public void startProcessing() {
        // An unlocked write. It relies on volatile for visibility and does not wait for a frame
        // that is still being processed.
        state = 2;
    }

    @Override
    public void processFrame(ProxyFrame frame) {
        // The else branch below also uses motionModel, so without this check a missing model would
        // throw instead of being ignored.
        if (motionModel == null) {
            return;
        }
        // Only masks with dynamic lock enabled get the rectangle check; every other case posts a
        // single event with enableDynamicLock set to false.
        if (motionModel.maskLayer != null && motionModel.maskLayer.enableDynamicLock) {
            SkeletonManager.Data params = new SkeletonManager.Data();
            params.size = new Size(frame.getSize().getWidth(), frame.getSize().getHeight());
            params.yuv = frame.getData();
            params.headOrientation = motionModel.getHeadOrientation();
            // A frame with no usable skeleton ends here, before any event is posted, so listeners
            // see nothing for it.
            OriginalSkeletonModel skeletonModel = frame2OriginalSkeletonModel(frame);
            if (skeletonModel == null) {
                return;
            }
            // The joint data is wrapped in a SkeletonModel, which supplies the user rectangle and
            // is the type the queue stores.
            SkeletonModel model = new SkeletonModel(skeletonModel.joints, skeletonModel.maxWidth, skeletonModel.maxHeight);
            final RectF drawAreaRect = model.getUserRect();
            final RectF standardRect = motionModel.getStandardRect();

            // The skeleton and user rectangle are posted for every frame that yields one, whether
            // or not the check below passes.
            EventBusEvents.OriginalSkeletonModelEvent originalSkeletonModelEvent = new EventBusEvents.OriginalSkeletonModelEvent();
            originalSkeletonModelEvent.model = skeletonModel;
            originalSkeletonModelEvent.userRect = drawAreaRect;
            EventBusManager.post(originalSkeletonModelEvent);

            if (AppManager.isDebug()) {
                EventBusEvents.StandardRectEvent event = new EventBusEvents.StandardRectEvent();
                event.rectF = standardRect;
                EventBusManager.post(event);
            }

            // Passes only when the user's rectangle lies fully inside the standard rectangle.
            boolean applied = isDynamicLockSuccess(standardRect, drawAreaRect);
            if (applied) {
                EventBusEvents.PositionEngineEvent engineEvent = new EventBusEvents.PositionEngineEvent();
                engineEvent.success = true;
                EventBusManager.post(engineEvent);
                // The first success only creates the queue, so its own model is not stored; models
                // are offered from the second success onward.
                if (skeletonModelQueue == null) {
                    skeletonModelQueue = new LimitQueue<>(10);
                } else {
                    skeletonModelQueue.offer(model);
                }
                rectSuccessTime = System.currentTimeMillis();
            } else {
                // A failure within 1000 ms of the last success is dropped without an event, which
                // smooths brief flicker. Example: success at t=5000, failure at 5600 gives a delay
                // of 600 and is ignored; failure at 6200 gives 1200, so the queue is cleared and
                // success=false is posted.
                long delay = System.currentTimeMillis() - rectSuccessTime;
                if (delay < 1000) {
                    return;
                }
                // Clearing means only skeletons collected since the last long failure are averaged
                // when the engine unloads.
                if (skeletonModelQueue != null) {
                    skeletonModelQueue.clear();
                }
                EventBusEvents.PositionEngineEvent engineEvent = new EventBusEvents.PositionEngineEvent();
                engineEvent.success = false;
                EventBusManager.post(engineEvent);
            }
        } else {
            LogHelper.i(TAG, "motionModel.maskLayer == null || !motionModel.maskLayer.enableDynamicLock");
            EventBusEvents.PositionEngineEvent engineEvent = new EventBusEvents.PositionEngineEvent();
            engineEvent.enableDynamicLock = false;
            EventBusManager.post(engineEvent);
        }
    }

    @Override
    public void resumeProcessing() {
        state = 2;
    }

    /**
     * Ends frame intake and then applies the collected skeletons to the motion model. Each run
     * rewrites the model's values in place, so a second run scales values that are already scaled.
     */
    public void unloadAllRules() {
        LogHelper.i(TAG, "unloadAllRules");
        // Setting state 4 under the lock makes any task still queued return at its state check
        // instead of processing.
        synchronized (this) {
            state = 4;
        }
        // shutdown lets tasks already submitted still run, but they exit early because state is no
        // longer 2.
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        // The queue is stored in EngineCache before the averaging below, which reads the same
        // queue object.
        if (skeletonModelQueue != null) {
            EngineCache.getInstance().setSkeletonModelQueue(skeletonModelQueue);
        }
        adaptiveFloaterAndRule();
    }

    @Override
    public void updateImageSampleBuffer(ProxyFrame param) {
        try {
            // Frames arriving while state is not 2, including while another frame is being
            // processed, are dropped without being copied.
            if (state == 2) {
                // A frozen copy is taken because the task runs later on another thread while the
                // caller keeps its own frame.
                final ProxyFrame clone = param.freeze();
                if (null != executorService && !executorService.isShutdown()) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Check-and-set under the lock so a pause or unload that came after
                            // submission stops this task before it processes.
                            synchronized (MotionPositionEngine.this) {
                                if (state != 2) {
                                    return;
                                }
                                state = 1;
                            }
                            processFrame(clone);
                            // State goes back to 2 only if it is still 1, so a pause or unload
                            // made during processing is not overwritten.
                            synchronized (MotionPositionEngine.this) {
                                if (state == 1) {
                                    state = 2;
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false if either rectangle is null. Touching edges count as inside. Example: standard
     * (100,100,500,900) and user (120,150,480,880) pass; a user left edge of 90 fails.
     */
    private boolean isDynamicLockSuccess(RectF standardRect, RectF drawAreaRect) {
        if (standardRect == null) {
            return false;
        }
        if (drawAreaRect == null) {
            return false;
        }
        if (drawAreaRect.left < standardRect.left || drawAreaRect.top < standardRect.top) {
            return false;
        }

        if (drawAreaRect.right > standardRect.right || drawAreaRect.bottom > standardRect.bottom) {
            return false;
        }
        return true;
    }


    /**
     * Rejects a skeleton whose head joint at index 12 is exactly (0,0), or whose joints 6 and 9
     * are both present and both report illegal. The joint list must have at least 13 entries.
     */
    private static boolean isSkeletonModelIllegal(SkeletonModel skeletonModel) {
        if (skeletonModel == null) {
            LogHelper.i(TAG, "isSkeletonModelIllegal skeletonModel == null");
            return true;
        }
        if (skeletonModel.joints == null) {
            LogHelper.i(TAG, "isSkeletonModelIllegal skeletonModel.joints == null");
            return true;
        }
        OriginalSkeletonJointModel head = skeletonModel.joints.get(12);
        if (head.x == 0 && head.y == 0) {
            LogHelper.i(TAG, "isSkeletonModelIllegal head");
            return true;
        }

        OriginalSkeletonJointModel hip1 = skeletonModel.joints.get(6);
        OriginalSkeletonJointModel hip2 = skeletonModel.joints.get(9);
        // Both hip joints must be bad for rejection; one usable hip is enough because
        // getTransformModel can fall back to the other.
        if (hip1 != null && hip1.isIllegal() && hip2 != null && hip2.isIllegal()) {
            LogHelper.i(TAG, "isSkeletonModelIllegal hip");
            return true;
        }
        return false;
    }


    /**
     * Returns the mean x and y of the non-null points that are not illegal. An empty or null list
     * gives a default joint.
     */
    @NonNull
    private OriginalSkeletonJointModel getAverageOriginalSkeletonJointModel(List<OriginalSkeletonJointModel> point9ModelList) {
        if (point9ModelList == null || point9ModelList.size() == 0) {
            return new OriginalSkeletonJointModel();
        }
        int xyCount = 0;
        int type = -1;
        float x = 0;
        float y = 0;
        for (OriginalSkeletonJointModel point : point9ModelList) {
            if (point == null) {
                continue;
            }
            // Every list built in adaptiveFloaterAndRule already holds only legal points, so a
            // non-empty list from there always yields a count of at least one.
            if (!point.isIllegal()) {
                xyCount++;
                x += point.x;
                y += point.y;
                // The type is taken from the last counted point, not from a vote among the points.
                type = point.type;
            }
        }
        OriginalSkeletonJointModel pointModel = new OriginalSkeletonJointModel();
        pointModel.type = type;
        pointModel.x = x / xyCount;
        pointModel.y = y / xyCount;
        return pointModel;
    }

    /**
     * Averages the head, neck-side and hip joints from the queued skeletons. It needs enough head
     * samples to continue, builds a TransformModel from them, and then rewrites floaters, pose
     * rules and groove rules.
     */
    private void adaptiveFloaterAndRule() {
        LogHelper.i(TAG, "updateFloater");
        if (motionModel == null) {
            LogHelper.i(TAG, "updateFloater motionModel null");
            return;
        }
        if (skeletonModelQueue == null) {
            LogHelper.i(TAG, "updateFloater skeletonModelQueue null");
            return;
        }
        LogHelper.i(TAG, "skeletonModelQueue size:" + skeletonModelQueue.size());

        List<OriginalSkeletonJointModel> point12ModelList = new ArrayList<>();
        List<OriginalSkeletonJointModel> point13ModelList = new ArrayList<>();
        List<OriginalSkeletonJointModel> point6ModelList = new ArrayList<>();
        List<OriginalSkeletonJointModel> point9ModelList = new ArrayList<>();

        float maxWidth = 0;
        float maxHeight = 0;
        // 获取平均数据
        for (int i = 0; i < skeletonModelQueue.size(); i++) {
            // Null and illegal skeletons are skipped entirely, so they add neither joints nor
            // dimensions.
            SkeletonModel skeletonModel = skeletonModelQueue.get(i);
            if (skeletonModel == null) {
                continue;
            }
            if (skeletonModel.isIllegal()) {
                continue;
            }
            // maxWidth and maxHeight come from the last valid skeleton, not from an average.
            maxWidth = skeletonModel.maxWidth;
            maxHeight = skeletonModel.maxHeight;
            // Joints 12 and 13 are collected separately so the better-sampled one can stand in for
            // the head below.
            OriginalSkeletonJointModel point12 = skeletonModel.joints.get(12);
            if (!point12.isIllegal()) {
                point12ModelList.add(point12);
            }
            OriginalSkeletonJointModel point13 = skeletonModel.joints.get(13);
            if (!point13.isIllegal()) {
                point13ModelList.add(point13);
            }
            OriginalSkeletonJointModel point6 = skeletonModel.joints.get(6);
            if (!point6.isIllegal()) {
                point6ModelList.add(point6);
            }
            OriginalSkeletonJointModel point9 = skeletonModel.joints.get(9);
            if (!point9.isIllegal()) {
                point9ModelList.add(point9);
            }
        }

        OriginalSkeletonJointModel point12Average = getAverageOriginalSkeletonJointModel(point12ModelList);
        OriginalSkeletonJointModel point13Average = getAverageOriginalSkeletonJointModel(point13ModelList);
        OriginalSkeletonJointModel point6Average = getAverageOriginalSkeletonJointModel(point6ModelList);
        OriginalSkeletonJointModel point9Average = getAverageOriginalSkeletonJointModel(point9ModelList);

        LogHelper.i(TAG, "point12Average " + point12Average.toString());
        LogHelper.i(TAG, "point13Average " + point13Average.toString());
        LogHelper.i(TAG, "point6Average " + point6Average.toString());
        LogHelper.i(TAG, "point9Average " + point9Average.toString());

        // The averaged model has 14 slots. Only 6, 9 and 12 are filled; the rest stay null.
        SkeletonModel skeletonModelAverage = new SkeletonModel(Arrays.asList(new OriginalSkeletonJointModel[14]), maxWidth, maxHeight);
        // At least 3 samples across joints 12 and 13 are needed to continue. Example: 1 and 1 give
        // 2 and stop; 2 and 1 give 3 and continue.
        int point12ListSize = point12ModelList.size();
        int point13ListSize = point13ModelList.size();

        LogHelper.i(TAG, "point12ListSize " + point12ListSize);
        LogHelper.i(TAG, "point13ListSize " + point13ListSize);

        // 12,13 失败了就没有必要在去更新底板和规则了
        if (point12ListSize + point13ListSize < 3) {
            LogHelper.i(TAG, "updateFloater 12&13 less than 3");
            return;
        }

        // Joint 12 wins ties. When joint 13 has more samples, its average goes into slot 12 and
        // isPoint13 makes getTransformModel use the mask's joint 13 reference instead.
        boolean isPoint13 = false;
        if (point12ListSize >= point13ListSize) {
            skeletonModelAverage.joints.set(12, point12Average);
        } else {
            skeletonModelAverage.joints.set(12, point13Average);
            isPoint13 = true;
        }
        skeletonModelAverage.joints.set(6, point6Average);
        skeletonModelAverage.joints.set(9, point9Average);


        // Stored in the field because doUpdatePoseRuleByOrientation reads it from there.
        this.transformModel = getTransformModel(skeletonModelAverage, motionModel.maskLayer, isPoint13);
        if (transformModel == null) {
            LogHelper.i(TAG, "updateFloater transformModel null");
            return;
        }


        // Floaters without a positionRange are skipped, because doUpdateFloaterByOrientation reads
        // it without checking for null.
        if (motionModel.floaterList != null) {
            for (MotionModel.FloaterModel floaterModel : motionModel.floaterList) {
                if (floaterModel == null) {
                    continue;
                }
                if (floaterModel.positionRange == null) {
                    continue;
                }
                doUpdateFloaterByOrientation(transformModel, motionModel, floaterModel);
            }
        }
        if (motionModel.ruleList != null) {
            for (MotionModel.PoseRuleModel poseRuleModel : motionModel.ruleList) {
                if (poseRuleModel == null) {
                    continue;
                }
                // The rule itself is rescaled before its optional floater, and both use the same
                // transformModel.
                doUpdatePoseRuleByOrientation(poseRuleModel);
                if (poseRuleModel.floater == null) {
                    continue;
                }
                MotionModel.FloaterModel floaterModel = poseRuleModel.floater;
                if (floaterModel.positionRange == null) {
                    continue;
                }
                doUpdateFloaterByOrientation(transformModel, motionModel, floaterModel);
            }

        }

        // Groove rules have only their thresholds and ranges rescaled; their floaters are not
        // touched. Null entries are handled inside the callee.
        if (motionModel.grooveRuleList != null) {
            for (MotionModel.PoseRuleModel poseRuleModel : motionModel.grooveRuleList) {
                doUpdatePoseRuleByOrientation(poseRuleModel);
            }
        }
        LogHelper.i(TAG, "updateFloater done");
    }

    /**
     * Scales a rule by the ratio of the user's head-to-hip distance to the standard head-to-hip
     * distance. The changes are written into the rule itself.
     */
    private void doUpdatePoseRuleByOrientation(MotionModel.PoseRuleModel ruleModel) {
        if (ruleModel == null) {
            return;
        }
        if (motionModel == null) {
            return;
        }
        if (transformModel == null) {
            LogHelper.i(TAG, "doUpdatePoseRuleByOrientation transformModel null");
            return;
        }

        float ratio = 1;

        // Head orientations 2 and 3 measure along x, all others along y. Example along y: standard
        // head 200 and hip midpoint 600 give 400; user head 250 and hip midpoint 750 give 500; the
        // ratio is 1.25.
        if (motionModel.getHeadOrientation() == 2 || motionModel.getHeadOrientation() == 3) {
            //横屏
            ratio = (transformModel.xmida - transformModel.x12a) / (transformModel.xmid - transformModel.x12);
        } else {
            // 竖屏
            ratio = (transformModel.ymida - transformModel.y12a) / (transformModel.ymid - transformModel.y12);
        }

        switch (ruleModel.ruleType) {
            case 1:
            case 2:
                double oThreshold = ruleModel.threshold;
                // Types 1 and 2 only scale the threshold. Unlike floater radii, this ratio is not
                // clamped.
                double fThreshold = ruleModel.threshold * ratio;
                ruleModel.threshold = fThreshold;
                LogHelper.i(TAG, "两点差值 oThreshold:" + oThreshold + " fThreshold:" + fThreshold);
                break;
            case 3:
                if (ruleModel.ruleRange == null) {
                    return;
                }
                int oX = ruleModel.ruleRange.originX;
                int oY = ruleModel.ruleRange.originY;
                LogHelper.i(TAG, "点在范围内 oX:" + oX);
                LogHelper.i(TAG, "点在范围内 oY:" + oY);
                // The origin keeps its offset from the head, scaled by the ratio, and is
                // re-anchored at the user's head. Example: oX=300, x12=200, ratio 1.25, x12a=220
                // gives 100*1.25+220=345.
                int fX = (int) ((oX - transformModel.x12) * ratio + transformModel.x12a);
                int fY = (int) ((oY - transformModel.y12) * ratio + transformModel.y12a);
                LogHelper.i(TAG, "点在范围内 fX:" + fX);
                LogHelper.i(TAG, "点在范围内 fY:" + fY);
                ruleModel.ruleRange.originX = fX;
                ruleModel.ruleRange.originY = fY;
                // rangeType 1 为圆形，0 为矩形
                if (ruleModel.ruleRange.rangeType == 1) {
                    int oR = ruleModel.ruleRange.radius;
                    LogHelper.i(TAG, "点在范围内 oR:" + oR);
                    // The int cast truncates, so each scaled radius, width or height is rounded
                    // toward zero.
                    int fR = (int) (oR * ratio);
                    LogHelper.i(TAG, "点在范围内 fR:" + fR);
                    ruleModel.ruleRange.radius = fR;
                } else if (ruleModel.ruleRange.rangeType == 0) {
                    int oW = ruleModel.ruleRange.width;
                    int oH = ruleModel.ruleRange.height;
                    LogHelper.i(TAG, "点在范围内 oW:" + oW);
                    LogHelper.i(TAG, "点在范围内 oH:" + oH);
                    int fW = (int) (oW * ratio);
                    int fH = (int) (oH * ratio);
                    LogHelper.i(TAG, "点在范围内 fW:" + fW);
                    LogHelper.i(TAG, "点在范围内 fH:" + fH);
                    ruleModel.ruleRange.width = fW;
                    ruleModel.ruleRange.height = fH;
                }
                break;
            default:
                LogHelper.i(TAG, "other type");
                break;
        }

    }

    /**
     * Moves a floater with the same head-anchored mapping as the rules. Orientation comes from
     * isPortraitMotion here, not from getHeadOrientation. The radius scale is clamped by
     * resizeScale, and the result is kept inside a 540 by 960 area, or 960 by 540 when not
     * portrait.
     */
    public static void doUpdateFloaterByOrientation(TransformModel transformModel, MotionModel motionModel, MotionModel.FloaterModel floaterModel) {
        LogHelper.i(TAG, "doUpdateFloaterByOrientation");
        if (floaterModel == null) {
            LogHelper.i(TAG, "doUpdateFloaterByOrientation floaterModel null");
            return;
        }
        if (transformModel == null) {
            LogHelper.i(TAG, "doUpdateFloaterByOrientation transformModel null");
            return;
        }

        // positionRange is read before the motionModel check, so callers must pass a floater whose
        // positionRange is set.
        float oX = floaterModel.positionRange.originX; // 原始点
        float oY = floaterModel.positionRange.originY; // 原始点
        float originRadius = floaterModel.positionRange.radius; // 原始半径
        float x = oX;
        float y = oY;
        float radius = originRadius;
        if (motionModel == null) {
            LogHelper.i(TAG, "doUpdateFloaterByOrientation motionModel null");
            return;
        }
        if (motionModel.isPortraitMotion()) { // 纵屏 或者 横屏
            x = (oX - transformModel.x12) * (transformModel.ymida - transformModel.y12a) / (transformModel.ymid - transformModel.y12) + transformModel.x12a;
            y = (oY - transformModel.y12) * (transformModel.ymida - transformModel.y12a) / (transformModel.ymid - transformModel.y12) + transformModel.y12a;
            // Only the radius scale is clamped; the position uses the raw ratio. Example: a raw
            // ratio of 1.5 is clamped to 1.2, so a radius of 50 becomes 60.
            radius = originRadius * resizeScale((transformModel.ymida - transformModel.y12a) / (transformModel.ymid - transformModel.y12));
            // Pulls x back so that x plus twice the radius stays within 540. Example: x=500 with
            // r=60 gives 620, so x becomes 420.
            if (x + radius * 2 > 540) {
                x = 540 - radius * 2;
            }
            if (y + radius * 2 > 960) {
                y = 960 - radius * 2;
            }
        } else {
            x = (oX - transformModel.x12) * (transformModel.xmida - transformModel.x12a) / (transformModel.xmid - transformModel.x12) + transformModel.x12a;
            y = (oY - transformModel.y12) * (transformModel.xmida - transformModel.x12a) / (transformModel.xmid - transformModel.x12) + transformModel.y12a;
            radius = originRadius * resizeScale((transformModel.xmida - transformModel.x12a) / (transformModel.xmid - transformModel.x12));
            if (x + radius * 2 > 960) {
                x = 960 - radius * 2;
            }
            if (y + radius * 2 > 540) {
                y = 540 - radius * 2;
            }
        }
        // Applied after the upper clamp, so when twice the radius exceeds the bound, the lower
        // clamp decides the final value.
        if (x < radius) {
            x = radius;
        }
        if (y < radius) {
            y = radius;
        }
        LogHelper.i(TAG, "originX: " + oX + " originY:" + oY + " x:" + x + " y:" + y + " originR:" + originRadius + " r:" + radius);
        // All three values are truncated to int and written back into the model.
        floaterModel.positionRange.originX = (int) x;
        floaterModel.positionRange.originY = (int) y;
        floaterModel.positionRange.radius = (int) radius;
    }


    /**
     * Returns a new joint with the same type and with x and y divided by
     * CommonFactory.getCameraScale(); the input joint is left unchanged.
     */
    public static OriginalSkeletonJointModel get960Model(OriginalSkeletonJointModel originalSkeletonJointModel) {
        OriginalSkeletonJointModel model = new OriginalSkeletonJointModel();
        model.type = originalSkeletonJointModel.type;
        model.x = originalSkeletonJointModel.x / CommonFactory.getCameraScale();
        model.y = originalSkeletonJointModel.y / CommonFactory.getCameraScale();
        return model;


    }
    /**
     * Returns null for a null or illegal skeleton, a null mask layer, a missing joint 13 reference
     * when one is asked for, or a head-to-hip distance that is out of range. Reference points come
     * from the mask layer; user points come from the skeleton after get960Model scaling.
     */
    public static TransformModel getTransformModel(SkeletonModel skeletonModel, MotionModel.MaskLayerModel maskLayerModel, boolean isPoint13) {
        if (skeletonModel == null) {
            return null;
        }
        if (isSkeletonModelIllegal(skeletonModel)) {
            return null;
        }
        if (maskLayerModel == null) {
            return null;
        }
        TransformModel model = new TransformModel();

        // The reference head defaults to the mask's joint 12 and the reference hip point is the
        // midpoint of the mask's joints 6 and 9.
        model.x12 = maskLayerModel.standardFrame12x;
        model.y12 = maskLayerModel.standardFrame12y;
        model.ymid = (maskLayerModel.standardFrame6y + maskLayerModel.standardFrame9y) / 2.0f;
        model.xmid = (maskLayerModel.standardFrame6x + maskLayerModel.standardFrame9x) / 2.0f;

        // A joint 13 reference of exactly (0,0) is treated as absent, and the result is null.
        if (isPoint13) {
            if (maskLayerModel.standardFrame13x == 0 && maskLayerModel.standardFrame13y == 0) {
                return null;
            }
            model.x12 = maskLayerModel.standardFrame13x;
            model.y12 = maskLayerModel.standardFrame13y;
        }

        List<OriginalSkeletonJointModel> joints = skeletonModel.joints;
        OriginalSkeletonJointModel point6Model = joints.get(6);
        OriginalSkeletonJointModel point9Model = joints.get(9);
        OriginalSkeletonJointModel point12Model = joints.get(12);

        // Only the user points are rescaled; the mask layer values are used as stored.
        point6Model = get960Model(point6Model);
        point9Model = get960Model(point9Model);
        point12Model = get960Model(point12Model);


        // A coordinate of 0 counts as missing, so a single hip is used alone. If both are 0, ymida
        // becomes 0 and the distance check below rejects it. x is handled the same way,
        // independently.
        if (point6Model.y != 0 && point9Model.y != 0) {
            model.ymida = (point6Model.y + point9Model.y) / 2;
        } else if (point6Model.y != 0) {
            model.ymida = point6Model.y;
        } else {
            model.ymida = point9Model.y;
        }

        if (point6Model.x != 0 && point9Model.x != 0) {
            model.xmida = (point6Model.x + point9Model.x) / 2;
        } else if (point6Model.x != 0) {
            model.xmida = point6Model.x;
        } else {
            model.xmida = point9Model.x;
        }

        // When isPoint13 was set, slot 12 holds joint 13's average, so this matches the joint 13
        // reference chosen above.
        model.x12a = point12Model.x;
        model.y12a = point12Model.y;

        // 头部与髋部中点的距离不在 (150, 600) 内则认为不合理
        if (maskLayerModel.headTowards == 2) {
            // headTowards 2 measures horizontal distance, anything else vertical; both bounds are
            // exclusive. Example: ymida 700 and y12a 300 give 400, which passes; a distance of
            // exactly 150 or 600 is rejected.
            float w = Math.abs(model.xmida - model.x12a);
            if (w <= 150 || w >= 600) {
                LogHelper.i(TAG, "error w:" + w);
                return null;
            }
        } else {
            float h = Math.abs(model.ymida - model.y12a);
            if (h <= 150 || h >= 600) {
                LogHelper.i(TAG, "error h:" + h);
                return null;
            }
        }


        return model;
    }


    /**
     * 将缩放比例限制在 0.85 到 1.2 之间
     */
    private static float resizeScale(float scale) {
        if (scale > 1.2f) {
            scale = 1.2f;
        } else if (scale < 0.85f) {
            scale = 0.85f;
        }
        return scale;
    }

    /**
     * Two head-to-hip pairs: the reference pair from the mask layer and the user's pair measured
     * from skeletons.
     */
    public static class TransformModel {
        /**
         * Reference head point from the mask's joint 12, or joint 13 when isPoint13 is set.
         */
        public float x12;
        public float y12;
        /**
         * Reference hip midpoint, the mean of the mask's joints 6 and 9.
         */
        public float ymid;
        public float xmid;
        /**
         * User hip midpoint after camera scaling, falling back to a single hip when the other
         * coordinate is 0.
         */
        public float ymida;
        public float xmida;
        /**
         * User head point after camera scaling, taken from slot 12 of the averaged skeleton.
         */
        public float x12a;
        public float y12a;
    }
}
