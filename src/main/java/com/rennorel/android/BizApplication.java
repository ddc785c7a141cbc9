/*
 * Keeps the running Application in a static field and subscribes it to the event bus at startup,
 * so a logout event posted from anywhere is handled on the main thread by logging the user out.
 */
package com.rennorel.android;

import android.app.Application;

import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用入口
 */
public class BizApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the platform has created the Application.
     */
    private static BizApplication instance;

    public static BizApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EventBusManager.register(this);
    }

    /**
     * 登录信息失效（BizRequest.bizIntercept 发出）：退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LogoutEvent event) {
        LoginController.logout(this);
    }
}
