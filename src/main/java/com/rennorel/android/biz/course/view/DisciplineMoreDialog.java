/*
 * Adapts the base MoreDialog for main courses: its orientation follows the current motion, and
 * each dialog event sends its own analytics key through GIOManager.
 */
package com.rennorel.android.biz.course.view;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.thirdparty.growingio.GIOManager;

/**
 * 主线课程训练中的"更多"弹窗：下一个动作 / 继续训练 / 退出，横竖屏跟随当前动作
 */
public class DisciplineMoreDialog extends MoreDialog {

    /**
     * Recomputed on every call, so it follows whichever motion is current when the dialog asks.
     */
    @Override
    protected int getOrientation() {
        // 0 横屏，1 竖屏
        return CourseService.getInstance().isCurrentMotionPortrait() ? 1 : 0;
    }

    @Override
    public void trackGIOSW() {
        GIOManager.track("client_maincourse_more_sw");
    }

    @Override
    public void trackGIONext() {
        GIOManager.track("client_maincourse_more_nextbtn_ck");
    }

    @Override
    public void trackGIOContinue() {
        GIOManager.track("client_maincourse_more_continuebtn_ck");
    }

    @Override
    public void trackGIOExit() {
        GIOManager.track("client_maincourse_more_closebtn_ck");
    }
}
