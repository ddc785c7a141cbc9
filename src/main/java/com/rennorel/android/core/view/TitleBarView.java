/*
 * Inflates a fixed title-bar layout into itself and exposes setters for its background, back
 * button, centre title and right button. The two buttons are TextViews, so their icons are start
 * compound drawables and their colours come from text colour and drawable tint.
 */
package com.rennorel.android.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.rennorel.android.R;

/**
 * 页面标题栏：左侧返回按钮 + 居中标题 + 右侧按钮（默认隐藏）；两个按钮都是图标加文字
 */
public class TitleBarView extends FrameLayout {

    private View background;
    private TextView ivBack;
    private TextView tvCenter;
    private TextView ivRight;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        background = findViewById(R.id.title_bar_background);
        ivBack = findViewById(R.id.iv_title_bar_back);
        tvCenter = findViewById(R.id.tv_title_bar_center);
        ivRight = findViewById(R.id.iv_title_bar_right);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public void setTransparent() {
        background.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundWhite() {
        background.setBackgroundColor(Color.WHITE);
    }

    /**
     * Clamps alpha to 0..1 and scales it to 0..255, so 0.5 gives 127; mutate keeps the change off
     * other views sharing the drawable. Without a background drawable nothing happens.
     */
    public void setBackgroundAlpha(float alpha) {
        if (background.getBackground() != null) {
            background.getBackground().mutate().setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
        }
    }

    public void setLeftImage(int resId) {
        // Clearing the tint lets the new icon show its own colours until setLeftButtonColor tints
        // it again.
        TextViewCompat.setCompoundDrawableTintList(ivBack, null);
        ivBack.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Colours the text of both buttons but tints only the back icon; the right icon keeps its own
     * colours.
     */
    public void setLeftButtonColor(int color) {
        ivBack.setTextColor(color);
        ivRight.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(ivBack, ColorStateList.valueOf(color));
    }

    public void setLeftButtonWhite() {
        setLeftButtonColor(Color.WHITE);
    }

    public void setLeftButtonBlack() {
        setLeftButtonColor(Color.BLACK);
    }

    public void setLeftButtonAlpha(float alpha) {
        ivBack.setAlpha(alpha);
    }

    public void setCenterText(String text) {
        tvCenter.setText(text);
    }

    public void setCenterTextColor(int color) {
        tvCenter.setTextColor(color);
    }

    public void setCenterAlpha(float alpha) {
        tvCenter.setAlpha(alpha);
    }

    public void setRightImage(int resId) {
        ivRight.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
        // Setting a right icon is what makes the right button visible; nothing here hides it
        // again.
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightButtonAlpha(float alpha) {
        ivRight.setAlpha(alpha);
    }

    public void hideBack() {
        // GONE rather than INVISIBLE, so the back button gives up its space in the layout.
        ivBack.setVisibility(GONE);
    }
}
