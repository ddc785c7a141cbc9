package com.rennorel.android.biz.course.view.pullzoom.callback;

public interface OnReadyPullListener {
    /**
     * 当前是否允许下拉
     *
     * @return true if they are, false otherwise
     */
    boolean isReady();
}
