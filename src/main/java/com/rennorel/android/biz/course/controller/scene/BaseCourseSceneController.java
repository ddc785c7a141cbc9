/*
 * Routes a course through its screens: each enter method reads state from the CourseService
 * singleton and either starts an activity or posts an EventBus event for a subscriber to act on.
 * When the course container unloads, containerWillUnloadWithExerciseData packs the exercise
 * results into a string map and sends them to a result activity, a report activity or a completion
 * event. The only instance state is moreDialog, which enterMoreScene replaces on every call.
 */
package com.rennorel.android.biz.course.controller.scene;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.discipline.page.CourseResultActivity;
import com.rennorel.android.biz.course.discipline.page.mainprocess.GradienterActivity;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.page.PositionAndMotionActivity;
import com.rennorel.android.biz.course.page.display.DisplayActivity;
import com.rennorel.android.biz.course.page.display.YSTCDisplayActivity;
import com.rennorel.android.biz.course.physical.page.YSTCReportActivity;
import com.rennorel.android.biz.course.view.BarChartView;
import com.rennorel.android.biz.course.view.DisciplineMoreDialog;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.biz.course.view.PhysicalMoreDialog;
import com.rennorel.android.biz.course.view.WuKongMoreDialog;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.ExerciseDataLogger;
import com.rennorel.android.components.exercise.ExerciseDataModel;
import com.rennorel.android.components.exercise.MotionReportModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;

import java.util.HashMap;

public class BaseCourseSceneController implements ICourseSceneController {

    private static final String TAG = BaseCourseSceneController.class.getSimpleName();

    /**
     * Last dialog shown by enterMoreScene, kept so the next call can dismiss it first; null until
     * the first call.
     */
    private MoreDialog moreDialog;

