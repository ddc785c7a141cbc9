/*
 * Demo screen for physical test courses: it never takes the WuKong path and prefixes the title
 * with the test item number.
 */
package com.rennorel.android.biz.course.page.display;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;

/**
 * 体测动作演示页：标题显示第几项测试
 */
public class YSTCDisplayActivity extends DisplayActivity {

    @Override
    protected boolean isWuKong() {
        return false;
    }

    @Override
    protected String getDisplayTitle(MotionModel motionModel) {
        int index = CourseService.getInstance().getTCCurrentRealMotionIndex(motionModel);
        // An index of zero or below gives the plain name; index 3 gives the item-3 label before
        // the name.
        if (index <= 0) {
            return motionModel.motionName;
        }
        return "第" + index + "项 " + motionModel.motionName;
    }
}
