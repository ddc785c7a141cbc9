/*
 * Opens the course screens through intents and, when a course ends, picks a report screen and
 * packs the results for it. YSBSCourseService calls these methods. For exits,
 * containerWillUnloadWithExerciseData receives an entrance code and a CourseClearListener, through
 * which it tells the service when to drop its course state. Launches from an Application context
 * add FLAG_ACTIVITY_NEW_TASK because that context has no task of its own.
 */
package com.rennorel.android.biz.course.accompany.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.accompany.page.YSBSCastScreenActivity;
import com.rennorel.android.biz.course.accompany.page.YSBSCastScreenForMIUIActivity;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseActivity;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseReportActivity;
import com.rennorel.android.biz.course.accompany.page.YSBSPutPatternActivity;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.discipline.page.CourseResultActivity;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.view.AccompanyMoreDialog;
import com.rennorel.android.biz.course.view.BarChartView;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.biz.server.view.GamoraDanceReportActivity;
import com.rennorel.android.biz.server.view.YSXJReportActivity;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.ExerciseDataModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.OSUtils;

import java.util.HashMap;

/**
 * 视图容器
 *
 */

public class YSBSCourseUIContainer implements IYSBSCourseServiceContainer {

    private static final String TAG = "YSBSCourseUIContainer";

    public YSBSCourseUIContainer() {
    }

    @Override
    public void enterMoreScene(final FragmentActivity activity, MoreDialog.MoreListener moreListener) {
        // Shows an AccompanyMoreDialog through the activity's fragment manager, tagged with its
        // class name.
        MoreDialog moreDialog = new AccompanyMoreDialog();
        moreDialog.setListener(moreListener);
        moreDialog.show(activity.getSupportFragmentManager(), AccompanyMoreDialog.class.getSimpleName());
    }

    @Override
    public void enterCourseMainScene(Context context) {
        Intent intent = new Intent(context, YSBSCourseActivity.class);
        //如果是用非Activity的Application lConext启动Activity需要添加属性
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void enterYSBSCoursePageBigScreenReport(ExerciseDataModel dataModel, CourseModel courseModel, boolean needTryAgain) {
        // Always started from the application, hence the unconditional NEW_TASK flag; the method's
        // parameters are not read.
        Intent intent = new Intent(BizApplication.getInstance(), YSBSCourseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BizApplication.getInstance().startActivity(intent);
    }

    public void containerWillUnloadWithExerciseData(ExerciseDataModel exerciseDataModel, CourseModel courseModel, int entrance, CourseClearListener courseClearListener) {//1摆放模式退出，3中途退出，4视频播放结束
        // Entrance codes: 1 is a placement-mode exit, 2 is an exit with a report event, 3 is a
        // mid-course exit and 4 means the video finished. Codes 1 and 2 clear the service state
        // and return without opening a screen.
        if (entrance == 1) {
            courseClearListener.clear();
            LogHelper.i(TAG, "从摆放模式退出课程");
            return;
        }

        // YSBSCourseService.isJustDance returns true, so the dance branches below are the ones
        // taken.
        boolean justDance = YSBSCourseService.getInstance().isJustDance();


        Intent intent = null;
        if (entrance == 2) {
            courseClearListener.clear();
            // The event is posted after clearing, so its listeners see a service with no course.
            EventBusManager.post(new EventBusEvents.ExitCourseReportEvent());
            return;
        }
        boolean needTryAgain = false;


        // In dance mode the report screen depends on single-player mode; otherwise the result
        // screen is used and the state is cleared here, which entrance 4 does not do.
        if (entrance == 3) {
            if (justDance){
                if (YSBSCourseService.getInstance().isSinglePlayerMode()){
                    intent = new Intent(BizApplication.getInstance(), GamoraDanceReportActivity.class);
                }else {
                    intent = new Intent(BizApplication.getInstance(), YSXJReportActivity.class);
                }
            }else {
                intent = new Intent(BizApplication.getInstance(), CourseResultActivity.class);
                courseClearListener.clear();
            }
            LogHelper.i(TAG, "从中途退出课程");
        } else if (entrance == 4) {
            if (justDance){
                if (YSBSCourseService.getInstance().isSinglePlayerMode()){
                    intent = new Intent(BizApplication.getInstance(), GamoraDanceReportActivity.class);
                }else {
                    intent = new Intent(BizApplication.getInstance(), YSXJReportActivity.class);
                }
            }else {
                intent = new Intent(BizApplication.getInstance(), YSBSCourseReportActivity.class);
            }
            LogHelper.i(TAG, "视频播放结束，训练自动切到大屏报告页");
            // Makes isFinished below true only for entrance 4.
            needTryAgain = true;
        }

        HashMap<String, String> param = new HashMap<>();

        String route = "";
        if (justDance){
            route = "/course/dance/complete";
            // Missing exercise data gives a score of "0.0"; calories come from the shared
            // KcalCalculateManager totals.
            param.put("courseScore", String.valueOf(exerciseDataModel == null ? 0.0 : exerciseDataModel.danceScore));
            param.put("caloriesConsumed", String.valueOf(KcalCalculateManager.getInstance().getTotalKcal()));

            // courseModel must be non-null, here and for courseId below.
            param.put("courseName",courseModel.courseName);
            if (exerciseDataModel != null) {
                if (exerciseDataModel.danceCompleteInfo != null) {
                    param.put("danceCompleteInfo", GsonManager.toJson(exerciseDataModel.danceCompleteInfo));
                }
            }
        }else {
            // This branch needs non-null exercise data, and it adds the calorie histogram for both
            // entrance 3 and entrance 4.
            param.put("motionCompleteInfo", GsonManager.toJson(exerciseDataModel.motionCompleteInfo));
            param.put("userCourseId",String.valueOf(courseModel.userCourseId));
            if (entrance == 4){
                param.put("calorieHistogram", getCalorieHistogramData());
            }else if (entrance == 3){
                param.put("calorieHistogram",getCalorieHistogramData());
            }
            route = "/course/accompany/complete";
        }
        param.put("courseId", String.valueOf(courseModel.courseId));
        if (exerciseDataModel != null) {
            param.put("courseCompleteTime",String.valueOf(exerciseDataModel.courseCompleteTime));
        }
        param.put("isFinished",String.valueOf(needTryAgain));



        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // HashMap is Serializable, so the whole map is stored in the intent; route names the
        // completion path for the report screen.
        intent.putExtra("data",param);
        intent.putExtra("route",route);

        BizApplication.getInstance().startActivity(intent);
    }

    @Override
    public void enterPuttingPatternScene(Context context) {
        Intent intent = new Intent(context, YSBSPutPatternActivity.class);
        //如果是用非Activity的Application lConext启动Activity需要添加属性
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void enterCastScreenScene(Context context) {
        // Picks one of the two cast screen activities according to the OSUtils device check.
        Intent intent = OSUtils.isXiaoMi() ? new Intent(context, YSBSCastScreenForMIUIActivity.class) : new Intent(context, YSBSCastScreenActivity.class);
        //如果是用非Activity的Application lConext启动Activity需要添加属性
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private String getCalorieHistogramData() {
        BarChartView.CalorieHistogram histogram = new BarChartView.CalorieHistogram();
        // The calorie list comes from the shared manager and is serialized to JSON together with a
        // collection interval of 4.
        histogram.collectInterval = 4;
        histogram.calories = KcalCalculateManager.getInstance().getKcalList();
        return GsonManager.toJson(histogram);
    }

    public interface CourseClearListener {
        void clear();
    }
}
