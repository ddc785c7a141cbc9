/*
 * A card container that adds a hidden gradient strip and slides it across once when focus arrives.
 * onFocusChange starts or stops the sweep. The layout does not register itself; the card
 * presenter's focus listener calls it.
 */
package com.rennorel.android.biz.server.home.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 卡片容器：获得焦点时一道光从左到右扫过
 */
public class ImgConstraintLayout extends ConstraintLayout implements View.OnFocusChangeListener {

    private View mLightView;
    private ObjectAnimator mLightAnimator;

    public ImgConstraintLayout(Context context) {
        this(context, null);
    }

    public ImgConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        // Clipping hides the strip while it is outside the card bounds.
        setClipChildren(true);
        mLightView = new View(context);
        GradientDrawable light = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.TRANSPARENT, Color.parseColor("#66FFFFFF"), Color.TRANSPARENT});
        mLightView.setBackground(light);
        mLightView.setVisibility(View.INVISIBLE);
        // The strip is 60 dp wide and as tall as the layout.
        addView(mLightView, new LayoutParams((int) (getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            startLight();
        } else {
            stopLight();
        }
    }

    private void startLight() {
        // Any running sweep is cancelled first, so repeated focus changes do not stack animators.
        stopLight();
        // Raised above the card's other children so the light is drawn on top of them.
        mLightView.bringToFront();
        mLightView.setVisibility(View.VISIBLE);
        // The strip moves from just off the left edge to past the right edge. For example, with a
        // 300 px card and a 90 px strip it moves from -90 to 390 over 800 ms.
        float distance = getWidth() + mLightView.getLayoutParams().width;
        mLightAnimator = ObjectAnimator.ofFloat(mLightView, "translationX", -mLightView.getLayoutParams().width, distance);
        mLightAnimator.setDuration(800);
        mLightAnimator.start();
    }

    private void stopLight() {
        if (mLightAnimator != null) {
            mLightAnimator.cancel();
            mLightAnimator = null;
        }
        mLightView.setVisibility(View.INVISIBLE);
    }
}
