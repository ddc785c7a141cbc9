/*
 * Changes two scene steps of the base controller for this course type and inherits the rest. The
 * animation scene opens DisplayActivity only for early motions and otherwise posts an event. The
 * main motion scene always posts GoToMotionPageEvent, so the skipPositionLockScene check and the
 * TC display choice of the base class are not applied here.
 */
package com.rennorel.android.biz.course.controller.scene;

import android.content.Context;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.page.display.DisplayActivity;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.PageManager;

public class YSWKCourseSceneController extends BaseCourseSceneController {

    private static final String TAG = YSWKCourseSceneController.class.getSimpleName();

    @Override
    public void enterMotionAnimationScene(Context context) {

        LogHelper.i(TAG, "enterMotionAnimationScene");

        int motionIndex = CourseService.getInstance().getCurrentMotionIndex();
        LogHelper.i(TAG, "enterMotionAnimationScene motionIndex "+motionIndex);
        // Example: index 0 or 1 starts DisplayActivity; index 2 or higher posts
        // EnterMotionAnimationSceneEvent, leaving navigation to its subscriber.
        if (motionIndex > 1){
            EventBusManager.post(new EventBusEvents.EnterMotionAnimationSceneEvent());
        }else {
            PageManager.startActivity(context, DisplayActivity.class);
        }

    }

    @Override
    public void enterCourseMotionMainScene(Context context) {
        // Posts unconditionally, so PositionAndMotionActivity is never started from this
        // controller.
        EventBusManager.post(new EventBusEvents.GoToMotionPageEvent());
    }


}
