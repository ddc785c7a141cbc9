/*
 * Adapts MoreDialog for accompany courses. After the base view setup it calls setHideNext(true).
 * Its three tracking hooks send a GrowingIO event only when YSBSCourseService reports just-dance
 * mode.
 */
package com.rennorel.android.biz.course.view;

import android.view.View;

import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.thirdparty.growingio.GIOManager;

public class AccompanyMoreDialog extends MoreDialog {

    @Override
    public void initView(View view) {
        super.initView(view);

        setHideNext(true);
    }

    @Override
    public void trackGIOSW() {
        // Other course types record nothing for show, continue or close.
        if (YSBSCourseService.getInstance().isJustDance())
            GIOManager.track("client_justdance_more_sw");
    }

    @Override
    public void trackGIOContinue() {
        if (YSBSCourseService.getInstance().isJustDance())
            GIOManager.track("client_justdance_more_continuebtn_ck");
    }

    @Override
    public void trackGIOExit() {
        if (YSBSCourseService.getInstance().isJustDance())
            GIOManager.track("client_justdance_more_closebtn_ck");
    }

    @Override
    protected int getOrientation() {
        return 0;
    }

}
