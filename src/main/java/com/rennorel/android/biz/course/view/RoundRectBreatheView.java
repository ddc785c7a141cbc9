/*
 * Draws a pulsing halo around a stadium shape (a rectangle of height mBaseRectInnerHeight with
 * semicircle caps of radius mBaseRoundInnerRadius) as two translucent outline rings. Each ring's
 * thickness and opacity follow an animated scale value. Attributes fix the color and sizes at
 * construction, and calculation() derives the view size and center from them. show(...) rebuilds a
 * set of value animators that write mCurOuterSmallValue and mCurOuterBigValue and request redraws.
 * The set restarts itself after each end until stopAnim() clears isStartWhenEnd, and releaseAnim()
 * tears it down, including on detach.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

public class RoundRectBreatheView extends View {
    private static final int DEF_BASE_ROUND_COLOR = 0xf8522a;
    private static final int DEF_BASE_ROUND_INNER_RADIUS = 200;
    private static final int DEF_BASE_ROUND_STROKE_WIDTH = 10;
    private static final float DEF_OUTER_BIG_SCALE = 1.2f; //外层扩散圈扩大的最大比例
    private static final float DEF_OUTER_SMALL_SCALE = 1.1f; //中层圈圈扩大的最大比例
    public static final int DEF_SMALLROUND_DURATION = 800; //中层圈圈每次扩散时间
    public static final int DEF_BIGROUND_DURATION_BIGGER = 400; //外层扩散圈扩散时间
    public static final int DEF_BIGROUND_DURATION_SMALLER = 660; //外层扩散圈收缩时间
    private static final int NORMAL_DURATIOON_BIGROUND_BIGGER = 400; //外层扩散圈扩散时间
    private static final int NORMAL_DURATIOON_BIGROUND_SMALLER = 660; //外层扩散圈收缩时间
    private static final int NORMAL_DURATIOON_SMALLROUND = 800; //中层圈圈每次扩散时间
    private static final int FAST_DURATIOON_BIGROUND_BIGGER = 250; //外层扩散圈扩散时间
    private static final int FAST_DURATIOON_BIGROUND_SMALLER = 400; //外层扩散圈收缩时间
    private static final int FAST_DURATIOON_SMALLROUND = 500; //中层圈圈每次扩散时间
    private static final int SLOW_DURATIOON_BIGROUND_BIGGER = 800; //外层扩散圈扩散时间
    private static final int SLOW_DURATIOON_BIGROUND_SMALLER = 1300; //外层扩散圈收缩时间
    private static final int SLOW_DURATIOON_SMALLROUND = 1600; //中层圈圈每次扩散时间
    private int mBaseColor = DEF_BASE_ROUND_COLOR; //外层圈圈的底色

    private Paint mPaint;
    private ValueAnimator outerSmallValueAnimator;
    /**
     * Scale of the middle ring; at 1 the ring has zero thickness and zero alpha, so nothing
     * visible is drawn.
     */
    private float mCurOuterSmallValue = 1f;
    private ValueAnimator outerValueAnimator1;
    private ValueAnimator outerValueAnimator2;
    private AnimatorSet outerBigAnimatorSet;
    private AnimatorSet allAnimatorSet;
    /**
     * Scale of the outer ring, between 1 and DEF_OUTER_BIG_SCALE; it sets both that ring's stroke
     * width and its alpha.
     */
    private float mCurOuterBigValue = 1f;
    /**
     * Set and cleared by the animator set's listener; drawView draws nothing while it is false.
     */
    private boolean isStartAnim = false;
    /**
     * While true, the set starts again from onAnimationEnd, which makes the loop; stopAnim clears
     * it so the running cycle is the last.
     */
    private boolean isStartWhenEnd = true;

    /**
     * These defaults stay as raw pixels in the one-argument constructor, which reads no
     * attributes; the attribute path passes values through DisplayUtils.dp2px.
     */
    private float mBaseRoundInnerRadius = 200;
    private float mBaseRectInnerHeight = 200;
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mWidth = 0;
    private float mHeight = 0;

    public RoundRectBreatheView(Context context) {
        super(context);
        initPaint();
        calculation();
    }

    public RoundRectBreatheView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectBreatheView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //使用自定义属性
        obtainStyledAttributes(attrs);
        // Must follow obtainStyledAttributes, because initPaint copies mBaseColor and calculation
        // uses the radius and height just read.
        initPaint();
        calculation();
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        //获取自定义属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundBreatheView);
        // Indices 0, 1 and 2 of the RoundBreatheView styleable are read as radius, color and
        // rectangle height; the height falls back to the radius default of 200.
        mBaseColor = ta.getColor(1, DEF_BASE_ROUND_COLOR);
        float radius = ta.getInteger(0, DEF_BASE_ROUND_INNER_RADIUS);
        mBaseRoundInnerRadius = DisplayUtils.dp2px(getContext(), radius);
        float rectHeight = ta.getInteger(2, DEF_BASE_ROUND_INNER_RADIUS);
        mBaseRectInnerHeight = DisplayUtils.dp2px(getContext(), rectHeight);
        ta.recycle();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setColor(mBaseColor);
        //设置仅绘制空心圆
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(255);
    }

    private void calculation() {
        // Leaves room for the outer ring at its largest: its inner edge stays on the base radius
        // and its outer edge reaches 1.2 times it, so radius 200 gives width 480.
        mWidth = 2 * mBaseRoundInnerRadius * DEF_OUTER_BIG_SCALE;
        // The straight section adds its height once; radius 200 and height 200 give 680, with the
        // center at (240, 340).
        mHeight = mWidth + mBaseRectInnerHeight;
        mCenterX = mWidth / 2f;
        mCenterY = mHeight / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mHeightMeasureSpec;
        if (heightMode != MeasureSpec.EXACTLY) {
            mHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingTop() + getPaddingBottom() + mHeight), MeasureSpec.EXACTLY);
        } else {
            mHeightMeasureSpec = heightMeasureSpec;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mWidthMeasureSpec;
        if (widthMode != MeasureSpec.EXACTLY) {
            mWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingRight() + getPaddingLeft() + mWidth), MeasureSpec.EXACTLY);
        } else {
            mWidthMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec);

        // This call replaces what both super.onMeasure calls set, so the measured size is always
        // mWidth by mHeight truncated to int, whatever the parent spec or padding.
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    private void drawView(Canvas canvas) {
        if (isStartAnim) {
            //绘制外圈圈圈
            mPaint.setColor(mBaseColor);
            //设置仅绘制空心圆
            mPaint.setStyle(Paint.Style.STROKE);
            //设置画笔的透明度
            int alphBig = Math.round((mCurOuterBigValue - 1f) * 102f);
            mPaint.setAlpha(alphBig);
            //设置画笔画出来线条的宽度
            final float bigRoundLineWidth = mBaseRoundInnerRadius * mCurOuterBigValue - mBaseRoundInnerRadius;
            final float bigRectInnerHeight = mBaseRectInnerHeight;
            mPaint.setStrokeWidth(bigRoundLineWidth);
            drawRoundRect(canvas, mBaseRoundInnerRadius, bigRectInnerHeight, bigRoundLineWidth);
            //绘制中层圈圈
            int alphSmall = Math.round((mCurOuterSmallValue - 1f) * 2f * 255f / 6f);
            mPaint.setAlpha(alphSmall);
            final float smallRoundLineWidth = mBaseRoundInnerRadius * mCurOuterSmallValue - mBaseRoundInnerRadius;
            final float smallRectInnerHeight = mBaseRectInnerHeight;
            mPaint.setStrokeWidth(smallRoundLineWidth);
            // Both rings share one paint and the same inner height; the middle ring is drawn
            // second, over the outer one.
            drawRoundRect(canvas, mBaseRoundInnerRadius, smallRectInnerHeight, smallRoundLineWidth);
        }
    }

    private void drawRoundRect(Canvas canvas, float radius, float rectHeight, float roundLineWidth) {
        // The arc ovals are widened by half the stroke, so the stroke's inner edge lies exactly on
        // the base shape and the ring grows only outward.
        float halfRoundLineWidth = roundLineWidth / 2;
        Path p = new Path();
        final float leftrx = mCenterX - radius;
        final float rightrx = mCenterX + radius;
        final float lefttopry = mCenterY - rectHeight / 2f;
        final float leftbottomry = mCenterY + rectHeight / 2f;
        RectF topOval = new RectF(leftrx - halfRoundLineWidth, lefttopry - radius - halfRoundLineWidth,
                rightrx + halfRoundLineWidth, lefttopry + radius + halfRoundLineWidth);
        // Sweeps 180 degrees from the left end, over the top, to the right end of the upper cap.
        p.arcTo(topOval, 180f, 180f, false);
        // Right side of the straight section, down to the center line of the lower cap.
        p.lineTo(rightrx + halfRoundLineWidth, leftbottomry);
        RectF bottomOval = new RectF(leftrx - halfRoundLineWidth, leftbottomry - radius - halfRoundLineWidth,
                rightrx + halfRoundLineWidth, leftbottomry + radius + halfRoundLineWidth);
        // Lower cap from its right end, under the bottom, to its left end; it starts where the
        // previous line ended, so the new contour leaves no gap.
        p.arcTo(bottomOval, 0f, 180f, true);
        // Left side back up to where the upper arc began; the path is left open.
        p.lineTo(leftrx - halfRoundLineWidth, lefttopry);
        canvas.drawPath(p, mPaint);
    }

    private void initAnim() {
        //中层圈圈动画设置
        outerSmallValueAnimator = ValueAnimator.ofFloat(1, DEF_OUTER_SMALL_SCALE, 1);
        outerSmallValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        outerSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOuterSmallValue = (float) animation.getAnimatedValue();
                // postInvalidate schedules a redraw in which onDraw reads the new value.
                postInvalidate();
            }
        });
        //外层扩散圈扩散动画设置
        outerValueAnimator1 = ValueAnimator.ofFloat(1f, DEF_OUTER_BIG_SCALE);
        outerValueAnimator1.setInterpolator(new LinearInterpolator());
        //动画的更新流程
        outerValueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOuterBigValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        //外层扩散圈收缩动画设置
        outerValueAnimator2 = ValueAnimator.ofFloat(DEF_OUTER_BIG_SCALE, 1f);
        outerValueAnimator2.setInterpolator(new LinearInterpolator());
        outerValueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOuterBigValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        //外层扩散收缩动画组合
        outerBigAnimatorSet = new AnimatorSet();
        // The outer ring expands and then shrinks while the middle ring runs alongside; the
        // combined set ends when the longer of the two has finished.
        outerBigAnimatorSet.playSequentially(outerValueAnimator1, outerValueAnimator2);
        allAnimatorSet = new AnimatorSet();
        allAnimatorSet.playTogether(outerBigAnimatorSet, outerSmallValueAnimator);
        allAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isStartAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isStartAnim = false;
                if (isStartWhenEnd) {
                    // Restarting from the end callback is what loops the animation; the same set
                    // is reused, so it keeps the durations given in show.
                    allAnimatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isStartAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void showNormal() {
        show(NORMAL_DURATIOON_SMALLROUND, NORMAL_DURATIOON_BIGROUND_SMALLER);
    }

    public void showSlow() {
        show(SLOW_DURATIOON_SMALLROUND, SLOW_DURATIOON_BIGROUND_SMALLER);
    }

    public void showFast() {
        show(FAST_DURATIOON_SMALLROUND, FAST_DURATIOON_BIGROUND_SMALLER);
    }

    public void show() {
        show(DEF_SMALLROUND_DURATION, DEF_BIGROUND_DURATION_SMALLER);
    }

    /**
     * Each call discards the running animators and builds new ones, so repeated calls never stack
     * loops. The middle ring gets smallerDuration for its full rise and fall, and the outer ring
     * expands in half of that and shrinks in largerDuration. For the normal preset this gives 800,
     * 400 and 660, so one cycle lasts 1060 ms.
     */
    public void show(int smallerDuration, int largerDuration) {
        releaseAnim();
        initAnim();
        isStartWhenEnd = true;
        //中层圈圈全程动画时间
        outerSmallValueAnimator.setDuration(smallerDuration);
        //外层扩散圈扩散时间
        outerValueAnimator1.setDuration(smallerDuration / 2);
        //外层扩散圈收缩时间
        outerValueAnimator2.setDuration(largerDuration);
        allAnimatorSet.start();
    }

    public void stopAnim() {
        // Only clears the loop flag: the running cycle finishes without a restart, and the
        // animators stay allocated until releaseAnim.
        isStartWhenEnd = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators and drops their listeners when the view leaves the window; show has
        // to be called again to restart.
        releaseAnim();
    }

    public void releaseAnim() {
        // Each field is null-checked, so a call before show or a second call does nothing more.
        if (outerSmallValueAnimator != null) {
            outerSmallValueAnimator.cancel();
            outerSmallValueAnimator.removeAllUpdateListeners();
            outerSmallValueAnimator = null;
        }
        if (outerValueAnimator1 != null) {
            outerValueAnimator1.cancel();
            outerValueAnimator1.removeAllUpdateListeners();
            outerValueAnimator1 = null;
        }
        if (outerValueAnimator2 != null) {
            outerValueAnimator2.cancel();
            outerValueAnimator2.removeAllUpdateListeners();
            outerValueAnimator2 = null;
        }
        if (outerBigAnimatorSet != null) {
            outerBigAnimatorSet.cancel();
            outerBigAnimatorSet = null;
        }
        if (allAnimatorSet != null) {
            allAnimatorSet.cancel();
            allAnimatorSet.removeAllListeners();
            allAnimatorSet = null;
        }
    }

    public void setBaseColor(int baseColor) {
        // drawView sets the paint color from this field on every frame, so the change shows at the
        // next draw; the color's own alpha is replaced by the ring alpha.
        this.mBaseColor = baseColor;
        invalidate();
    }
}
