package com.rennorel.android;

import android.app.Application;

/**
 * 应用入口
 */
public class BizApplication extends Application {

    private static BizApplication instance;

    public static BizApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
