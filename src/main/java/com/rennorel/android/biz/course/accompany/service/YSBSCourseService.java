/*
 * Coordinates one accompanied dance course at a time through a single shared instance that holds
 * the current CourseModel, the controller that drives motions and the UI container that opens
 * screens. startCourseWithModel stores the model and starts the video download, and the download
 * listener reports its state as EventBus loading events. handleCourseStart then builds the
 * controller and container and opens the main screen. Most queries and forwarding calls reach the
 * current motion through mCourseController.currentMotionController and fall back to a default when
 * any link is null. exitCourse and exitAndClean hand the exercise data to the container, which
 * decides when the shared state is cleared.
 */
package com.rennorel.android.biz.course.accompany.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.accompany.controller.course.YSBSCourseController;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.biz.server.model.WSPlayerResultModel;
import com.rennorel.android.biz.server.model.YSJDNextDanceInfo;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.ExerciseDataModel;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.OSUtils;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.download.CloudDownLoadListener;
import com.rennorel.android.download.CloudDownLoadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摆身体是伴练
 *
 */

public class YSBSCourseService implements IYSBSCourseService {

    public static final String TAG = "YSBSCourseService";

    /**
     * Set to the application instance on each getInstance call.
     */
    private static Context mContext;

    //记录退出伴练的时间(防抖)
    private long lastExitCourseTime;

    /**
     * controller
     */
    private YSBSCourseController mCourseController;

    /**
     * view container
     */
    public YSBSCourseUIContainer mCourseUIContainer;


    /**
     * model
     */
    private CourseModel mCourseModel;

    /**
     * CloudDownLoadManager 下载类
     */
    private CloudDownLoadManager mCloudDownLoadManager;

    private YSJDNextDanceInfo nextDanceInfoModel;

    private DanceReportModel danceReportModel;


    /**
     * Holds MODE_MULTI_PLAYER or MODE_SINGLE_PLAYER; it starts at 0, so the instance counts as
     * multi-player until setDanceMode is called.
     */
    private int danceMode;
    //是否是独舞模式
    public boolean isSinglePlayerMode() {
        return danceMode == MODE_SINGLE_PLAYER;
    }

    /**
     * 多人
     */
    public final static int MODE_MULTI_PLAYER = 0;
    /**
     * 独舞
     */
    public final static int MODE_SINGLE_PLAYER = 1;

    public void setDanceMode(int danceMode) {
        this.danceMode = danceMode;
    }

    private int danceMenuId;

    public void setDanceMenuId(int danceMenuId) {
        this.danceMenuId = danceMenuId;
    }
    public int getDanceMenuId() {
        return danceMenuId;
    }

    public void setNextDanceInfoModel(YSJDNextDanceInfo courseInfoModel){
        nextDanceInfoModel = courseInfoModel;
    }
    public YSJDNextDanceInfo getNextDanceInfoModel(){
        return nextDanceInfoModel;
    }

    public DanceReportModel getDanceReportModel() {
        return danceReportModel;
    }

    public void setDanceReportModel(DanceReportModel danceReportModel) {
        this.danceReportModel = danceReportModel;
    }

    /**
     * startCourseWithModel resets this to null, so data from a previous course is not returned
     * after a new one starts.
     */
    private List<WSPlayerResultModel> wsPlayerResultModelList;
    //设置整场舞数据
    public void setWsPlayerResultModelList(List<WSPlayerResultModel> wsPlayerResultModelList) {
        this.wsPlayerResultModelList = wsPlayerResultModelList;
    }
    //获取肢体数据
    public List<WSPlayerResultModel> getWsPlayerResultModelList(){
        return wsPlayerResultModelList;
    }

    /**
     * 是否连续跳
     */
    private boolean isDanceMenuContinuous;

    public boolean isDanceMenuContinuous() {
        return isDanceMenuContinuous;
    }
    public void setDanceMenuContinuous(String isContinuous){
        // TextUtils.equals accepts null, so the flag is true only for exactly "1"; null, "", "0"
        // or "true" all give false.
        isDanceMenuContinuous = TextUtils.equals(isContinuous,"1");
    }
    /**
     * singleton instance.
     */
    public static final YSBSCourseService getInstance() {
        // The holder class creates the instance once, lazily, when it is first initialized, and
        // the JVM makes that initialization thread-safe; mContext is refreshed on every call.
        mContext = BizApplication.getInstance();
        return SingletonHolder.INSTANCE;
    }

