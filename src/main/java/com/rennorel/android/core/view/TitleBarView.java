package com.rennorel.android.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennorel.android.R;

/**
 * 页面标题栏：返回按钮 + 居中标题
 */
public class TitleBarView extends FrameLayout {

    private View background;
    private ImageView ivBack;
    private TextView tvCenter;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        background = findViewById(R.id.title_bar_background);
        ivBack = findViewById(R.id.iv_title_bar_back);
        tvCenter = findViewById(R.id.tv_title_bar_center);
    }

    public void setOnBackListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setTransparent() {
        background.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBackgroundWhite() {
        background.setBackgroundColor(Color.WHITE);
    }

    public void setBackgroundAlpha(float alpha) {
        background.setAlpha(alpha);
    }

    public void setLeftButtonColor(int color) {
        ivBack.setColorFilter(color);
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

    public void setCenterAlpha(float alpha) {
        tvCenter.setAlpha(alpha);
    }

    public void hideBack() {
        ivBack.setVisibility(GONE);
    }
}
