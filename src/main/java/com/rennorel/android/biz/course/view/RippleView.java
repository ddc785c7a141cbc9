/*
 * Draws a single white ring that grows and fades once per start call. A 300 ms AnimatorSet runs a
 * scale animator (1 to 4) and an alpha animator (1 to 0) together. Their update listeners store
 * the current values and post invalidations, and drawRipple reads them. The view is sized to a
 * square four times mWidth, and a listener is told when the set ends or is cancelled. Detaching
 * cancels and drops all animators, after which starting does nothing.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.rennorel.android.core.DisplayUtils;

public class RippleView extends View {

    private float rippleStrokeWidth = 4f;
    private Paint ripplePaint;
    /**
     * Base ripple diameter in px. The view side is four times this, and the ring's radius starts
     * at half of it.
     */
    private float mWidth = 5f;
    private AnimatorSet animatorSet;
    private ValueAnimator animatorScale;
    private ValueAnimator animatorAlpha;
    private float scaleValue = 1f;
    private float alphaValue = 1f;
    private OnAnimListener listener;

    public RippleView(Context context) { //java代码调用时用
        super(context);
        initPaint();
        initAnim();
    }

    public RippleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initAnim();
    }

    public RippleView(Context context, @Nullable AttributeSet attrs) { //xml静态代码调用时用
        this(context, attrs, 0);
    }


    private void initPaint() {
        ripplePaint = new Paint();
        ripplePaint.setStrokeWidth(rippleStrokeWidth);
        ripplePaint.setColor(Color.WHITE);
        ripplePaint.setAntiAlias(true);
        ripplePaint.setDither(true);
        ripplePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * width is taken as pixels, while rippleStrokeWidth is converted from dp. The cast binds
     * before the multiply, so a width of 5.7 truncates to 5 and gives a 20 px side.
     */
    public void setSize(float width, float rippleStrokeWidth) {
        this.mWidth = width;
        this.rippleStrokeWidth = DisplayUtils.dp2px(getContext(), rippleStrokeWidth);
        ripplePaint.setStrokeWidth(this.rippleStrokeWidth);
        int appWidth = (int) mWidth * 4;
        setMeasuredDimension(appWidth, appWidth);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = mWidth * 4; //默认xml在View中为layout_width和layout_height声明为4mWidth
        float height = width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //当xml布局View的属性layout_xx为wrap_content时重置其大小
        if (heightMode != MeasureSpec.EXACTLY) {
            height = getPaddingTop() + getPaddingBottom() + mWidth * 4;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            width = getPaddingLeft() + getPaddingRight() + mWidth * 4;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever super measured, so the final size is always the truncated 4*mWidth
        // square, regardless of padding or an EXACTLY spec from the parent.
        setMeasuredDimension((int) mWidth * 4, (int) mWidth * 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRipple(canvas);
    }

    private void drawRipple(Canvas canvas) {
        // alphaValue 0..1 maps to paint alpha 0..255; for example, 0.5 gives 128.
        ripplePaint.setAlpha(Math.round(alphaValue * 255f));
        float rippleRadius = (mWidth / 2f) * scaleValue; //波纹的半径
        // The centre is at half the view side. With mWidth 10 the centre is (20,20), and the
        // radius grows from 5 to 20, reaching the view edge at scale 4.
        canvas.drawCircle(mWidth * 4 / 2f, mWidth * 4 / 2f, rippleRadius, ripplePaint);
    }

    private void initAnim() {
        if (animatorScale != null) {
            animatorScale.cancel();
            animatorScale.removeAllUpdateListeners();
        }
        // Scale factor for the radius, eased in and out.
        animatorScale = ValueAnimator.ofFloat(1 / 1f, 4f / 1f);
        animatorScale.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        if (animatorAlpha != null) {
            animatorAlpha.cancel();
            animatorAlpha.removeAllUpdateListeners();
        }
        // Alpha factor. No interpolator is set here, so the animator's default applies.
        animatorAlpha = ValueAnimator.ofFloat(1 / 1f, 0 / 1f);
        animatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });


        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorScale, animatorAlpha);
        // Both end and cancel notify the listener, so callers get onAnimEnd whether the ripple
        // finishes or is interrupted.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A duration set on the AnimatorSet applies to both child animators.
        animatorSet.setDuration(300);
    }

    public synchronized void startRippleAnim() {
        // A call while the set is already running is ignored rather than restarting it. After
        // detach, animatorSet is null and the call does nothing.
        if (animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    public void setAnimListener(OnAnimListener listener) {
        this.listener = listener;
    }

    public interface OnAnimListener {
        void onAnimEnd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is cleared before cancelling, so the cancel below does not report
        // onAnimEnd.
        if(listener != null) listener =null;
        if (animatorScale != null) {
            animatorScale.cancel();
            animatorScale.removeAllUpdateListeners();
            animatorScale = null;
        }
        if (animatorAlpha != null) {
            animatorAlpha.cancel();
            animatorAlpha.removeAllUpdateListeners();
            animatorAlpha = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
            animatorSet = null;
        }
    }

}
