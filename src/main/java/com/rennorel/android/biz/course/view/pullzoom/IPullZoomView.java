package com.rennorel.android.biz.course.view.pullzoom;

public interface IPullZoomView {

    /**
     * 当前是否允许下拉
     * @return true if they are, false otherwise
     */
    boolean isReady();

    /**
     * 下拉View是否准备好被下拉
     */
    boolean isHeaderReady();

    /**
     * 下拉后缩放头部View
     */
    void changeHeader(int pullDis);


    /**
     * 重置头部View
     */
    void resetHeader();
}
