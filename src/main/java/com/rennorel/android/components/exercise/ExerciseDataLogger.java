/*
 * Records per-motion workout statistics for a course into an ExerciseDataModel and saves snapshots
 * of the logger to external storage so a session can be resumed. courseDidLoad, or courseRecovery
 * on a restored instance, registers with the event bus. motionDidLoad creates or reuses a
 * MotionReportModel as currentMotionData, and the event handlers add to its counters while it is
 * non-null. motionWillUnload copies countdown and finish state, clears the current motion and
 * queues a save. Saving deep-copies the logger on the calling thread, then writes its Gson JSON on
 * one background thread, so writes run in the order they are submitted.
 */
package com.rennorel.android.components.exercise;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.PhysicalInfoModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serializable lets deepCopy snapshot the whole logger, so every non-transient object it reaches
 * must also be serializable for the copy to succeed.
 */
public class ExerciseDataLogger implements IExerciseDataLogger, Serializable {
    private static final String TAG = ExerciseDataLogger.class.getSimpleName();

    /**
     * File name inside the recovery directory; save2sdcard, buildFromRecover and hasRecoverData
     * all append it to getRecoverDataPath.
     */
    public static final String RECOVER_DATA_NAME = "data";

    public ExerciseDataModel model;

    /**
     * Epoch seconds set in courseDidLoad; courseRecovery does not reset it, so a recovered logger
     * keeps the value read back from JSON.
     */
    private long courseStartTime;

    public int currentIndex; // 当前组的下标

    public MotionReportModel currentMotionData;
    /**
     * Cumulative kcal total at the previous saveCurrentMotionKcal call, used as the baseline so
     * each motion gets only its own share.
     */
    public double lastMotionKcal;

    private MotionModel currentMotionModel;

    public PhysicalInfoModel curPhysicalInfoData;

    /**
     * In TC courses, the index of the real motion; when CourseService returns -1 it advances by
     * one from the previous value.
     */
    public int tcRealMotionIndex;

    /**
     * Transient, so Java serialization in deepCopy skips it; a single thread keeps saves in
     * submission order.
     */
    private transient ExecutorService executorService = Executors.newSingleThreadExecutor();


    @Override
    public void courseDidLoad() {
        // motionDidLoad only appends reports while model is non-null, so motions loaded before
        // this call are not added to the list.
        model = new ExerciseDataModel();
        // Seconds, matching the subtraction in courseWillUnload; for example, start 1000 and end
        // 1325 give courseCompleteTime 325.
        courseStartTime = System.currentTimeMillis() / 1000;
        LogHelper.i(TAG, "courseDidLoad courseStartTime " + courseStartTime);
        EventBusManager.register(this);
    }

    @Override
    public void courseRecovery() {
        // Only re-registers; model and the other fields are left as they are, such as the values
        // read by buildFromRecover.
        EventBusManager.register(this);
    }

    @Override
    public void courseWillUnload(boolean clear) {
        if (model != null) {
            long endTime = System.currentTimeMillis() / 1000;
            model.courseCompleteTime = endTime - courseStartTime;
            LogHelper.i(TAG, "courseWillUnload courseCompleteTime " + model.courseCompleteTime + " currentTime " + endTime + " courseStartTime " + courseStartTime);
        }
        EventBusManager.unregister(this);
        // shutdownNow interrupts a running save and drops queued ones, and this executor cannot be
        // reused afterwards.
        executorService.shutdownNow();
        // When clear is true the recovery directory is deleted, so hasRecoverData then returns
        // false.
        if (clear) {
            clearRecoverData();
        }
    }

    /**
     * Takes this motion's kcal as the growth of the manager's cumulative total since the last
     * call; for example, total 42.5 with lastMotionKcal 30.0 stores 12.5 and moves the baseline to
     * 42.5. With no current motion it returns and leaves the baseline unchanged.
     */
    public void saveCurrentMotionKcal() {
        if (currentMotionData == null) {
            return;
        }
        currentMotionData.caloriesConsumed = KcalCalculateManager.getInstance().getTotalKcal() - lastMotionKcal;
        lastMotionKcal = KcalCalculateManager.getInstance().getTotalKcal();
    }

