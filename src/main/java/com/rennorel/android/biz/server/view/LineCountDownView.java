/*
 * Draws a solid bar whose width shrinks linearly from the full view width to zero over a given
 * duration. A ValueAnimator drives fraction from 1 to 0 and triggers a redraw on each update.
 * onDraw paints a rectangle getWidth() * fraction wide from the left edge.
 */
package com.rennorel.android.biz.server.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 倒计时线：从满宽匀速缩短到0
 */
public class LineCountDownView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Share of the width still drawn, from 1 (full) to 0 (nothing); the bar is full before any
     * countdown starts.
     */
    private float fraction = 1f;

    public LineCountDownView(Context context) {
        this(context, null);
    }

    public LineCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF2B59"));
        paint.setStyle(Paint.Style.FILL);
    }

    public void startCountdown(long durationMs) {
        // Cancels any running countdown so two animators never write fraction at the same time.
        stopCountdown();
        fraction = 1f;
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // E.g. 3000 ms duration, 1500 ms in: the value is 0.5, so a 400 px wide view draws
                // 200 px.
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopCountdown() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Stopping hides the bar completely rather than freezing it at its current width.
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator once the view leaves the window so it stops invalidating a detached
        // view; fraction keeps its last value.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
