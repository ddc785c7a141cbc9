/*
 * Adapts the course "more" dialog to the rookie tutorial: it hides the next option, reports its
 * own tracking event names, and routes exit through a confirmation alert instead of leaving at
 * once. In the alert, the positive callback closes this dialog and resumes motion. The negative
 * callback releases the hosting activity, clears the motion status and exits the course.
 */
package com.rennorel.android.biz.course.view;

import android.view.View;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.core.AlertManager;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.thirdparty.growingio.GIOManager;

public class WuKongMoreDialog extends DisciplineMoreDialog {

    @Override
    public void initView(View view) {
        // The base setup runs first so its views exist before the next option is hidden.
        super.initView(view);
        setHideNext(true);
    }

    @Override
    public void trackGIOSW() {
        GIOManager.track("client_rookie_more_sw");
    }

    @Override
    public void doOnExit() {
        showDoubleCheckWhenExit();
    }

    private void showDoubleCheckWhenExit() {
        // Returns when the dialog is detached, because the alert needs the activity's fragment
        // manager.
        if (getActivity() == null) {
            return;
        }

        String content = "确认退出新手教程吗？";
        AlertManager.show(getActivity().getSupportFragmentManager(), content,
                "确认退出",
                "继续",
                new AlertManager.AlertListener() {
                    @Override
                    public void onPositive() {
                        dismissAllowingStateLoss();
                        CourseService.getInstance().resumeMotion();
                    }

                    // The cast assumes the host is a BaseActivity. Motion status is set to false
                    // before exitCourse(false) is called.
                    @Override
                    public void onNegative() {
                        ((BaseActivity) getActivity()).release();
                        CourseService.getInstance().markMotionStatus(false);
                        CourseService.getInstance().exitCourse(false);
                    }
                });
    }

    @Override
    public void trackGIOExit() {
        GIOManager.track("client_rookie_more__closebtn_ck");
    }

    @Override
    public void trackGIOContinue() {
        GIOManager.track("client_rookie_more__continuebtn_ck");
    }

}
