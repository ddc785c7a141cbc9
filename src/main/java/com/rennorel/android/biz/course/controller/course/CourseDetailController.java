/*
 * Shows or hides one progress dialog in response to loading events from the event bus. onCreate
 * stores the fragment manager and registers for events, and onDestroy unregisters. A loading event
 * shows a dialog only when none is held, and a non-loading event dismisses it and clears the
 * reference.
 */
package com.rennorel.android.biz.course.controller.course;

import androidx.fragment.app.FragmentManager;

import com.rennorel.android.biz.course.view.TextRoundProgressDialog;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

import org.greenrobot.eventbus.Subscribe;

public class CourseDetailController {
    private static final String TAG = "CourseDetailController";

    /**
     * Non-null only while a dialog this controller opened is held, so repeated show events don't
     * stack dialogs.
     */
    private TextRoundProgressDialog loadingDialog;
    private FragmentManager fragmentManager;

    public CourseDetailController() {
    }

    public void onCreate(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        EventBusManager.register(this);
    }

    public void onDestroy() {
        EventBusManager.unregister(this);
    }

    private void showLoading(FragmentManager fragmentManager) {
        if (loadingDialog == null) {
            loadingDialog = new TextRoundProgressDialog();
            loadingDialog.show(fragmentManager, TextRoundProgressDialog.class.getSimpleName());
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            // Allowing state loss lets hiding proceed even after the host's state has been saved,
            // where a plain dismiss would throw.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Subscribe
    public void onEvent(EventBusEvents.LoadingEvent event) {
        handleLoadingEvent(event, fragmentManager);
    }

    /**
     * The manager argument is used only for showing; hiding ignores it.
     */
    public void handleLoadingEvent(EventBusEvents.LoadingEvent event, FragmentManager fragmentManager) {
        LogHelper.i(TAG, "handleLoadingEvent");
        if (event.isLoading) {
            showLoading(fragmentManager);
        } else {
            hideLoading();
        }
    }
}
