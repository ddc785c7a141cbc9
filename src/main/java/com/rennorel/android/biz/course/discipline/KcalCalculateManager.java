/*
 * Estimates calories burned during a course from skeleton frames and turns the running total into
 * a four-stage level with progress inside the stage. The singleton receives frames through
 * calculate, which does the work on one background thread. Static poses add energy from elapsed
 * time and moving poses from weighted joint displacement against the previous frame, and both are
 * scaled by getGenderParam. After each frame, listeners receive the frame's and the total kcal,
 * then a level computed against thresholds that setCurCourseTargetKcal fills in. A separate Timer
 * samples totalKcal every 4 s into kcalList; reset clears the counters, the level and the
 * listeners, and stopCalculate stops the sampler.
 */
package com.rennorel.android.biz.course.discipline;

import android.graphics.PointF;

import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 能量计算控制器
 */
public class KcalCalculateManager {
    private static final String TAG = KcalCalculateManager.class.getSimpleName();

    public static final float NUMBER_PER_SECOND_KCAL = 0.66f;
    public static final float MAGIC_NUMBER = 0.011f;
    /**
     * kcal数据录制定时器执行间隔，单位ms
     */
    private static final int KCAL_RECORD_TIMER_INTERVAL = 4000;
    /**
     * Fractions of curCourseTargetKcal that end stages 1, 2 and 3; stage 4 lies beyond the third.
     */
    private static final float STAGE_SECOND_PERCENT = 0.9f;
    private static final float STAGE_FIRST_PERCENT = 0.5f;
    private static final float STAGE_THIRD_PERCENT = 1.5f;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile KcalCalculateManager instance;

    /**
     * 各关节x、y方向移动距离的权重
     */
    public static final PointF[] DISTANCE_WEIGHT = new PointF[]{
            new PointF(2f, 5f), new PointF(1.5f, 2f), new PointF(1f, 1.5f),
            new PointF(2f, 5f), new PointF(1.5f, 2f), new PointF(1f, 1.5f),
            new PointF(2f, 5f), new PointF(1.5f, 2f), new PointF(1f, 1.5f),
            new PointF(2f, 5f), new PointF(1.5f, 2f), new PointF(1f, 1.5f),
            new PointF(2f, 4f), new PointF(2f, 4f)
    };

    /**
     * One worker thread, so frame calculations run one after another and never overlap.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private double totalKcal;
    /**
     * 当前课程的总目标kcal
     */
    private double curCourseTargetKcal;
    /**
     * Energy gathered since the last resetCurKcal, which calculate calls after each listener is
     * notified.
     */
    private double curKcal;
    /**
     * Previous moving frame, the baseline for the next displacement.
     */
    private OriginalSkeletonModel lastModel;
    private boolean isCalculating;
    /**
     * 是否是静止动作
     */
    private boolean isStaticMotion;
    /**
     * 是否符合动作标准
     */
    private boolean conformsToPoseRule;
    /**
     * 记录静止动作上一次计算能量时间戳
     */
    private long staticMotionLastTime = 0;
    private MotionModel currentMotionModel;
    /**
     * 监听列表
     */
    private List<OnKcalCalculateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * kcal记录定时器
     */
    private Timer kcalRecordTimer;
    /**
     * 总的kcal列表（每4秒计算一次kcal，列表中每一个元素代表每4秒的kcal值）
     */
    private List<Double> kcalList;
    /**
     * 备份上一次的totalKcal值，用于计算总kcal列表
     */
    private double lastTotalKcal;
    private int trainingDuration;

    private double kcalLevelFirst;
    private double kcalLevelSecond;
    private double kcalLevelThird;
    private int currentLevel;

    private int totalScore;
    private float progressInCurLevel;

    public static KcalCalculateManager getInstance() {
        if (instance == null) {
            synchronized (KcalCalculateManager.class) {
                if (instance == null) {
                    instance = new KcalCalculateManager();
                }
            }
        }
        return instance;
    }

