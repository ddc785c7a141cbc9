/*
 * Declares the five scene steps a course controller must provide: four navigation steps that take
 * a Context, and the more-menu step that needs a BaseActivity for its fragment manager.
 */
package com.rennorel.android.biz.course.controller.scene;

import android.content.Context;

import com.rennorel.android.biz.course.view.MoreDialog;
import com.rennorel.android.core.BaseActivity;

public interface ICourseSceneController {
    void enterMotionAnimationScene(Context context);

    void enterPuttingPatternScene(Context context);

    void enterLocatingUserPositionScene(Context context);

    void enterCourseMotionMainScene(Context context);

    void enterMoreScene(BaseActivity activity, MoreDialog.MoreListener moreListener);
}
