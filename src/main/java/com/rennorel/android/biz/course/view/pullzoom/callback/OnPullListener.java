package com.rennorel.android.biz.course.view.pullzoom.callback;

public interface OnPullListener {

    /**
     * on list view pull
     */
    void onPull(int distance);

    /**
     * on finger up
     */
    void onRelease();
}
