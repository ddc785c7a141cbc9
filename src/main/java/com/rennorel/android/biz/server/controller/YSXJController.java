/*
 * Caches a quick-start course as a singleton and guards clicks on dance cards.
 * onDanceCardClickIntercept silently rejects a fast double click, rejects with a toast while the
 * room is locked, and returns true only when neither applies.
 */
package com.rennorel.android.biz.server.controller;

import android.content.Context;

import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ToastManager;

/**
 * 电视舞蹈卡片：快速开始课程缓存、开始前的拦截
 */
public class YSXJController {

    private static volatile YSXJController mInstance;

    /**
     * A plain field with no lock; it holds whatever course was set last and is null until then.
     */
    private CourseModel fastStartCourseModel;

    public static YSXJController getInstance() {
        if (mInstance == null) {
            synchronized (YSXJController.class) {
                if (mInstance == null) {
                    mInstance = new YSXJController();
                }
            }
        }
        return mInstance;
    }

    public void setFastStartCourseModel(CourseModel courseModel) {
        this.fastStartCourseModel = courseModel;
    }

    public CourseModel getFastStartCourseModel() {
        return fastStartCourseModel;
    }

    /**
     * 点击舞蹈卡片前的拦截
     *
     * @return true 可以开始，false 被拦截
     */
    public boolean onDanceCardClickIntercept(Context context) {
        // The double-click check runs first, so a quick second press gives no toast even during a
        // battle.
        if (DisplayUtils.isFastDoubleClick()) {
            return false;
        }
        if (StatusController.getInstance().isRoomLocked()) {
            ToastManager.show(context, "舞蹈进行中，请稍后再试");
            return false;
        }
        return true;
    }
}