    @Override
    public void motionDidLoad(MotionModel motionModel, int currentIndex) {
        LogHelper.e(TAG, "motionDidLoad motionModel name == " + motionModel.motionName + " currentIndex : " + currentIndex + " motionModel.motionId : " + motionModel.motionId);
        currentMotionModel = motionModel;
        this.currentIndex = currentIndex;
        // In TC courses the same motion can load again; the last report is reused when the
        // motionId matches, so its counters keep adding up instead of splitting into a duplicate
        // entry.
        if (CourseService.getInstance().isTC()) {
            if (model != null && model.motionCompleteInfo != null) {
                int realIndex = CourseService.getInstance().getTCCurrentRealMotionIndex(currentMotionModel);
                // For example, if the previous index was 3 and the lookup returns -1, the index
                // becomes 4.
                tcRealMotionIndex = realIndex == -1 ? tcRealMotionIndex + 1 : realIndex;
                int motionCompleteInfoSize = model.motionCompleteInfo.size();
                if (motionCompleteInfoSize > 0) {
                    MotionReportModel motionData = model.motionCompleteInfo.get(motionCompleteInfoSize - 1);
                    // Only the last entry is compared, so a motion that comes back after a
                    // different one gets a new report; a reused report has its start timestamp
                    // reset to now.
                    if (motionData.motionId == motionModel.motionId) {
                        motionData.startTimeStamp = System.currentTimeMillis() / 1000;
                        currentMotionData = motionData;
                        LogHelper.e(TAG, "motionDidLoad motionData.motionId : " + motionData.motionId + "  line 97");
                    } else {
                        MotionReportModel nMotionData = new MotionReportModel(motionModel);
                        nMotionData.startTimeStamp = System.currentTimeMillis() / 1000;
                        currentMotionData = nMotionData;
                        model.motionCompleteInfo.add(nMotionData);
                        LogHelper.e(TAG, "motionDidLoad motionData.motionId : " + nMotionData.motionId + "  line 103");
                    }
                } else {
                    MotionReportModel motionData = new MotionReportModel(motionModel);
                    motionData.startTimeStamp = System.currentTimeMillis() / 1000;
                    currentMotionData = motionData;
                    model.motionCompleteInfo.add(motionData);
                    LogHelper.e(TAG, "motionDidLoad motionData.motionId : " + motionData.motionId + "  ine 110");
                }
            } else {
                // Without a model or its list, the report lives only as currentMotionData and is
                // not appended anywhere.
                MotionReportModel motionData = new MotionReportModel(motionModel);
                motionData.startTimeStamp = System.currentTimeMillis() / 1000;
                currentMotionData = motionData;
                LogHelper.e(TAG, "motionDidLoad motionData.motionId : " + motionData.motionId + "  line 116");
            }
        } else {
            MotionReportModel motionData = new MotionReportModel(motionModel);
            motionData.startTimeStamp = System.currentTimeMillis() / 1000;
            currentMotionData = motionData;
            // Outside TC every load appends a new report, even for a repeated motion.
            if (model != null) {
                model.motionCompleteInfo.add(motionData);
            }
        }
    }

