/*
 * Placement step before an accompany course. The done button asks the course service to enter the
 * main course scene and then closes this screen. Back asks the service to exit the course with
 * code 1 before closing.
 */
package com.rennorel.android.biz.course.accompany.page;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.core.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 伴随课摆放手机：摆好后进入课程主场景，返回则退出课程
 */
public class YSBSPutPatternActivity extends BaseActivity {

    @Override
    public int getRootLayout() {
        return R.layout.activity_ysbs_put_pattern;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.tv_put_pattern_done).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The scene is requested before finish(), while this activity is still a live
                // context.
                YSBSCourseService.getInstance().enterCourseMainScene(YSBSPutPatternActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        YSBSCourseService.getInstance().exitCourse(1);
        super.onBackPressed();
    }
}
