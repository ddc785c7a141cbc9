/*
 * Hosts the position-check and motion pages over a live camera preview for the current course
 * motion. initView binds the camera and picks the first page from the intent action; any action
 * other than motion, including none, starts on the position page. When GoToMotionPageEvent
 * arrives, the motion page replaces it, except in WuKong courses, which close this screen instead.
 * Back opens the pause dialog, whose listener can skip, resume or exit. release tears down the
 * current fragment once and then finishes.
 */
package com.rennorel.android.biz.course.page;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.otaliastudios.cameraview.CameraView;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.page.motion.MotionFragment;
import com.rennorel.android.biz.course.page.motion.YSTCMotionFragment;
import com.rennorel.android.biz.course.page.motion.YSWKMotionFragment;
import com.rennorel.android.biz.course.page.position.PositionFragment;
import com.rennorel.android.biz.course.page.position.YSTCPositionFragment;
import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.PageManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定位 + 动作页：相机预览铺底，action "position" 先显示定位页，定位成功后（GoToMotionPageEvent）切换到动作页；
 * action "motion" 直接显示动作页。返回键弹出"更多"
 */
public class PositionAndMotionActivity extends BaseActivity {

    private static final String TAG = "PositionAndMotionActivity";

    public static final String ACTION_POSITION = "position";
    public static final String ACTION_MOTION = "motion";

    /**
     * Fragment currently in the container; release() calls its release when it is a BaseFragment.
     */
    private Fragment currentFragment;
    /**
     * Makes release idempotent, so skip, exit and any later caller tear the fragment down only
     * once.
     */
    private boolean released = false;

    @Override
    public int getRootLayout() {
        return R.layout.activity_position_and_motion;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set ahead of super.onCreate, before any view exists, with portrait or landscape
        // following the current motion.
        setRequestedOrientation(CourseService.getInstance().isCurrentMotionPortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so GoToMotionPageEvent reaches this
        // activity for its whole life.
        EventBusManager.register(this);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        CameraView cameraView = findViewById(R.id.camera_view);
        CourseCameraHelper.bind(this, cameraView);

        String action = getIntent().getAction();
        LogHelper.i(TAG, "action:" + action);
        if (ACTION_MOTION.equals(action)) {
            showMotionPage();
        } else {
            showPositionPage();
        }
    }

    /**
     * Physical test courses (isTC) get their own position fragment; every other course type uses
     * the generic one.
     */
    private void showPositionPage() {
        if (CourseService.getInstance().isTC()) {
            currentFragment = new YSTCPositionFragment();
        } else {
            currentFragment = new PositionFragment();
        }
        PageManager.replaceFragment(currentFragment, getSupportFragmentManager(), R.id.fl_position_motion_container);
    }

    /**
     * Checks run in order, so a course reporting isTC takes the TC fragment even if isWuKong is
     * also true.
     */
    private void showMotionPage() {
        if (CourseService.getInstance().isTC()) {
            currentFragment = YSTCMotionFragment.newInstance();
        } else if (CourseService.getInstance().isWuKong()) {
            currentFragment = YSWKMotionFragment.newInstance();
        } else {
            currentFragment = MotionFragment.newInstance();
        }
        PageManager.replaceFragment(currentFragment, getSupportFragmentManager(), R.id.fl_position_motion_container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.GoToMotionPageEvent event) {
        LogHelper.i(TAG, "GoToMotionPageEvent");
        // Events can still arrive once the activity is finishing, for example after release; they
        // are dropped instead of committing a fragment into a closing screen.
        if (isFinishing()) {
            return;
        }
        if (CourseService.getInstance().isWuKong()) {
            // 悟空课的动作页在演示页（DisplayActivity）里
            finish();
            return;
        }
        showMotionPage();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the page; it pauses the motion through CourseService and hands over
        // moreListener to act on the dialog choice.
        CourseService.getInstance().pauseMotion(this, moreListener);
    }

    private final MoreDialog.MoreListener moreListener = new MoreDialog.MoreListener() {
        @Override
        public void onNext() {
            // 跳过当前动作
            CourseService.getInstance().markMotionStatus(false);
            // The motion is marked not completed, and this screen's fragment is released before
            // the service moves on to the next motion.
            release();
            CourseService.getInstance().enterNextMotion();
        }

        @Override
        public void onContinue() {
            CourseService.getInstance().resumeMotion();
        }

        @Override
        public void onExit() {
            // 体测、悟空课的弹窗会二次确认后自行退出
            if (CourseService.getInstance().isTC() || CourseService.getInstance().isWuKong()) {
                return;
            }
            // For all other courses, exit releases this page, marks the motion not completed, then
            // leaves the course.
            release();
            CourseService.getInstance().markMotionStatus(false);
            CourseService.getInstance().exitCourse(false);
        }
    };

    /**
     * Releases the current fragment when it is a BaseFragment and finishes the activity, at most
     * once per instance.
     */
    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).release();
        }
        // finish is skipped when the activity is already finishing, so calling release from a
        // finishing path does not finish twice.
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