    public void calculate(final KcalCalculateModel kcalCalculateModel) {
        if (kcalCalculateModel == null) return;
        // The flag is set only once the task starts, so frames that arrive while a calculation is
        // running are dropped, not queued.
        if (isCalculating) return;
        // Stored before dispatch so getGenderParam picks up this motion's trainingIntensity.
        currentMotionModel = kcalCalculateModel.currentMotionModel;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                isCalculating = true;
                if (isStaticMotion()) {
                    calculateStatic();
                } else {
                    calculateMoving(kcalCalculateModel.originalSkeletonModel);
                }
                for (OnKcalCalculateListener onKcalCalculateListener : listeners) {
                    if (onKcalCalculateListener != null) {
                        onKcalCalculateListener.onCalculate(curKcal, totalKcal);
                        // Because curKcal is cleared here, a listener later in the list receives 0
                        // as curKcal for the same frame.
                        getInstance().resetCurKcal();
                        //按照课程总消耗的2/3计算阶段
                        if (totalKcal <= kcalLevelFirst) {
                            // Example with thresholds 100, 180 and 300: a total of 50 gives level
                            // 1 at 0.5, 150 gives level 2 at (150-100)/80 = 0.625, and 320 falls
                            // to the last branch as level 4 at 1.
                            float levelProgress = (float) (totalKcal / kcalLevelFirst);
                            onKcalCalculateListener.onLevel(1, levelProgress);
                            currentLevel = 1;
                            progressInCurLevel = levelProgress;
                        } else if (totalKcal > kcalLevelFirst && totalKcal <= kcalLevelSecond) {
                            float levelProgress = (float) ((totalKcal - kcalLevelFirst) / (kcalLevelSecond - kcalLevelFirst));
                            onKcalCalculateListener.onLevel(2, levelProgress);
                            currentLevel = 2;
                            progressInCurLevel = levelProgress;
                        } else if (totalKcal > kcalLevelSecond && totalKcal <= kcalLevelThird) {
                            float levelProgress = (float) ((totalKcal - kcalLevelSecond) / (kcalLevelThird - kcalLevelSecond));
                            onKcalCalculateListener.onLevel(3, levelProgress);
                            currentLevel = 3;
                            progressInCurLevel = levelProgress;
                        } else {
                            onKcalCalculateListener.onLevel(4, 1);
                            currentLevel = 4;
                            progressInCurLevel = 1;
                        }
                    }
                }
                isCalculating = false;
            }
        });
    }

    /**
     * currentLevel and progress change only if at least one non-null listener is registered.
     */
    public void skip2MaxLevel() {
        for (OnKcalCalculateListener onKcalCalculateListener : listeners) {
            if (onKcalCalculateListener != null) {
                onKcalCalculateListener.onLevel(4, 1);
                currentLevel = 4;
                progressInCurLevel = 1;
            }
        }
    }

    /**
     * 计算静态动作能量
     * <p>
     * 静态动作耗能量 = 姿态持续时长（s）* 系数（符合标准1.5，否则0.7） * 性别系数
     */
    private void calculateStatic() {
        // The first static frame only starts the clock and adds no energy.
        if (staticMotionLastTime == 0) {
            staticMotionLastTime = System.currentTimeMillis();
            return;
        } else {
            long time = System.currentTimeMillis() - staticMotionLastTime;
            // A gap over 100 ms restarts the clock without counting, so only closely spaced frames
            // add static energy.
            if (time > 100) {
                staticMotionLastTime = System.currentTimeMillis();
                return;
            }
            float coefficient = 1.5f;
            if (!isConformsToPoseRule()) {
                coefficient = 0.7f;
            }
            // Example: coefficient 1.5, gender parameter 0.8 and a 50 ms gap give 1.5*0.8*50/1000
            // = 0.06 kcal.
            double staticKcal = coefficient * getGenderParam() * time / 1000.0;
            curKcal += staticKcal;
            totalKcal += staticKcal;
            staticMotionLastTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the live list, which is null until reset or the first timer tick creates it.
     */
    public List<Double> getKcalList() {
        return kcalList;
    }

    /**
     * 计算运动动作能量
     * <p>
     * 运动动作耗能量 = 总移动距离 * 体重系数
     *
     * @param currentModel 当前骨骼对象
     */
    private void calculateMoving(OriginalSkeletonModel currentModel) {
        // The first moving frame has no baseline, so it is only stored.
        if (lastModel != null) {
            try {
                List<OriginalSkeletonJointModel> lastJoints = lastModel.joints;
                List<OriginalSkeletonJointModel> currentJoints = currentModel.joints;
                double totalDistance = 0;
                for (int i = 0; i < currentJoints.size(); i++) {
                    // Skipped joints add no distance but still count in the joint count that
                    // divides the sum below.
                    if (currentJoints.get(i).isIllegal() || lastJoints.get(i).isIllegal()) {
                        continue;
                    }
                    // Dividing by the camera scale makes the displacement independent of the
                    // camera scale.
                    final float dx = (currentJoints.get(i).x - lastJoints.get(i).x) / CommonFactory.getCameraScale();
                    final float dy = (currentJoints.get(i).y - lastJoints.get(i).y) / CommonFactory.getCameraScale();
                    // Weighted distance sqrt(dx²·wx + dy²·wy); for joint 0 with dx 1 and dy 2 that
                    // is sqrt(1*2 + 4*5) ≈ 4.69.
                    totalDistance += Math.sqrt(Math.pow(dx, 2) * DISTANCE_WEIGHT[i].x + Math.pow(dy, 2) * DISTANCE_WEIGHT[i].y);
                }

                //移动距离总和 * 性别参数 / 关节数 * 单位换算系数
                final double kCal = totalDistance * getGenderParam() / currentJoints.size() * MAGIC_NUMBER;
                // Example: a summed distance of 14 over 14 joints with a gender parameter of 1
                // gives 14*1/14*0.011 = 0.011 kcal.
                curKcal += kCal;
                totalKcal += kCal;
                LogHelper.i(TAG, "Moving kCal == " + kCal + " || curKcal == " + curKcal + " || totalKcal == " + totalKcal);
            } catch (Exception e) {
                LogHelper.i(TAG, "calculate Exception: " + e.getMessage());
            }
        }
        // Updated even after an exception, so the next frame is measured against this one.
        this.lastModel = currentModel;
    }

    public double getTotalKcal() {
        return totalKcal;
    }

    public double getCurKcal() {
        return curKcal;
    }

    public void resetCurKcal() {
        this.curKcal = 0;
    }

    /**
     * 计算能量控制器重置数据
     */
    public void reset() {
        // Listeners are cleared too, so they must be added again after each reset.
        LogHelper.i(TAG, "reset");
        totalKcal = 0;
        resetCurKcal();
        isCalculating = false;
        staticMotionLastTime = 0;
        // Stopping first lets a later startCalculateTimer create a fresh timer.
        stopCalculateTimer();
        kcalList = new ArrayList<>();
        lastTotalKcal = 0;
        trainingDuration = 0;
        listeners.clear();
        totalScore = 0;
        currentLevel = 1;
        progressInCurLevel = 0;
    }

    /**
     * 启动定时器，每4秒记录一次kcal值
     */
    public void startCalculateTimer() {
        // The null check keeps a second call from adding another schedule; the first timer keeps
        // running.
        if (kcalRecordTimer == null) {
            kcalRecordTimer = new Timer();
            // The task runs on the Timer's own thread, apart from the calculation executor.
            kcalRecordTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (kcalList == null) {
                        kcalList = new ArrayList<>();
                    }
                    // Milliseconds of sampled training, growing by 4000 per tick.
                    trainingDuration += KCAL_RECORD_TIMER_INTERVAL;
                    // The first sample holds the absolute total and later ones hold the change
                    // since the previous tick; totals of 2.0, 5.0 and 5.5 give [2.0, 3.0, 0.5],
                    // whose sum is the latest total.
                    if (kcalList.size() == 0) {
                        kcalList.add(totalKcal);
                        lastTotalKcal = totalKcal;
                    } else {
                        // Despite the name, this is the gain over one 4 s interval.
                        final double kcalPerSecond = (totalKcal - lastTotalKcal);
                        LogHelper.i(TAG, "kcalPerSecond:" + kcalPerSecond);
                        kcalList.add(kcalPerSecond);
                        lastTotalKcal = totalKcal;
                    }
                }
            }, KCAL_RECORD_TIMER_INTERVAL, KCAL_RECORD_TIMER_INTERVAL);
        }
    }

    private void stopCalculateTimer() {
        if (kcalRecordTimer != null) {
            kcalRecordTimer.cancel();
            kcalRecordTimer.purge();
            // Clearing the reference allows startCalculateTimer to schedule again.
            kcalRecordTimer = null;
        }
    }

    /**
     * 停止计算能量控制器，计时器停止每4秒计算kcal，并打印kcal列表及其总和
     */
    public void stopCalculate() {
        LogHelper.i(TAG, "stopCalculate");
        stopCalculateTimer();
        LogHelper.i(TAG, "kcalList:" + kcalList);
        if (kcalList != null) {
            // Local sum that shadows the field; it equals totalKcal at the last tick, not the
            // current one.
            double totalKcal = 0;
            for (Double kcal : kcalList) {
                totalKcal += kcal;
            }
            LogHelper.i(TAG, "kcalList count:" + totalKcal);
        }
    }

    public boolean isStaticMotion() {
        return isStaticMotion;
    }

    public void setStaticMotion(boolean staticMotion) {
        isStaticMotion = staticMotion;
    }

    public boolean isConformsToPoseRule() {
        return conformsToPoseRule;
    }

    public void setConformsToPoseRule(boolean conformsToPoseRule) {
        this.conformsToPoseRule = conformsToPoseRule;
    }

    /**
     * 根据体重、年龄和课程训练强度计算性别参数
     *
     * @return 当前性别参数
     */
    public double getGenderParam() {
        final int gender = LoginController.getGender();
        final int age = LoginController.getAge();
        float originalWeightFloat = LoginController.getWeight();
        //男：70kg 女：45kg
        if (originalWeightFloat == 0d) {
            // A weight of 0 is taken as unset and replaced by 70 for gender 1, otherwise 45.
            originalWeightFloat = gender == 1 ? 70f : 45f;
        }

        //代入课程trainingIntensity因子，训练强度，用以调整模型实际消耗值
        float trainingIntensity = (currentMotionModel != null ? currentMotionModel.trainingIntensity : 1.0F);

        float HRMAX = age;
        // Example with age 30, weight 70 and intensity 1: (18*sqrt(0.5)*70 + 550*sqrt(2))/1800 ≈
        // (890.9 + 777.8)/1800 ≈ 0.927.
        final double resultMale = trainingIntensity * (18 * Math.sqrt(15 / HRMAX) * originalWeightFloat + 550 * Math.sqrt(HRMAX / 15)) / 1800.0;
        float originalWorkWeightFloat = originalWeightFloat;
        float WORK_MAX_HEARTRATE = HRMAX;
        // Same inputs: (12*1*70 + 650*1)/1800 = 1490/1800 ≈ 0.828.
        final double resultWork = trainingIntensity * (12 * Math.sqrt(30 / WORK_MAX_HEARTRATE) * originalWorkWeightFloat + 650 * Math.sqrt(WORK_MAX_HEARTRATE / 30)) / 1800.0;

        // Gender 1 selects the first formula; any other value selects the second.
        if (LoginController.getGender() == 1) {
            return resultMale;
        } else {
            return resultWork;
        }
    }

    public void setTotalKcal(double totalKcal) {
        this.totalKcal = totalKcal;
    }

    /**
     * 获取当前训练时长，单位：ms
     */
    public int getTrainingDuration() {
        return trainingDuration;
    }

    public void setCurCourseTargetKcal(double curBaseCourseTargetKcal) {
        // Example: a base of 300 gives a target of 200 and stage bounds of 100, 180 and 300.
        this.curCourseTargetKcal = curBaseCourseTargetKcal * 2d/3d;
        kcalLevelFirst = curCourseTargetKcal * STAGE_FIRST_PERCENT;
        kcalLevelSecond = curCourseTargetKcal * STAGE_SECOND_PERCENT;
        kcalLevelThird = curCourseTargetKcal * STAGE_THIRD_PERCENT;
    }

    public double getCurCourseTargetKcal() {
        return curCourseTargetKcal;
    }

    public void addKcalCalculateListener(OnKcalCalculateListener listener) {
        this.listeners.add(listener);
    }

    public void removeKcalCalculateListener(OnKcalCalculateListener listener) {
        this.listeners.remove(listener);
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * One frame's input: the skeleton to measure and the motion whose intensity scales it.
     */
    public static class KcalCalculateModel {
        public OriginalSkeletonModel originalSkeletonModel;
        public MotionModel currentMotionModel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public float getProgressInCurLevel() {
        return progressInCurLevel;
    }

    /**
     * Both callbacks run on the calculation thread, once per processed frame.
     */
    public interface OnKcalCalculateListener {
        void onCalculate(double curKcal, double totalKcal);

        /**
         * 当前阶段回调
         *
         * @param level    当前阶段，范围1-4
         * @param progress 当前阶段内的进度，范围：0-1
         */
        void onLevel(int level, float progress);
    }

}
