/*
 * Runs one training course at a time as a process-wide singleton. A course model is stored, its
 * resources are downloaded, and only when the download finishes are the scene controller and
 * course controller built. After that, callbacks from the camera and animation side (timeline
 * progress, pose located, pattern adjusted, frame updates) are forwarded to the course
 * controller's current motion controller. mCourseModel, mCourseController and
 * mBaseCourseSceneController form the shared session state; exitAndClean and puttingPatternAbort
 * clear all three together. The class also plays a shuffled background-music rotation and reacts
 * to EventBus events for missed TC motions, the music toggle and home, screen and unlock keys.
 */
package com.rennorel.android.biz.course.discipline;

import android.content.Context;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.course.controller.ITimeline;
import com.rennorel.android.biz.course.controller.scene.BaseCourseSceneController;
import com.rennorel.android.biz.course.discipline.controller.CourseController;
import com.rennorel.android.biz.course.model.AudioModel;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.components.exercise.ExerciseDataLogger;
import com.rennorel.android.components.exercise.ExerciseDataModel;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.MediaProgressListener;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.ScreenUtils;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.download.CloudDownLoadListener;
import com.rennorel.android.download.CloudDownLoadManager;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CourseService implements ICourseService, ITimeline {

    /**
     * Scene controller for the running session; it is null between sessions, and exitAndClean and
     * puttingPatternAbort return early while it is null.
     */
    public BaseCourseSceneController mBaseCourseSceneController;
    /**
     * Set by startCourseWithModel before the download starts, so currentCourse already reports the
     * course during loading while mCourseController is still null.
     */
    public  CourseModel mCourseModel;
    /**
     * Created only in the download-finished callback or in recoverCourseWithModel; a null value is
     * what most methods here treat as "no course in training".
     */
    private CourseController mCourseController;
    public static final String TAG = "CourseService";
    private CloudDownLoadManager mCloudDownLoadManager;
    /**
     * Created once per session in puttingPatternAdjustingCompleted and nulled in exitCourse; that
     * null check is what lets the next course start its music again.
     */
    private MediaPlayerHelper bgmPlayer;
    /**
     * Flipped by the BgmSwitch event and mirrored to the "bgmWhetherPlay" preference.
     */
    public boolean bgmSwitch = true;
    /**
     * Track currently playing in the rotation; it is kept out of the list so the next shuffle
     * cannot pick it twice in a row.
     */
    public AudioModel bgmRandom;

    private CourseService() {
        EventBusManager.register(this);
    }

    @Override
    public void onTimelineProcess(long currentDuration, long totalDuration) {
        if (mCourseController == null)
            return;
        mCourseController.onTimelineProcess(currentDuration, totalDuration);
    }

    @Override
    public void onTimelineComplete() {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation ensures it is built only once.
     */
    private static class SingletonHolder {
        private static final CourseService INSTANCE = new CourseService();
    }

    public static final CourseService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void pauseMotion(BaseActivity activity, MoreDialog.MoreListener moreListener) {
        if (mBaseCourseSceneController == null || mCourseController == null) {
            LogHelper.i(TAG, "there`s no course in training right now");
            return;
        }
        // The pause event is broadcast before the more scene opens, and only afterwards is the
        // motion controller told it has paused.
        EventBusManager.post(new EventBusEvents.MotionPauseEvent());
        mBaseCourseSceneController.enterMoreScene(activity, moreListener);
        mCourseController.currentMotionController.motionDidPaused();
    }

    @Override
    public void resumeMotion() {
        // Mirrors pauseMotion: it broadcasts the resume event, then lets the current motion
        // controller continue.
        EventBusManager.post(new EventBusEvents.MotionResumeEvent());
        mCourseController.currentMotionController.motionDidResumed();
    }

    @Override
    public void enterNextMotion() {
        // Logged before the guard; getCurrentMotionName returns placeholder text rather than null
        // when there is no motion.
        LogHelper.i(TAG, getCurrentMotionName() + " enterNextMotion");
        if (mCourseController == null) {
            LogHelper.i(TAG, "there`s no course in training right now");
            return;
        }
        //保存当前动作的kcal
        mCourseController.dataLogger.saveCurrentMotionKcal();
        // Kcal is saved first so the value is recorded against the motion being left, not the next
        // one.
        mCourseController.courseShouldEnterNextMotion();
    }

    public String getCurrentMotionName() {
        if (currentMotion() == null)
            return "getCurrentMotionName Error";

        return currentMotion().motionName;
    }

    @Override
    public void exitCourse(boolean isFinished) {
        if (mCourseController == null) {
            LogHelper.i(TAG, "there`s no course in training right now");
            //还是要退出显示remain的界面
        }
        // exitAndClean returns at once when no session exists, but the music below is stopped in
        // either case.
        exitAndClean(isFinished);

        //退出动作后背景音乐不再轮播
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer = null;
        }

    }

    @Override
    public MotionModel currentMotion() {
        // Returns null both when no course is running and when the course has no current motion
        // controller.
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

    public boolean isTC() {
        if (mCourseModel == null) {
            return false;
        }
        // isTC is true only when courseStyle is 3; exitAndClean uses the same test to decide how
        // to unload.
        return mCourseModel.courseStyle == 3;
    }

    public boolean isWuKong() {
        if (mCourseModel == null) {
            return false;
        }
        return mCourseModel.isWuKong();
    }

    public boolean isCurrentMotionPortrait() {
        // An orientation value of 1 is treated as portrait; because getScreenOrientation returns 1
        // when there is no motion, having no motion also reads as portrait.
        return getScreenOrientation() == 1;
    }

    //外部包裹代码中需要的纵向 横向标识
    public int getScreenOrientation() {
        MotionModel motionModel = currentMotion();
        if (motionModel == null)
            return 1;

        return motionModel.getScreenOrientation();
    }

    @Override
    public void puttingPatternAdjustingCompleted() {
        if (mCourseController == null)
            return;
        if (mCourseController.currentMotionController == null)
            return;
        mCourseController.currentMotionController.motionPuttingPatternDidAdjustingCompleted();
        //启动时播放bgm
        if (mCourseModel != null && mCourseModel.audioList != null && mCourseModel.audioList.size() > 0 &&
                bgmPlayer == null) {
            bgmPlayer = new MediaPlayerHelper();
            bgmSwitch = true;//一进来就播放bgm
            bgmPlayer.startByFile(BizApplication.getInstance(), mCourseModel.audioList.get(0).ossFileId, new MediaProgressListener() {
                @Override
                public void onProgress(long currentPosition, long total) {

                }

                @Override
                public void onCompletion() {
                    startBGM(BizApplication.getInstance(), mCourseModel.audioList);
                }


            });
            // Both channels are set to 0.35, and true is stored so that a later userPresent event
            // resumes playback.
            bgmPlayer.seVolumeSize(0.35f, 0.35f);
            SPManager.getInstance().putBoolean(BizApplication.getInstance(), "bgmWhetherPlay", true);
        }
    }

    private void startBGM(final Context context, final List<AudioModel> audioList) {
        // The shuffle and the removals below change the course model's own audioList, not a copy.
        Collections.shuffle(audioList);
        //只有一首bgm时列表已被取空，继续播放上一首
        AudioModel audio = audioList.isEmpty() ? bgmRandom : audioList.get(0);
        //上一首放回列表，当前播放的暂时移出，避免连续重复
        if (bgmRandom != null)
            audioList.add(bgmRandom);
        bgmPlayer.startByFile(context, audio.ossFileId, new MediaProgressListener() {

            @Override
            public void onCompletion() {
                startBGM(context, audioList);
            }

            @Override
            public void onProgress(long currentPosition, long total) {

            }
        });
        // The chosen track leaves the list only after it has started. Example with [A,B,C]: the
        // shuffle gives [B,A,C], B plays, bgmRandom becomes B and the list becomes [A,C]. Next
        // time the shuffle gives [C,A], B is appended, C plays and the list ends as [A,B]. With a
        // single track the list empties and the same track keeps replaying.
        bgmRandom = audioList.get(0);
        audioList.remove(0);
    }

    @Override
    public void animationPlayingCompleted() {
        if (mCourseController == null)
            return;
        if (mCourseController.currentMotionController == null)
            return;
        mCourseController.currentMotionController.motionAnimationDidPlayingCompleted();
    }

    @Override
    public void userPositionIsLocated() {
        // The motion name is logged even when no course is running; it then shows the placeholder
        // text.
        LogHelper.i(TAG, CourseService.getInstance().getCurrentMotionName() + " userPositionIsLocated");
        if (mCourseController == null)
            return;
        if (mCourseController.currentMotionController == null)
            return;
        mCourseController.currentMotionController.motionUserPositionIsLocated();
    }

    public boolean isLastMotion() {
        // True only when the current motion sits at the last index. Example: with 4 motions and
        // the current one found at index 3, this is true. An illegal course or list gives false.
        CourseModel courseModel = CourseService.getInstance().currentCourse();
        if (ObjectHelper.isIllegal(courseModel))
            return false;
        List<MotionModel> motionList = courseModel.motionList;
        if (ObjectHelper.isIllegal(motionList))
            return false;
        return motionList
                .indexOf(CourseService.getInstance().currentMotion()) == motionList.size() - 1;
    }

    @Override
    public void didUpdateImage(ProxyFrame proxyFrame, int poseStatus) {
        if (mCourseController == null)
            return;
        if (mCourseController.currentMotionController == null)
            return;
        mCourseController.currentMotionController.motionShouldUpdateImage(proxyFrame, poseStatus);
    }

    @Override
    public void startCourseWithMotion(MotionModel motion) {
        // Wraps one motion in a single-motion course tagged as a motion challenge, so
        // startCourseWithModel keeps that source type instead of resetting it to normal.
        CourseModel courseModel = new CourseModel();
        courseModel.screen = motion.screen;
        courseModel.sourceType = CourseSourceType.CourseSourceTypeMotionChallenge;
        ArrayList<MotionModel> motionList = new ArrayList<>();
        motionList.add(motion);
        courseModel.motionList = motionList;
        courseModel.owned = motion.owned;
        startCourseWithModel(courseModel);
    }

    @Override
    public void startCourseWithModel(CourseModel model) {
        if (model == null) {
            LogHelper.i(TAG, "startCourseWithModel model is null");
            return;
        }

        //防止连续点击重复开启课程
        if (DisplayUtils.isFastDoubleClick())
            return;

        // Every source type other than motion challenge is reset to normal.
        if (model.sourceType != CourseSourceType.CourseSourceTypeMotionChallenge) {
            model.sourceType = CourseSourceType.CourseSourceTypeNormal;
        }
        // The model is stored before the download begins, because startDownloadManager reads
        // resourceUrlList from this field.
        this.mCourseModel = model;
        startDownloadManager(model);
        //启动时复位下kcal计算
        KcalCalculateManager.getInstance().reset();
    }

    @Override
    public void recoverCourseWithModel(Context context, CourseModel model) {

        // Recovery goes ahead only when ExerciseDataLogger reports saved data. It builds the
        // controllers immediately without downloading, and passes true to courseDidLoad where the
        // download path passes false.
        if (!(new ExerciseDataLogger().hasRecoverData()))
            return;
        if (model == null) {
            LogHelper.i(TAG, "startCourseWithModel model is null");
            return;
        }
        if(context == null){
            LogHelper.i(TAG, "context is null");
            return;
        }

        if (model.sourceType != CourseSourceType.CourseSourceTypeMotionChallenge) {
            model.sourceType = CourseSourceType.CourseSourceTypeNormal;
        }
        this.mCourseModel = model;
        mBaseCourseSceneController = new BaseCourseSceneController();
        mCourseController = new CourseController();
        mCourseController.courseDidLoad(mCourseModel, true);
    }

    @Override
    public void markMotionStatus(boolean status) {
        // The finished flag is written to the current motion model; the call does nothing when
        // there is no current motion.
        MotionModel motionModel = currentMotion();
        if (motionModel != null) {
            motionModel.isFinished = status;
        }
    }

    private void startDownloadManager(final CourseModel courseModel) {
        // mCourseModel was assigned from the same model just before this call, so the field and
        // the parameter refer to one course.
        mCloudDownLoadManager = new CloudDownLoadManager(mCourseModel.resourceUrlList);
        mCloudDownLoadManager.setListener(new CloudDownLoadListener() {
            @Override
            public void onDownLoadBegin() {
                //下载开始时调用
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusEvents.LoadingEvent loadingEvent = new EventBusEvents.LoadingEvent();
                        loadingEvent.isLoading = true;
                        EventBusManager.post(loadingEvent);
                    }
                });
            }

            @Override
            public void onDownLoadProgress(int percent) {
                //进度改变时调用
            }


            @Override
            public void onDownLoadFinish(boolean isToast) {
                //下载完成时调用
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusEvents.LoadingEvent loadingEvent = new EventBusEvents.LoadingEvent();
                        loadingEvent.isLoading = false;
                        EventBusManager.post(loadingEvent);
                        // The controllers exist only after a successful download. On failure the
                        // loading indicator is hidden, but mCourseModel stays set and no
                        // controller is created.
                        mBaseCourseSceneController = new BaseCourseSceneController();
                        mCourseController = new CourseController();
                        mCourseController.courseDidLoad(courseModel, false);
                    }
                });
            }

            @Override
            public void onDownLoadFailure(Throwable e) {
                //下载失败时调用
                LogHelper.i(TAG, "onDownLoadFailure " + e);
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

    public void exitAndClean(boolean isFinished) {
        LogHelper.i(TAG, "exitAndClean isFinished == " + isFinished);
        if (mCourseController == null ||
                mBaseCourseSceneController == null)
            return;
        // The data model is captured first because mCourseController is nulled before the scene
        // controller receives the data.
        ExerciseDataModel exerciseDataModel = mCourseController.dataLogger.model;
        CourseModel courseModel = CourseService.getInstance().currentCourse();
        //tc课程按isFinished处理，其它课程全部补动作
        if (courseModel != null && courseModel.courseStyle ==
                3) {
            // A TC course unloads with the caller's isFinished; every other style passes true.
            mCourseController.courseWillUnload(isFinished);
        } else {
            mCourseController.courseWillUnload(true);
        }
        mCourseController = null;
        // The scene controller gets the captured data, the course and the original isFinished, and
        // only then are the scene controller and the model cleared.
        mBaseCourseSceneController.containerWillUnloadWithExerciseData(exerciseDataModel, courseModel, isFinished);
        mBaseCourseSceneController = null;
        mCourseModel = null;
    }

    public void puttingPatternAbort(boolean isAbort) {
        if (mCourseController == null ||
                mBaseCourseSceneController == null)
            return;
        ExerciseDataModel exerciseDataModel = mCourseController.dataLogger.model;
        CourseModel courseModel = CourseService.getInstance().currentCourse();
        // Aborting unloads with false and skips the container call. Not aborting unloads with true
        // and reports the data with isFinished false.
        mCourseController.courseWillUnload(!isAbort);
        mCourseController = null;
        if (!isAbort) {//如果放弃训练则不做数据统计以及页面跳转
            mBaseCourseSceneController.containerWillUnloadWithExerciseData(exerciseDataModel, courseModel, false);
        }
        mBaseCourseSceneController = null;
        mCourseModel = null;
    }

    public void releaseDownLoad() {
        if (mCloudDownLoadManager != null) {
            // Releases the downloader and drops the reference, so a second call does nothing.
            mCloudDownLoadManager.release();
            mCloudDownLoadManager = null;
        }
    }

    /*只计入showInCourse的动作时，当前动作的位置*/
    public int getCurrentMotionIndexWithoutNotShowInCourse() {
        CourseModel currentCourseModel = CourseService.getInstance().currentCourse();
        if (ObjectHelper.isIllegal(currentCourseModel))
            return 0;
        List<MotionModel> motionList = currentCourseModel.motionList;
        if (ObjectHelper.isIllegal(motionList))
            return 0;
        List<MotionModel> realList = new ArrayList<>();
        for (MotionModel item : motionList) {
            if (item != null && item.showInCourse)
                realList.add(item);
        }
        int index = realList.indexOf(CourseService.getInstance().
                currentMotion());
        LogHelper.i(TAG, "getCurrentMotionIndex " + index);
        return index;
    }

    public int getCurrentMotionIndex() {
        CourseModel currentCourseModel = CourseService.getInstance().currentCourse();
        if (ObjectHelper.isIllegal(currentCourseModel))
            return 0;
        List<MotionModel> motionList = currentCourseModel.motionList;
        if (ObjectHelper.isIllegal(motionList))
            return 0;
        // The index is taken in the unfiltered list. It is 0 for an illegal course or list and -1
        // when the current motion is not found.
        int index = motionList.indexOf(CourseService.getInstance().currentMotion());
        LogHelper.i(TAG, "getOriginMotionIndex " + index);
        return index;
    }

    /**
     * The first motion is always kept, even if it is marked skipMotionScene. Example: for [A skip,
     * B skip, C] with C playing, the filtered list is [A,C] and the result is 1. Illegal inputs
     * return -1.
     */
    public int getTCCurrentRealMotionIndex(MotionModel currentPlayMotionModel) {
        CourseModel currentCourseModel = CourseService.getInstance().currentCourse();
        if (ObjectHelper.isIllegal(currentCourseModel))
            return -1;
        if (ObjectHelper.isIllegal(currentCourseModel.motionList))
            return -1;

        if (ObjectHelper.isIllegal(currentPlayMotionModel)) {
            return -1;
        }

        List<MotionModel> realList = new ArrayList<>();
        for (int index = 0; index < currentCourseModel.motionList.size(); index++) {
            if (index == 0 || !currentCourseModel.motionList.get(index).skipMotionScene) {
                realList.add(currentCourseModel.motionList.get(index));
            }
        }
        return realList.indexOf(currentPlayMotionModel);
    }


    public int getLandscapeBlank() {
        // Half the spare width once a 16:9 frame is fitted to the screen height. Example: on a
        // 2400x1080 screen, 1080*16/9 = 1920 and (2400-1920)/2 = 240. Integer division truncates,
        // and the result goes negative on screens narrower than 16:9.
        return (ScreenUtils.getScreenWidth(BizApplication.getInstance()) - ScreenUtils.getScreenHeight(BizApplication.getInstance()) * 16 / 9) / 2;
    }

    public int getLandscapeWidth() {
        return  (ScreenUtils.getScreenHeight(BizApplication.getInstance()) * 16 / 9);
    }

    public int getPortraitBlank() {
        int source = ScreenUtils.getScreenWidth(BizApplication.getInstance());
        // Portrait counterpart: a 1080-wide screen gives a 1920-tall frame, so on a 1080x2400
        // screen the blank is (2400-1920)/2 = 240.
        return (ScreenUtils.getScreenHeight(BizApplication.getInstance()) - source * 16 / 9) / 2;
    }

    public int getPortraitHeight() {
        int source = ScreenUtils.getScreenWidth(BizApplication.getInstance());
        return  (source * 16 / 9);
    }

    public boolean isCurrentCourseTeacherFemale() {
        // Returns true for teacherGender 2, and also when there is no course or no teacher.
        if(mCourseModel == null)
            return true;
        if(mCourseModel.teacher == null)
            return true;
        return mCourseModel.teacher.teacherGender == 2;
    }

    public int getCurrentMotionHeadOrientation() {
        MotionModel motionModel = currentMotion();
        // Defaults to 0 when there is no current motion.
        if (motionModel == null)
            return 0;
        return motionModel.getHeadOrientation();
    }

    @Subscribe
    public void onEvent(EventBusEvents.TCMotionEvent event) {
        // Only events with missExceedsMaximum set are handled. A TC course advances after a 2000
        // ms delay on the UI handler, and any other course advances immediately.
        if (event.missExceedsMaximum) {
            if (CourseService.getInstance().isTC()) {
                UIHandler.postDelayed(2000L, new Runnable() {
                    @Override
                    public void run() {
                        CourseService.getInstance().enterNextMotion();
                    }
                });
            } else {
                CourseService.getInstance().enterNextMotion();
            }
        }
    }

    @Subscribe
    public void onEvent(final EventBusEvents.BgmSwitch event) {
        // The toggle is ignored while no player exists. Otherwise it flips bgmSwitch, pauses or
        // resumes to match and persists the new value.
        if (bgmPlayer != null) {
            bgmSwitch = !bgmSwitch;
            if (bgmSwitch) {
                bgmPlayer.resume();
            } else {
                bgmPlayer.pause();
            }
            SPManager.getInstance().putBoolean(BizApplication.getInstance(), "bgmWhetherPlay", bgmSwitch);
        }

    }

    @Subscribe
    public void onEvent(final MainActivity.KeyCodeEvent event) {
        if (bgmPlayer != null) {
            // Home and screen events always pause playback. userPresent resumes only if the stored
            // flag is true (default true), so music the user switched off stays paused after
            // unlocking.
            if ("home".equals(event.type) || "screen".equals(event.type)) {
                LogHelper.i(TAG, "KeyCodeEvent " + event.type);
                bgmPlayer.pause();
            } else if ("userPresent".equals(event.type)) {
                if (SPManager.getInstance().getBoolean(BizApplication.getInstance(), "bgmWhetherPlay", true)) {
                    bgmPlayer.resume();
                }
            }
        }
    }

    public void startWuKong() {
        // Fetches a course and starts it. A failure is ignored, and a null response.data is logged
        // and dropped by startCourseWithModel.
        BizRequest.getInstance().getNoviceCourse(BizCommonFieldMap.buildCommonFieldMap(), new RequestListener<BaseModel<CourseModel>>() {
            @Override
            public void onResponse(BaseModel<CourseModel> response) {
                CourseService.getInstance().startCourseWithModel(response.data);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }
}