    private YSBSCourseService() {

    }

    /**
     * SingletonHolder
     */
    private static class SingletonHolder {
        private static final YSBSCourseService INSTANCE = new YSBSCourseService();
    }

    @Override
    public void pauseMotion(FragmentActivity activity, MoreDialog.MoreListener listener) {
        // Controller and container exist only between handleCourseStart and the clear callback in
        // exitAndClean, so outside a course this call only logs.
        if (mCourseUIContainer == null || mCourseController == null) {
            LogHelper.i(TAG, "there`s no course in training right now");
            return;
        }
        // The more dialog is shown even when no motion controller is active; only the countdown
        // pause depends on one.
        mCourseUIContainer.enterMoreScene(activity, listener);
        if (mCourseController.currentMotionController == null) {
            return;
        }
        //只有小米需要把倒计时暂停
        if (OSUtils.isXiaoMi()) {
            // On other devices the countdown keeps running while the dialog is open, but
            // resumeMotion resumes it on every device.
            mCourseController.currentMotionController.motionDidPaused();
        }
    }

    @Override
    public void resumeMotion() {
        if (mCourseController == null) {
            return;
        }
        if (mCourseController.currentMotionController == null) {
            return;
        }
        mCourseController.currentMotionController.motionDidResumed();
    }

    @Override
    public void exitCourse(int entrance) {
        //3s防抖
        long cur = System.currentTimeMillis();
        // A call within 3000 ms of the last accepted one is dropped: if a call is accepted at
        // 10000 ms, one at 12500 ms is ignored and one at 13000 ms goes through. The time is
        // stored before the controller check, so an exit that finds no course still blocks the
        // next 3 s.
        if (cur - lastExitCourseTime < 3 * 1000) {
            return;
        }
        lastExitCourseTime = cur;

        if (mCourseController == null) {
            LogHelper.i(TAG, "there`s no course in training right now");
        }
        // exitAndClean returns early when the controller or container is null, so a missing
        // controller here only produces a log line.
        exitAndClean(entrance);

    }

    @Override
    public MotionModel currentMotion() {
        // Null when no course is loaded or no motion is active; the callers below then treat the
        // motion as portrait, or return 0, -1 or false.
        if (mCourseController == null) {
            return null;
        }
        if (mCourseController.currentMotionController == null) {
            return null;
        }
        return mCourseController.currentMotionController.model;
    }

    @Override
    public CourseModel currentCourse() {
        return mCourseModel;
    }

    /**
     * Gives the current motion's screen flag, or true when no motion is active, the same as
     * isCurrentMotionPortraitScreen.
     */
    @Override
    public boolean isPortraitScreenCourse() {
        MotionModel model = currentMotion();
        if (model != null) {
            return isMotionPortraitScreen(model);
        } else {
            LogHelper.i(TAG, "isCurrentMotionPortraitScreen current motion is null");
            return true;
        }
    }

    @Override
    public boolean isCurrentMotionPortraitScreen() {
        MotionModel model = currentMotion();
        if (model != null) {
            return isMotionPortraitScreen(model);
        } else {
            LogHelper.i(TAG, "isCurrentMotionPortraitScreen current motion is null");
            return true;
        }
    }

    @Override
    public boolean isMotionPortraitScreen(MotionModel model) {
        // Any non-zero screen value counts as portrait; the model must be non-null, which both
        // callers above check first.
        return model.screen != 0;
    }


