/*
 * Plays the current motion's demo: a local video when its file exists, otherwise the motion image
 * for five seconds, with a skip button. Each playback gets a sequence number, and
 * animationCompleted acts only for the live one. This way the video end, an error, the image timer
 * and a skip together end a demo exactly once. On completion it notifies CourseService and, except
 * in WuKong courses, finishes. In WuKong courses the screen lives for the whole course:
 * GoToMotionPageEvent binds the camera once and adds the motion fragment,
 * EnterMotionAnimationSceneEvent removes it and replays the demo, and WuKongCompleteEvent releases
 * everything.
 */
package com.rennorel.android.biz.course.page.display;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.otaliastudios.cameraview.CameraView;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.page.CourseCameraHelper;
import com.rennorel.android.biz.course.page.motion.YSWKMotionFragment;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.PageManager;
import com.rennorel.android.core.UIHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * 动作演示页：播放当前动作的示范视频（没有可播放的视频时展示动作图片），播完或跳过后
 * CourseService.animationPlayingCompleted() 进入定位。
 * 悟空课（新手教程）整个课程共用这一页：相机预览、动作页（YSWKMotionFragment）都在这里，
 * 后续动作的演示由 EnterMotionAnimationSceneEvent 触发，课程结束（WuKongCompleteEvent）时关闭
 */
public class DisplayActivity extends BaseActivity {

    private static final String TAG = "DisplayActivity";

    // 没有示范视频时图片展示的时长
    private static final long IMAGE_DISPLAY_DURATION_MS = 5000L;

    private View vDisplayContainer;
    private VideoView vvDisplay;
    private ImageView ivDisplay;
    private TextView tvName;
    private TextView tvDescription;
    private CameraView cameraView;
    /**
     * WuKong motion fragment currently attached, or null when none is shown.
     */
    private Fragment motionFragment;
    /**
     * Set on the first GoToMotionPageEvent so the camera is bound once, since every bind adds
     * another frame processor.
     */
    private boolean cameraBound = false;

    // 每次演示只结束一次
    private int playingSeq = 0;
    /**
     * True from playAnimation until the matching completion or release; together with playingSeq
     * it makes late callbacks from an ended or replaced demo do nothing.
     */
    private boolean playing = false;

