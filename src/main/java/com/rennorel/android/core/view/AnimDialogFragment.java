/*
 * Base for dialogs that inflate a subclass layout and let the subclass bind it in initView. In
 * onStart the window is stretched to full width with wrap-content height at the subclass's
 * gravity. A nonzero getDialogAnimationRes is applied as the window's animation style; zero keeps
 * the theme's default.
 */
package com.rennorel.android.core.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 带进出动画的弹窗：内容为 getRootLayout()，宽度铺满，位置由 getGravity() 决定，
 * 动画为 getDialogAnimationRes() 给的 windowAnimations 样式
 */
public abstract class AnimDialogFragment extends DialogFragment {

    protected abstract int getRootLayout();

    protected abstract void initView(View view);

    public int getGravity() {
        return Gravity.CENTER;
    }

    protected int getDialogAnimationRes() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getRootLayout(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every show; getDialog is null when the fragment isn't shown as a dialog,
        // and then the window is left alone.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = getGravity();
        if (getDialogAnimationRes() != 0) {
            params.windowAnimations = getDialogAnimationRes();
        }
        window.setAttributes(params);
    }
}
