/*
 * Declares the scenes a course session can switch to; all take a Context except the more scene,
 * which needs an activity and listener.
 */
package com.rennorel.android.biz.course.accompany.service;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.rennorel.android.biz.course.view.MoreDialog;

public interface IYSBSCourseServiceContainer {

    void enterCourseMainScene(Context context);

    void enterCastScreenScene(Context context);

    void enterMoreScene(FragmentActivity activity, MoreDialog.MoreListener listener);

    void enterPuttingPatternScene(Context context);
}