    public boolean isCurrentMotionPortrait() {
        // Uses the orientation derived from maskLayer, not the screen flag read by
        // isMotionPortraitScreen, so the two can disagree for the same motion.
        return getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean isAccompany() {
        if (mCourseModel == null) {
            return false;
        }
        // Style 2 marks an accompany course; with no model loaded the answer is false.
        return mCourseModel.courseStyle == 2;
    }

    public boolean isJustDance() {
        // Always true, so containerWillUnloadWithExerciseData takes its dance branches.
        return true;
    }
    /**
     * Landscape is returned only when a current motion has a maskLayer whose screenTowards is not
     * 1; a missing motion or layer gives portrait.
     */
    public int getScreenOrientation() {
        MotionModel model = currentMotion();
        if (model == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (model.maskLayer == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        //1表示竖屏
        if (model.maskLayer.screenTowards == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void didUpdateImage(ProxyFrame proxyFrame, int imgLoadResLevel) {
        if (mCourseController == null) {
            return;
        }
        if (mCourseController.currentMotionController == null) {
            return;
        }
        mCourseController.currentMotionController.motionShouldUpdateImage(proxyFrame, imgLoadResLevel);
    }

    @Override
    public void startCourseWithMotion(Context context, MotionModel motionModel) {
        // Wraps a single motion in a one-item course marked as local, copies its screen and owned
        // flags, and starts it through the usual path.
        CourseModel model = new CourseModel();
        model.screen = motionModel.screen;
        //本地来源
        model.sourceType = 1;
        ArrayList<MotionModel> list = new ArrayList<>();
        list.add(motionModel);
        model.motionList = list;
        model.owned = motionModel.owned;
        startCourseWithModel(context, model);
    }

    @Override
    public void startCourseWithModel(Context context, CourseModel model) {
        // A null model or context aborts before any state changes, so the previous course model
        // stays in place.
        if (model == null) {
            LogHelper.i(TAG, "startCourseWithModel model is null");
            return;
        }
        if (context == null) {
            LogHelper.i(TAG, "context is null");
            return;
        }
        // Any source type other than 1 (local) is set to 0; for example, 3 becomes 0.
        if (model.sourceType != 1) {
            model.sourceType = 0;
        }
        // Assigned before startDownloadManager because that method reads the video URL from
        // mCourseModel, not from its argument.
        mCourseModel = model;
        startDownloadManager(model);

        // Calorie totals and body data start from zero for the new course; the controller and UI
        // container are created later by handleCourseStart.
        KcalCalculateManager.getInstance().reset();
        setWsPlayerResultModelList(null);

    }


    public void setCourseModel(CourseModel model){
        this.mCourseModel = model;
    }

    @Override
    public void videoSeekTiming(long curSeconds, long totalSeconds) {
        if (mCourseModel == null) {
            return;
        }
        mCourseController.videoSeekTiming(curSeconds, totalSeconds);
    }

    @Override
    public void videoComplete() {
        //课程播放完成
        exitCourse(4);
    }

    @Override
    public void currentMotionExerciseDidStart() {
        mCourseController.currentMotionExerciseDidStart();
    }

    private void startDownloadManager(CourseModel courseModel) {

        // Without a legal courseVideo no download manager is created and no loading or finish
        // events are posted.
        if (ObjectHelper.isIllegal(courseModel.courseVideo)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(mCourseModel.courseVideo.url);

        // Each start creates a new manager and stores it, so releaseDownLoad can release it.
        mCloudDownLoadManager = new CloudDownLoadManager(list);
        mCloudDownLoadManager.setListener(new CloudDownLoadListener() {

            @Override
            public void onDownLoadFinish(boolean success) {
                // Download callbacks post their EventBus events through the UI handler.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusEvents.LoadingEvent loadingEvent = new EventBusEvents.LoadingEvent();
                        loadingEvent.isLoading = false;
                        EventBusManager.post(loadingEvent);
                        // The finish event is posted whatever the success flag says, and only
                        // after loading has been switched off.
                        EventBusManager.post(new EventBusEvents.CourseDownLoadFinishEvent());
                    }
                });
            }

            @Override
            public void onDownLoadBegin() {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusEvents.LoadingEvent loadingEvent = new EventBusEvents.LoadingEvent();
                        loadingEvent.isLoading = true;
                        EventBusManager.post(loadingEvent);
                    }
                });
            }

            // Progress updates are ignored.
            @Override
            public void onDownLoadProgress(int index) {
            }

            @Override
            public void onDownLoadFailure(Throwable e) {
                // A failure only clears the loading state; no finish event follows.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusEvents.LoadingEvent loadingEvent = new EventBusEvents.LoadingEvent();
                        loadingEvent.isLoading = false;
                        EventBusManager.post(loadingEvent);
                    }
                });
            }
        });
        mCloudDownLoadManager.processDownloadLogic();
    }


    public void handleCourseStart() {
        // A fresh container and controller are built for each start, and the controller receives
        // the model before it is stored in mCourseController.
        mCourseUIContainer = new YSBSCourseUIContainer();
        YSBSCourseController mCController = new YSBSCourseController();
        mCController.courseDidLoad(mCourseModel);
        mCourseController = mCController;
        // Opens the main screen from the application context, which also clears the next-dance
        // info, the report and the calorie totals through resetParams.
        getInstance().enterCourseMainScene(BizApplication.getInstance());
    }

    public void exitAndClean(int entrance) {
        LogHelper.i(TAG, "exitAndClean entrance == " + entrance);

        if (mCourseController == null || mCourseUIContainer == null) {
            return;
        }
        ExerciseDataModel dataModel = mCourseController.dataLogger.model;
        CourseModel courseModel = currentCourse();
        // Completion time is computed only for a mid-course exit (3) and for the end of the video
        // (4), the two cases that build a report.
        if (entrance == 4 || entrance == 3) {
            mCourseController.dataLogger.calculateCourseCompleteTime();
        }
        // The container calls clear only for entrances 1 and 2, and for 3 outside dance mode; in
        // the other cases the controller, container and model stay set after this call.
        mCourseUIContainer.containerWillUnloadWithExerciseData(dataModel, courseModel, entrance, new YSBSCourseUIContainer.CourseClearListener() {
            @Override
            public void clear() {
                // The controller is unloaded before all three references are dropped.
                mCourseController.courseWillUnload();
                mCourseController = null;
                mCourseUIContainer = null;
                mCourseModel = null;
            }
        });
    }

    public void releaseDownLoad(){
        // The null check and the reset let repeated calls do nothing.
        if (mCloudDownLoadManager != null) {
            mCloudDownLoadManager.release();
            mCloudDownLoadManager = null;
        }
    }

    public int getCurrentCourseIndex() {
        CourseModel courseModel = currentCourse();
        // Returns 0 when there is no course or no motion list.
        if (ObjectHelper.isIllegal(courseModel)) {
            return 0;
        }
        List<MotionModel> motionList = courseModel.motionList;
        if (ObjectHelper.isIllegal(motionList)) {
            return 0;
        }
        // Counts only non-null motions with showInCourse set. With [A shown, B hidden, C shown]
        // and C current, this returns 1 while getCurrentMotionIndex returns 2; a hidden or absent
        // current motion gives -1.
        List<MotionModel> filterList = new ArrayList<>();
        for (MotionModel m : motionList) {
            if (m == null) {
                continue;
            }
            if (!m.showInCourse) {
                continue;
            }
            filterList.add(m);
        }
        return filterList.indexOf(currentMotion());
    }

    public int getCurrentMotionIndex() {
        CourseModel courseModel = currentCourse();
        if (ObjectHelper.isIllegal(courseModel)) {
            return 0;
        }
        List<MotionModel> motionList = courseModel.motionList;
        if (ObjectHelper.isIllegal(motionList)) {
            return 0;
        }
        // Index in the full list, hidden entries included; -1 when no motion is active or it is
        // not in the list.
        return motionList.indexOf(currentMotion());
    }


    /**
     * 获取横屏的黑边的宽度,单边的。
     *
     * @return int
     */
    public int getLandscapeBlank() {
        // Half the horizontal surplus once a 16:9 area is fitted to the screen height. For
        // 2400x1080, 1080*16/9 = 1920 and (2400-1920)/2 = 240. Multiplying before dividing keeps
        // integer precision, and a screen narrower than 16:9 gives a negative value.
        return (ScreenUtils.getScreenWidth(BizApplication.getInstance()) - (ScreenUtils.getScreenHeight(BizApplication.getInstance()) * 16 / 9)) / 2;
    }

    public int getLandscapeWidth(){
        // Width of that 16:9 area, for example 1920 for a height of 1080.
        return ScreenUtils.getScreenHeight(BizApplication.getInstance()) * 16 / 9;
    }

    /**
     * 获取竖屏的黑边的高度,单边的。
     *
     * @return int
     */
    public int getPortraitBlank() {
        // The same calculation on the vertical axis: width 1080 and height 2400 give (2400-1920)/2
        // = 240.
        return (ScreenUtils.getScreenHeight(BizApplication.getInstance()) - (ScreenUtils.getScreenWidth(BizApplication.getInstance()) * 16 / 9)) / 2;
    }

    public int getPortraitHeight(){
        return ScreenUtils.getScreenWidth(BizApplication.getInstance()) * 16 / 9;
    }

    /**
     * 当前课程老师是否是女性老师
     */
    public boolean isCurrentCourseTeacherFemale() {
        // A missing model or teacher defaults to true; otherwise only gender code 2 counts as
        // female.
        if (mCourseModel == null) {
            return true;
        }
        if (mCourseModel.teacher == null) {
            return true;
        }
        if (mCourseModel.teacher.teacherGender == 2) {
            return true;
        }
        return false;
    }



    /**
     * 获取当前动作的头部朝向
     *
     * @return int
     */
    public int getCurrentMotionHeadOrientation() {
        // Returns 0 when there is no current motion or no mask layer, otherwise headTowards as
        // stored.
        MotionModel model = currentMotion();
        if (model == null) {
            return 0;
        }
        if (model.maskLayer == null) {
            return 0;
        }
        return model.maskLayer.headTowards;
    }

    public void coverLocateDidSuccess() {
        if (mCourseController == null) {
            return;
        }
        if (mCourseController.currentMotionController == null) {
            return;
        }
        mCourseController.currentMotionController.coverLocateDidSuccess();
    }

    //------------------------------------- start ui container 交互方法----------------------------------------//

    /**
     * 进入训练中心
     */
    public void enterCourseMainScene(Context context) {

        // Does nothing before a course has started, and resetParams runs only when the screen is
        // actually opened.
        if (mCourseUIContainer == null) {
            return;
        }
        resetParams();
        mCourseUIContainer.enterCourseMainScene(context);
    }

    /**
     * 进入投屏模式
     */
    public void enterCastScreenScene(Context context) {
        if (mCourseUIContainer == null) {
            LogHelper.i(TAG, "enterCastScreenScene mCourseUIContainer == null");
            return;
        }
        mCourseUIContainer.enterCastScreenScene(context);
    }


    public void enterPuttingPatternScene() {
        if (mCourseUIContainer == null) {
            LogHelper.i(TAG, "enterPuttingPatternScene mCourseUIContainer == null");
            return;
        }
        // Uses the application context, so the container adds FLAG_ACTIVITY_NEW_TASK.
        mCourseUIContainer.enterPuttingPatternScene(BizApplication.getInstance());
    }

    public boolean isLastMotion() {
        CourseModel courseModel = currentCourse();
        if (ObjectHelper.isIllegal(courseModel)) {
            return false;
        }
        List<MotionModel> motionList = courseModel.motionList;
        if (ObjectHelper.isIllegal(motionList)) {
            return false;
        }
        MotionModel motionModel = currentMotion();
        if (motionModel == null) {
            return false;
        }
        // indexOf returns the first equal entry, so a motion listed twice is judged by its first
        // position; false when the course, list or current motion is missing.
        return motionList.indexOf(motionModel) == motionList.size() - 1;
    }

    public boolean is2ndMotion(){
        CourseModel courseModel = currentCourse();
        if (ObjectHelper.isIllegal(courseModel)){
            return false;
        }
        List<MotionModel> motionList = courseModel.motionList;
        if (ObjectHelper.isIllegal(motionList)){
            return false;
        }
        MotionModel motionModel = currentMotion();
        if (motionModel == null){
            return false;
        }
        // Same checks as isLastMotion, against position 1.
        return motionList.indexOf(motionModel) == 1;
    }

    public boolean is1stMotion(){
        CourseModel courseModel = currentCourse();
        if (ObjectHelper.isIllegal(courseModel)){
            return false;
        }
        List<MotionModel> motionList = courseModel.motionList;
        if (ObjectHelper.isIllegal(motionList)){
            return false;
        }
        MotionModel motionModel = currentMotion();
        if (motionModel == null){
            return false;
        }
        // Same checks, against position 0.
        return motionList.indexOf(motionModel) == 0;
    }

    /**
     * Clears the next-dance info, the report and the calorie totals before a course screen opens.
     */
    private void resetParams(){
        setNextDanceInfoModel(null);
        setDanceReportModel(null);
        KcalCalculateManager.getInstance().reset();
    }

    /**
     * 舞曲满分
     */
    public float getJustDanceFullMarks(){
        if (mCourseModel == null){
            return 0;
        }
        // Only style 5 courses have full marks; each groove is worth 100, so 3 grooves give 300,
        // and every other case gives 0.
        if (mCourseModel.courseStyle != 5){
            return 0;
        }
        if (mCourseModel.danceGroove == null){
            return 0;
        }
        return mCourseModel.danceGroove.size() * 100;
    }

    /**
     * 获取舞曲名称
     */
    public String getJustDanceName() {
        if (mCourseModel == null){
            return "";
        }
        // Returns "" only when there is no course; otherwise courseName as stored, which may be
        // null.
        return mCourseModel.courseName;
    }

}
