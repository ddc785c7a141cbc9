/*
 * Main phone screen that hosts MainFragment and turns three system broadcasts into KeyCodeEvent
 * posts on the event bus. The receiver is registered in initView and unregistered in release, so
 * those two calls must stay paired.
 */
package com.rennorel.android.biz.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.LogHelper;

/**
 * 手机端首页：承载 MainFragment（首页 / 课程 / 舞 / 我的）。
 * 监听 Home 键、锁屏、解锁，发出 KeyCodeEvent（课程背景音乐据此暂停 / 恢复）
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Maps each broadcast to one event type; any other action, or a close-system-dialogs broadcast
     * whose reason is not homekey (for example the recent-apps key), posts nothing.
     */
    private final BroadcastReceiver keyCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            KeyCodeEvent event = new KeyCodeEvent();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                //按下Home键
                if (!"homekey".equals(intent.getStringExtra("reason"))) {
                    return;
                }
                event.type = "home";
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //锁屏
                event.type = "screen";
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                //解锁
                event.type = "userPresent";
            } else {
                return;
            }
            LogHelper.i(TAG, "KeyCodeEvent " + event.type);
            EventBusManager.post(event);
        }
    };

    @Override
    public int getRootLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // On recreation the fragment manager restores MainFragment by itself, so adding it only on
        // a fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_main_container, new MainFragment(), MainFragment.class.getSimpleName())
                    .commit();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(keyCodeReceiver, filter);
    }

    @Override
    public void release() {
        super.release();
        // Must match the registerReceiver call in initView; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(keyCodeReceiver);
    }

    /**
     * Home 键 / 锁屏 / 解锁事件：type 为 "home"、"screen"、"userPresent"
     */
    public static class KeyCodeEvent {
        public String type;
    }
}
