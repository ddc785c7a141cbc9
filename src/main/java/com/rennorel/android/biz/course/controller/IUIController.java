/*
 * Lifecycle pair for UI controllers: setup in onCreate, teardown in onDestroy.
 */
package com.rennorel.android.biz.course.controller;

public interface IUIController {
    void onCreate();

    void onDestroy();
}
