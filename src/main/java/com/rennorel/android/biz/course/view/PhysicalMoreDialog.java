/*
 * Specializes the discipline "more" dialog for the physical test. It hides the skip control and
 * replaces a direct exit with a confirmation alert. It reports its own analytics event names
 * through GIOManager. The alert's two callbacks either dismiss the dialog and resume motion
 * through CourseService, or release the host activity and end the course.
 */
package com.rennorel.android.biz.course.view;

import android.view.View;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.core.AlertManager;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.thirdparty.growingio.GIOManager;

public class PhysicalMoreDialog extends DisciplineMoreDialog {
    @Override
    public void initView(View view) {
        super.initView(view);
        // 隐藏跳过视图
        setHideNext(true);
    }

    @Override
    public void doOnExit() {
        showDoubleCheckWhenExit();
    }

    private void showDoubleCheckWhenExit() {
        AlertManager.show(getChildFragmentManager(), "确定现在退出此项测试吗？", "结束并退出", "继续测试", new AlertManager.AlertListener() {
            @Override
            public void onPositive() {
                dismissAllowingStateLoss();
                CourseService.getInstance().resumeMotion();
            }

            @Override
            public void onNegative() {
                ((BaseActivity)getActivity()).release();
                // The activity is released before the motion status is cleared and the course is
                // exited. The cast requires the host to be a BaseActivity.
                CourseService.getInstance().markMotionStatus(false);
                CourseService.getInstance().exitCourse(false);
            }
        });
    }

    @Override
    public void trackGIOSW() {
        GIOManager.track("client_physicaltest_more_sw");
    }

    @Override
    public void trackGIOExit() {
        GIOManager.track("client_physicaltest_closebtn_ck");
    }

    @Override
    public void trackGIOContinue() {
        GIOManager.track("client_physicaltest_continuebtn_ck");
    }
}