    @Override
    public int getRootLayout() {
        return R.layout.activity_display;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(CourseService.getInstance().isCurrentMotionPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        EventBusManager.register(this);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        vDisplayContainer = findViewById(R.id.rl_display);
        vvDisplay = findViewById(R.id.vv_display);
        ivDisplay = findViewById(R.id.iv_display);
        tvName = findViewById(R.id.tv_display_name);
        tvDescription = findViewById(R.id.tv_display_description);
        cameraView = findViewById(R.id.camera_view);
        TextView tvSkip = findViewById(R.id.tv_display_skip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Skip passes the live sequence, so it ends whichever demo is playing; when none
                // is, playing is false and nothing happens.
                animationCompleted(playingSeq);
            }
        });
        if (!isWuKong()) {
            // 非悟空课的相机在定位/动作页
            cameraView.setVisibility(View.GONE);
        }
        playAnimation();
    }

    /**
     * The test subclass overrides this to false, so its demo screen finishes after every demo like
     * ordinary courses.
     */
    protected boolean isWuKong() {
        return CourseService.getInstance().isWuKong();
    }

    /**
     * 动作名称上方的标题，体测演示页显示第几项
     */
    protected String getDisplayTitle(MotionModel motionModel) {
        return motionModel.motionName;
    }

    protected void playAnimation() {
        // Pre-increment gives this playback a fresh number, e.g. 1 for the first demo and 2 after
        // a replay; callbacks holding 1 are ignored once playingSeq is 2.
        final int seq = ++playingSeq;
        playing = true;
        MotionModel motionModel = CourseService.getInstance().currentMotion();
        vDisplayContainer.setVisibility(View.VISIBLE);
        // With no current motion the demo completes at once under this sequence, so the course
        // still moves on.
        if (motionModel == null) {
            LogHelper.i(TAG, "playAnimation currentMotion == null");
            animationCompleted(seq);
            return;
        }
        tvName.setText(getDisplayTitle(motionModel));
        tvDescription.setText(motionModel.description);

        String videoPath = CommonFactory.getPathFromVideoModel(motionModel.video);
        // Falls back to the image when the path is empty or the file is missing, so playback never
        // starts on a video that is not on disk.
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            ivDisplay.setVisibility(View.GONE);
            vvDisplay.setVisibility(View.VISIBLE);
            // Listeners capture seq, so a completion belonging to an earlier demo on the same
            // VideoView is ignored.
            vvDisplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationCompleted(seq);
                }
            });
            vvDisplay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogHelper.e(TAG, "demo video error what=" + what + " extra=" + extra);
                    animationCompleted(seq);
                    // Returning true marks the error handled, so VideoView does not also fire the
                    // completion listener; the demo ends here instead.
                    return true;
                }
            });
            vvDisplay.setVideoURI(Uri.fromFile(new File(videoPath)));
            vvDisplay.start();
        } else {
            LogHelper.i(TAG, "no demo video, show image");
            vvDisplay.setVisibility(View.GONE);
            ivDisplay.setVisibility(View.VISIBLE);
            ImageManager.load(this, CommonFactory.buildImageUrl(motionModel.image), ivDisplay);
            // This timer is not cancelled by skip or release; the playing, sequence and
            // isFinishing checks make a late run do nothing.
            UIHandler.postDelayed(IMAGE_DISPLAY_DURATION_MS, new Runnable() {
                @Override
                public void run() {
                    animationCompleted(seq);
                }
            });
        }
    }

    /**
     * Ends a demo only if it is still playing, seq is current and the activity is not finishing.
     * It then stops the video, hides the overlay and calls animationPlayingCompleted, finishing
     * the screen outside WuKong courses.
     */
    private void animationCompleted(int seq) {
        if (!playing || seq != playingSeq || isFinishing()) {
            return;
        }
        // Cleared before notifying CourseService, so any other completion path for this same demo
        // returns early.
        playing = false;
        LogHelper.i(TAG, "animationCompleted");
        vvDisplay.stopPlayback();
        vDisplayContainer.setVisibility(View.GONE);
        CourseService.getInstance().animationPlayingCompleted();
        if (!isWuKong()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.GoToMotionPageEvent event) {
        // Only WuKong courses host the motion page here; other courses show it in
        // PositionAndMotionActivity.
        if (!isWuKong() || isFinishing()) {
            return;
        }
        LogHelper.i(TAG, "GoToMotionPageEvent");
        if (!cameraBound) {
            cameraBound = true;
            CourseCameraHelper.bind(this, cameraView);
        }
        // Kept in motionFragment so removeMotionFragment and release can reach the fragment later.
        motionFragment = YSWKMotionFragment.newInstance();
        PageManager.replaceFragment(motionFragment, getSupportFragmentManager(), R.id.fl_display_motion_container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.EnterMotionAnimationSceneEvent event) {
        if (isFinishing()) {
            return;
        }
        LogHelper.i(TAG, "EnterMotionAnimationSceneEvent");
        // Removing the motion page first leaves only the demo overlay while the next demo plays;
        // the next GoToMotionPageEvent adds a fresh fragment.
        removeMotionFragment();
        playAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WuKongCompleteEvent event) {
        LogHelper.i(TAG, "WuKongCompleteEvent isFinished:" + event.isFinished);
        // Releases whatever the value of event.isFinished.
        release();
    }

    private void removeMotionFragment() {
        if (motionFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commitAllowingStateLoss();
            motionFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        CourseService.getInstance().pauseMotion(this, moreListener);
    }

    private final MoreDialog.MoreListener moreListener = new MoreDialog.MoreListener() {
        @Override
        public void onNext() {
            // The skipped motion is marked not completed. WuKong courses keep this activity,
            // because the next demo replays here through EnterMotionAnimationSceneEvent.
            CourseService.getInstance().markMotionStatus(false);
            if (!isWuKong()) {
                release();
            }
            CourseService.getInstance().enterNextMotion();
        }

        @Override
        public void onContinue() {
            CourseService.getInstance().resumeMotion();
        }

        @Override
        public void onExit() {
            // 体测、悟空课的弹窗会二次确认后自行退出
            if (CourseService.getInstance().isTC() || isWuKong()) {
                return;
            }
            release();
            CourseService.getInstance().markMotionStatus(false);
            CourseService.getInstance().exitCourse(false);
        }
    };

    @Override
    public void release() {
        // Clearing playing first means any pending video, timer or skip completion does nothing
        // once released.
        playing = false;
        if (vvDisplay != null) {
            vvDisplay.stopPlayback();
        }
        if (motionFragment instanceof BaseFragment) {
            ((BaseFragment) motionFragment).release();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBusManager.unregister(this);
        super.onDestroy();
    }
}
