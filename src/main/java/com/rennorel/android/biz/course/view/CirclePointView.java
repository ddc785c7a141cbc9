/*
 * Draws a ring of round points, up to 36 spaced 10 degrees apart, and animates how many are
 * visible. setScore or setLimit turns a value n into the array 1..n, derives a duration from n and
 * rebuilds the ValueAnimator. Each animation frame stores the current count in mCurValue and
 * invalidates, and onDraw then paints that many points, fading in toward the newest. The animator
 * is cancelled and stripped of listeners whenever it is rebuilt and when the view leaves the
 * window.
 */
package com.rennorel.android.biz.course.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

/**
 * 环状刻度
 */
public class CirclePointView extends View {

    private static final int DEF_POINT_DIAM = 40; // 刻度线宽度
    private static final int DEF_POINT_COLOR = Color.BLACK; // 刻度线颜色
    private static final int DEF_SIZE = 400;

    private float mSize;
    private float mPointD = DEF_POINT_DIAM;
    private int pointColor = DEF_POINT_COLOR;

    private ValueAnimator valueAnimator;   // 值动画
    private int mCurValue = -1;            // 当前值
    private int[] mValues;                 // 整型变化范围
    private boolean isShowAll = false;

    /**
     * 36 points at 10 degrees each make exactly one full turn in drawScale.
     */
    private static final int DEF_POINT_COUNT = 36;
    private static final int MAX_DURATION = 2200;              // 动画最长延迟时间
    private static final int MIN_DURATION = 1000;              // 动画最短延迟时间
    /**
     * Animation length is scaled from the point count as a share of MAX_DURATION and never falls
     * below MIN_DURATION.
     */
    private int curDurtion = MIN_DURATION;

    private Paint mPaint;
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter; //画布抗锯齿

    public CirclePointView(Context context) {
        this(context, null);
    }

    public CirclePointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);
        initPaint();
    }

    private void obtainStyledAttributes(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.circlePointView);

        pointColor = a.getColor(R.styleable.circlePointView_p_point_color, DEF_POINT_COLOR);

        // Diameter and size are read as plain integers in dp and converted to pixels here.
        float pointD = a.getInteger(R.styleable.circlePointView_p_point_diam, DEF_POINT_DIAM);
        mPointD = DisplayUtils.dp2px(getContext(), pointD);

        float def_size = a.getInteger(R.styleable.circlePointView_p_size, DEF_SIZE);
        mSize = DisplayUtils.dp2px(getContext(), def_size);
        a.recycle();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(pointColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPointD);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(0xFF);
    }

    /**
     * Cancels and unhooks any previous animator first, so an old one cannot keep writing
     * mCurValue. The new one steps linearly through mValues and only runs once show() starts it.
     */
    private void initAnim() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
        }
        valueAnimator = ValueAnimator.ofInt(mValues)
                .setDuration(curDurtion);
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurValue = (int) animation.getAnimatedValue();
                postInvalidate();
            }

        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int h = (int) (getPaddingTop() + getPaddingBottom() + mSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int w = (int) (getPaddingRight() + getPaddingLeft() + mSize);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Whatever the parent's spec, the final measured size is an mSize square, with padding not
        // added.
        setMeasuredDimension((int) mSize, (int) mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        drawScale(canvas);
    }

    private void drawScale(Canvas canvas) {

        // Nothing is drawn until the first animation frame raises mCurValue above its initial -1.
        if (mCurValue > 0) {
            // Alpha rises linearly so the newest point is brightest: with mCurValue 4 the step is
            // 64, giving 64, 128, 192 and 255 (256 capped).
            int alpha = Math.round(0xff / ((float) mCurValue));

            for (int i = 1; i < mCurValue + 1; i++) {

                // With isShowAll set, per-point fading is skipped and the paint keeps its current
                // alpha.
                if (!isShowAll) {
                    mPaint.setAlpha(alpha * i > 0xff ? 0xff : alpha * i);
                }

                canvas.drawPoint(
                        (mSize - mPointD) / 2,
                        mSize - mPointD / 2,
                        mPaint);
                // Every point is drawn at the same spot near the bottom edge. Rotating the canvas
                // 10 degrees about the centre between draws spreads them around the ring.
                canvas.rotate(10, mSize / 2, mSize / 2);
            }
        }

    }

    @Deprecated
    public synchronized void setLimit(int value, boolean isShowAll) {
        // Zero is raised to 1 so at least one point animates. This method never resets isShowAll
        // to false.
        if (value == 0)
            value = 1;
        if (isShowAll) {
            this.isShowAll = isShowAll;
            value = DEF_POINT_COUNT;
        }
        mValues = new int[value];
        for (int i = 0; i < value; i++) {
            mValues[i] = i + 1;
        }

        // Value 18 gives 18*2200/36 = 1100 ms. Value 4 gives 244, which is clamped up to 1000.
        int timeInterval = value * MAX_DURATION / DEF_POINT_COUNT;
        curDurtion = timeInterval > MIN_DURATION ? timeInterval : MIN_DURATION;
        initAnim();

        show();
    }

    public synchronized void setScore(float score) {

        // The score is treated as a percentage of the 36 points, rounded up: 50 gives 18, and 10
        // gives ceil(3.6) = 4.
        int value = (int) Math.ceil(score / 100f * DEF_POINT_COUNT);

        // Scores of 95 or more show the full ring without fading and run for the longest duration,
        // 2200 ms.
        if (score >= 95) {
            isShowAll = true;
            value = DEF_POINT_COUNT;
        } else {
            isShowAll = false;
        }

        if (value == 0)
            value = 1;

        mValues = new int[value];
        for (int i = 0; i < value; i++) {
            mValues[i] = i + 1;
        }

        int timeInterval = value * MAX_DURATION / DEF_POINT_COUNT;
        curDurtion = timeInterval > MIN_DURATION ? timeInterval : MIN_DURATION;
        initAnim();

        show();
    }

    public synchronized void setSize(int size) {
        // Neither setter requests layout or a redraw, so new values take effect on the next
        // measure or draw.
        mSize = size;
    }

    public synchronized void setPointDiam(int pd) {
        // The paint's stroke width keeps its value from construction; only point placement uses
        // the new diameter.
        mPointD = pd;
    }

    /**
     * Starts only an idle animator. A running one is replaced only through setScore or setLimit,
     * which cancel it first.
     */
    public void show() {
        if (valueAnimator != null && !valueAnimator.isRunning()
                && !valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frames from calling postInvalidate once the view is detached.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
        }
    }

}