    @Override
    public void enterMotionAnimationScene(Context context) {
        Intent intent = new Intent(context, DisplayActivity.class);
        // The TC course type overrides the default DisplayActivity chosen above.
        if (CourseService.getInstance().isTC()) {
            intent = new Intent(context, YSTCDisplayActivity.class);
        }
        // An Application context has no task of its own, so Android needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it; an Activity context starts the new screen in its own task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void enterPuttingPatternScene(Context context) {
        Intent intent = new Intent(context, GradienterActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void enterLocatingUserPositionScene(Context context) {
        LogHelper.i(TAG, "enterLocatingUserPositionScene");
        Intent intent = new Intent(context, PositionAndMotionActivity.class);
        // The action string is the only difference from the intent built in
        // enterCourseMotionMainScene, which uses "motion".
        intent.setAction("position");
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void enterCourseMotionMainScene(Context context) {
        // A null current motion counts as skipPositionLockScene false here and below, so it takes
        // the event branch.
        LogHelper.i(CourseService.TAG, CourseService.getInstance().getCurrentMotionName() + " enterCourseMotionMainScene skipPositionLockScene:" + (CourseService.getInstance().currentMotion() != null && CourseService.getInstance().currentMotion().skipPositionLockScene));
        // skipPositionLockScene 为 true 时进入定位+动作页，否则直接进入动作页
        if (CourseService.getInstance().currentMotion() != null && CourseService.getInstance().currentMotion().skipPositionLockScene) {
            Intent intent = new Intent(context, PositionAndMotionActivity.class);
            intent.setAction("motion");
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // No activity is started here; whichever subscriber handles GoToMotionPageEvent does
            // the navigation.
            EventBusManager.post(new EventBusEvents.GoToMotionPageEvent());
        }
    }

    @Override
    public void enterMoreScene(BaseActivity activity, MoreDialog.MoreListener moreListener) {
        // Any exception, such as show being called after the activity saved its state, is printed
        // and swallowed, so the caller goes on and the dialog may not appear.
        try {
            if (moreDialog != null) {
                if (moreDialog.isAdded()) {
                    // dismissAllowingStateLoss still works after the host activity has saved its
                    // state, where a plain dismiss would throw.
                    moreDialog.dismissAllowingStateLoss();
                }
                moreDialog = null;
            }
            String tag;
            // Order matters: a course that is both TC and WuKong gets PhysicalMoreDialog. Only the
            // discipline dialog gets setHideNext, which is true when the current motion is the
            // last.
            if (CourseService.getInstance().isTC()) {
                moreDialog = new PhysicalMoreDialog();
                tag = PhysicalMoreDialog.class.getSimpleName();
            } else if (CourseService.getInstance().isWuKong()) {
                moreDialog = new WuKongMoreDialog();
                tag = WuKongMoreDialog.class.getSimpleName();
            } else {
                moreDialog = new DisciplineMoreDialog();
                tag = DisciplineMoreDialog.class.getSimpleName();
                moreDialog.setHideNext(CourseService.getInstance().isLastMotion());
            }

            moreDialog.setListener(moreListener);
            // A newly built fragment is not yet added, so this test passes for each dialog created
            // above.
            if (!moreDialog.isAdded()) {
                moreDialog.show(activity.getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Not part of ICourseSceneController. It returns early for a null course, or for courseStyle 3
     * that did not finish. With sourceType 1 it reads element 0 of both motionList and
     * motionCompleteInfo, so an empty list throws IndexOutOfBoundsException, which is not caught.
     * Every value goes through String.valueOf, so a null field becomes the text "null".
     */
    public void containerWillUnloadWithExerciseData(ExerciseDataModel dataModel, CourseModel courseModel, boolean isFinished) {
        // Example: courseStyle 3 with isFinished false builds nothing; with isFinished true it
        // reaches the report branch, unless the course is WuKong.
        if (courseModel == null || (courseModel.courseStyle == 3 && !isFinished)) {
            return;
        }
        HashMap<String, String> courseResultMap = new HashMap<>();
        String page;
        //单个动作课程完成
        if (courseModel.sourceType == 1) {
            page = "/motion/complete";
            // Only the first motion and first report entry are read; any further entries are
            // ignored in this branch.
            MotionModel motionModel = courseModel.motionList.get(0);
            courseResultMap.put("setHoldingTime", String.valueOf(motionModel.holdingTime));
            courseResultMap.put("setRoundCount", String.valueOf(motionModel.roundCount));
            courseResultMap.put("isFinished", String.valueOf(isFinished));
            courseResultMap.put("motionId", String.valueOf(motionModel.motionId));

            MotionReportModel motionReportModel = dataModel.motionCompleteInfo.get(0);
            courseResultMap.put("counterFloaterTouch", String.valueOf(motionReportModel.counterFloaterTouch));
            courseResultMap.put("realHoldingTime", String.valueOf(motionReportModel.realHoldingTime));
            courseResultMap.put("countdownLeft", String.valueOf(motionReportModel.countdownLeft));
            courseResultMap.put("assistantFloaterTouch", String.valueOf(motionReportModel.assistantFloaterTouch));
            courseResultMap.put("poseRuleTriggerCount", String.valueOf(motionReportModel.poseRuleTriggerCount));
        } else {
            page = "/course/complete";
            courseResultMap.put("courseId", String.valueOf(courseModel.courseId));
            courseResultMap.put("courseCompleteTime", String.valueOf(dataModel.courseCompleteTime));
            // The whole report list goes in as one JSON string, unlike the per-field values of the
            // single-motion branch.
            courseResultMap.put("motionCompleteInfo", GsonManager.toJson(dataModel.motionCompleteInfo));
            courseResultMap.put("isFinished", String.valueOf(isFinished));
            courseResultMap.put("userCourseId", String.valueOf(courseModel.userCourseId));
            courseResultMap.put("dateSeq", String.valueOf(courseModel.dateSeq));
            courseResultMap.put("isExperience", String.valueOf(courseModel.isExperience));
            courseResultMap.put("calorieHistogram", getCalorieHistogramNewData());
        }

        LogHelper.i("main process: CourseUIContainer route:" + page);

        //悟空
        if (courseModel.isWuKong()) {
            // Recovery data is cleared before the event is posted, and the event carries both the
            // map and isFinished. Branch order means a WuKong course takes this path even when
            // courseStyle is 3.
            ExerciseDataLogger dataLogger = new ExerciseDataLogger();
            dataLogger.clearRecoverData();
            EventBusEvents.WuKongCompleteEvent wuKongCompleteEvent = new EventBusEvents.WuKongCompleteEvent();
            wuKongCompleteEvent.courseResultMap = courseResultMap;
            wuKongCompleteEvent.isFinished = isFinished;
            EventBusManager.post(wuKongCompleteEvent);
            //运审体测
        } else if (courseModel.courseStyle == 3) {
            // This branch builds its extras from dataModel and courseModel directly rather than
            // from courseResultMap.
            Intent intent = new Intent(BizApplication.getInstance(), YSTCReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("physical_info", GsonManager.toJson(dataModel.physicalInfo));
            intent.putExtra("motion_complete_info", GsonManager.toJson(dataModel.motionCompleteInfo));
            intent.putExtra("user_course_id", String.valueOf(courseModel.userCourseId));
            BizApplication.getInstance().startActivity(intent);
            //主线课程
        } else {
            Intent intent = new Intent(BizApplication.getInstance(),
                    CourseResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // HashMap is Serializable, so the whole map travels as one extra; route tells the
            // result screen which of the two map layouts it holds.
            intent.putExtra("data", courseResultMap);
            intent.putExtra("route", page);
            BizApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * Builds the histogram with a fixed collectInterval of 4 and the kcal list held by the
     * KcalCalculateManager singleton, and returns it as JSON.
     */
    private String getCalorieHistogramNewData() {
        BarChartView.CalorieHistogram histogram = new BarChartView.CalorieHistogram();
        histogram.collectInterval = 4;
        histogram.calories = KcalCalculateManager.getInstance().getKcalList();
        return GsonManager.toJson(histogram);
    }

}
