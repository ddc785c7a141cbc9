/*
 * Drives a course by matching video playback time to the motion whose time window contains it,
 * keeping one active motion controller and one exercise data logger. courseDidLoad must run first,
 * because videoSeekTiming and courseWillUnload use model and dataLogger. Each timing tick finds
 * the matching motion. If it is the same motion, the tick is forwarded; otherwise the old
 * controller is unloaded, a new one is loaded, a MotionDidLoad event carrying the next motion's
 * name is posted, and the tick is forwarded to the new controller.
 */
package com.rennorel.android.biz.course.accompany.controller.course;

import com.rennorel.android.biz.course.accompany.constant.AccompanyEvents;
import com.rennorel.android.biz.course.accompany.controller.motion.YSBSMotionController;
import com.rennorel.android.biz.course.accompany.controller.motion.YSBSMovingMotionController;
import com.rennorel.android.biz.course.accompany.controller.motion.YSBSStaticMotionController;
import com.rennorel.android.biz.course.accompany.controller.motion.YSJDMotionController;
import com.rennorel.android.biz.course.accompany.exercise.YSBSExerciseDataLogger;
import com.rennorel.android.biz.course.accompany.exercise.YSJDExerciseDataLogger;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

import java.util.List;

public class YSBSCourseController implements IYSBSCourseController {
    private final static String TAG = "YSBSCourseController";
    public CourseModel model;
    public YSBSExerciseDataLogger dataLogger;
    public YSBSMotionController currentMotionController;

    /**
     * -1 means no course is loaded. courseDidLoad sets it to 0, and motionModelWithTime overwrites
     * it with the index of the matched motion.
     */
    private int motionIndex = -1;               // 当前正在进行的是第几个动作

    @Override
    public void courseDidLoad(CourseModel courseModel) {
        // A null course returns early and leaves any earlier model and logger in place.
        if (courseModel == null) {
            return;
        }
        model = courseModel;
        // In just-dance mode the YSJD logger is chosen, matching loadMotion, which then builds a
        // YSJD controller whatever the motionType.
        if (YSBSCourseService.getInstance().isJustDance()) {
            dataLogger = new YSJDExerciseDataLogger();
        } else {
            dataLogger = new YSBSExerciseDataLogger();
        }
        dataLogger.courseDidLoad();
        motionIndex = 0;
    }

    @Override
    public void courseWillUnload() {
        exitAndClean();
    }

    private void exitAndClean() {
        // This must run before dataLogger is cleared, because unloadCurrentMotion calls
        // dataLogger.motionWillUnload.
        unloadCurrentMotion();
        motionIndex = -1;
        dataLogger.courseWillUnload();
        dataLogger = null;
        model = null;
    }


    // 开始加载相应动作的资源
    private void loadMotion(MotionModel motionModel, int motionIndex) {
        if (YSBSCourseService.getInstance().isJustDance()) {
            LogHelper.i(TAG, "loadMotion isJustDance");
            currentMotionController = new YSJDMotionController();
            KcalCalculateManager.getInstance().setStaticMotion(false);
        } else {
            // motionType 0 is static and 1 is moving. Any other value logs and returns with
            // currentMotionController still null and no logger call, a case videoSeekTiming checks
            // for.
            if (motionModel.motionType == 0) {
                LogHelper.i(TAG, "Accompany loadMotion static motion");
                currentMotionController = new YSBSStaticMotionController();
                KcalCalculateManager.getInstance().setStaticMotion(true);
            } else if (motionModel.motionType == 1) {
                LogHelper.i(TAG, "Accompany LoadMotion moving motion");
                currentMotionController = new YSBSMovingMotionController();
                KcalCalculateManager.getInstance().setStaticMotion(false);
            } else {
                LogHelper.i(TAG, "Accompany Wrong motion type");
                return;
            }
        }

        // The countdown is reset from motionCountdown on every load, so returning to an earlier
        // motion restarts its countdown.
        motionModel.countdownLeft = motionModel.motionCountdown;
        currentMotionController.motionDidLoad(motionModel);
        dataLogger.motionDidLoad(motionModel, motionIndex);
    }

    private void unloadCurrentMotion() {
        unloadCurrentMotion(true);
    }

    // isChangeMotion: 是否为切换动作
    private void unloadCurrentMotion(boolean isChangeMotion) {
        LogHelper.i(TAG, "Accompany unloadCurrentMotion begin");
        dataLogger.motionWillUnload();
        // The logger is told about the unload even when no controller is active.
        if(currentMotionController != null) {
            currentMotionController.motionWillUnload(isChangeMotion);
        }
        currentMotionController = null;
        LogHelper.i(TAG, "Accompany unloadCurrentMotion end");
    }

    // 根据当前时间点获取当前正在播放的动作信息
    private MotionModel motionModelWithTime(long currentTimeMillsTemp) {
        List<MotionModel> motionList = model.motionList;
        MotionModel motionModel = null;
        if (motionList == null) {
            return null;
        }
        // The seconds are truncated, and finish is exclusive. For example, 12999 ms gives 12,
        // which matches a motion with start 12 and finish 13 but not one with finish 12.
        int currentTimeSeconds = (int) (currentTimeMillsTemp / 1000);
        for (int i = 0; i < motionList.size(); i++) {
            MotionModel tempModel = motionList.get(i);

            if (tempModel.motionStartTime <= currentTimeSeconds &&
                    tempModel.motionFinishTime > currentTimeSeconds) {
                // motionIndex changes only on a match. If windows overlap, the first motion in
                // list order wins.
                motionIndex = i;
                motionModel = tempModel;
                break;
            }
        }
        return motionModel;
    }


    // 通过当前视频的时间 轮询判断当前动作通道状态
    @Override
    public void videoSeekTiming(long currentTimeMills, long videoTotalTimeMills) {
        MotionModel newCurrentMotionModel = motionModelWithTime(currentTimeMills);
        if (newCurrentMotionModel == null) {
            // 时间不在合理的跳转范围内
            return;
        }
        // Motions are compared by motionId, so a tick inside the current motion is only forwarded
        // and nothing is reloaded.
        if (currentMotionController != null && newCurrentMotionModel.motionId == currentMotionController.model.motionId) {
            currentMotionController.videoSeekTiming(currentTimeMills, videoTotalTimeMills);
            return;
        }
        // 回置，这样处理，新的 currentMotionController 就会加载啦
        if (currentMotionController != null) {
            unloadCurrentMotion();
        }
        LogHelper.i(TAG, "Accompany 开始加载 " + newCurrentMotionModel.motionName);
        loadMotion(newCurrentMotionModel, motionIndex);
        AccompanyEvents.MotionDidLoad event = new AccompanyEvents.MotionDidLoad();
        event.motionModel = newCurrentMotionModel;
        // 下个动作的名字
        if (motionIndex >= model.motionList.size() - 1) {
            event.nextMotionName = "完成训练";
        } else {
            event.nextMotionName = model.motionList.get(motionIndex + 1).motionName;
        }

        EventBusManager.post(event);
        // 动作类型不支持时没有加载控制器
        if (currentMotionController != null) {
            // The newly loaded controller receives the same tick, so it starts from the current
            // playback time.
            currentMotionController.videoSeekTiming(currentTimeMills, videoTotalTimeMills);
        }
    }

    @Override
    public void currentMotionExerciseDidStart() {
        // This does nothing when no controller is loaded, such as when the motion type is
        // unsupported.
        if (currentMotionController != null) {
            currentMotionController.motionExerciseDidStart();
        }
    }

}