    @Override
    public void motionWillUnload() {
        LogHelper.e(TAG, "motionWillUnload");
        // Copies the final countdown and finish flag from the motion model into the report before
        // both references are dropped.
        if (currentMotionModel != null) {
            currentMotionData.countdownLeft = currentMotionModel.countdownLeft;
            currentMotionData.isFinished = currentMotionModel.isFinished;
        }
        // With currentMotionData null, every handler except the body-data one ignores events until
        // the next motionDidLoad.
        currentMotionData = null;
        currentMotionModel = null;
        // Courses for which isWuKong is true are never saved for recovery.
        if (!CourseService.getInstance().isWuKong()) {
            save2sdcard(this);
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.FloaterTouchedEvent event) {
        if (currentMotionData == null) {
            return;
        }
        MotionModel.FloaterModel floaterModel = event.model;
        // Floater types other than 0 and 1 are not counted.
        if (floaterModel.floaterType == 0) {
            currentMotionData.counterFloaterTouch += 1;
        } else if (floaterModel.floaterType == 1) {
            currentMotionData.assistantFloaterTouch += 1;
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.TriggerRuleOccuredEvent event) {
        if (currentMotionData == null) {
            return;
        }
        MotionModel.PoseRuleModel ruleModel = event.ruleModel;
        // Only rule type 1 is recorded, both in the count and as an entry with the rule id and a
        // timestamp in seconds.
        if (ruleModel.poseRuleType == 1) {
            currentMotionData.poseRuleTriggerCount += 1;
            PoseRuleTrigger rule = new PoseRuleTrigger();
            rule.poseRuleId = ruleModel.poseRuleId;
            rule.timeStamp = System.currentTimeMillis() / 1000;
            currentMotionData.poseRuleTrigger.add(rule);
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.HoldingTimeChangedEvent event) {
        if (currentMotionData == null) {
            return;
        }
        long holdTime = event.holdingTime;
        // Overwrites instead of adding, so the report keeps the last value received before unload.
        currentMotionData.realHoldingTime = holdTime;
    }

    /**
     * Sticky, so a body-data event posted before registration is delivered on register, on the
     * main thread; unlike the other handlers it writes straight to model.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.BodyDataCompleteEvent event) {
        curPhysicalInfoData = event.infoModel;
        model.physicalInfo = curPhysicalInfoData;
    }

    @Subscribe
    public void onEvent(EventBusEvents.TCMotionEvent event) {
        if (currentMotionData == null) {
            return;
        }
        // Statuses other than 1 and 2 leave both counts unchanged.
        if (event.status == 1) {
            currentMotionData.greatCount++;
        } else if (event.status == 2) {
            currentMotionData.goodCount++;
        }
    }

    private void save2sdcard(ExerciseDataLogger edl) {
        LogHelper.i(TAG, "save2sdcard start");
        // The copy is taken on the caller's thread, so changes to the live logger during the
        // background write do not alter the saved snapshot.
        ExerciseDataLogger deepCopy = (ExerciseDataLogger) deepCopy(edl);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String json = GsonManager.toJson(deepCopy);
                File fileDir = new File(getRecoverDataPath());
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File file = new File(getRecoverDataPath() + RECOVER_DATA_NAME);
                // If createNewFile fails, the error is only printed and writeSDFile is still
                // called.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileManager.writeSDFile(file, json);
                LogHelper.i(TAG, "save2sdcard end");
            }
        });
    }

    /**
     * Builds a new instance from the JSON written by save2sdcard without touching this one;
     * courseRecovery is what registers the returned instance for events.
     */
    public ExerciseDataLogger buildFromRecover() {
        File file = new File(getRecoverDataPath() + RECOVER_DATA_NAME);
        String json = FileManager.readSDFile(file);
        return GsonManager.fromJson(json, ExerciseDataLogger.class);
    }

    public void clearRecoverData() {
        LogHelper.i(TAG, "clearRecoverData : " + getRecoverDataPath());
        File file = new File(getRecoverDataPath());
        FileManager.deleteDir(file);
    }

    public boolean hasRecoverData() {
        File file = new File(getRecoverDataPath() + RECOVER_DATA_NAME);
        return file.exists();
    }

    /**
     * The recover directory under the app's external files directory, with a trailing separator so
     * RECOVER_DATA_NAME can be appended directly.
     */
    public String getRecoverDataPath() {
        return FileManager.getExternalFilesDir(BizApplication.getInstance(), "recover") + File.separator;
    }

    /**
     * Round-trips through Java serialization to get an independent object graph; returns null if
     * any reachable object cannot be written or read back.
     */
    private static Object deepCopy(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
