package com.rennorel.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.rennorel.android.R;
import com.rennorel.android.core.view.TitleBarView;

/**
 * Activity 基类：setContentView(getRootLayout()) -> initView -> initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected TitleBarView titleBarView;

    public static void start(Context context, Class<?> clazz) {
        start(context, new Intent(context, clazz));
    }

    /**
     * 打开页面；不是从 Activity 打开时（Application 等）在新任务中打开
     */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRootLayout());
        initView(savedInstanceState);
        initData();
    }

    public abstract int getRootLayout();

    public void initView(@Nullable Bundle savedInstanceState) {
    }

    public void initData() {
    }

    public void showContent() {
    }

    public void release() {
    }

    public void initTitleBar() {
        // 布局中的标题栏 id 为 title_bar_view 或 title_bar
        titleBarView = findViewById(R.id.title_bar_view);
        if (titleBarView == null) {
            titleBarView = findViewById(R.id.title_bar);
        }
        if (titleBarView != null) {
            titleBarView.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 沉浸式状态栏
     */
    public void hideStatusBarMode(boolean hide, int color) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (hide) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
