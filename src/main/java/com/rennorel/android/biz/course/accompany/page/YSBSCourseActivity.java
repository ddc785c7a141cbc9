/*
 * Landscape, screen-on host for course playback. On a fresh start it asks the course service
 * whether single-player mode is on and attaches the matching fragment. Back tells the service to
 * exit the course before the activity closes.
 */
package com.rennorel.android.biz.course.accompany.page;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.server.view.GamoraMainProcessFragment;
import com.rennorel.android.core.BaseActivity;

/**
 * 舞蹈课播放页：单人模式承载 GamoraMainProcessFragment，多人模式承载 YSJDMainFragment
 */
public class YSBSCourseActivity extends BaseActivity {

    private static final String TAG = "YSBSCourseActivity";

    @Override
    public int getRootLayout() {
        return R.layout.activity_ysbs_course;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Landscape is requested before the base onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment that was already attached,
        // so adding another here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (YSBSCourseService.getInstance().isSinglePlayerMode()) {
            fragment = new GamoraMainProcessFragment();
        } else {
            fragment = new YSJDMainFragment();
        }
        // commitNow attaches the fragment synchronously, so it exists by the time initView
        // returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_ysbs_course_container, fragment)
                .commitNow();
    }

    @Override
    public void onBackPressed() {
        // 遥控器返回：中途退出舞蹈
        YSBSCourseService.getInstance().exitCourse(3);
        super.onBackPressed();
    }
}
