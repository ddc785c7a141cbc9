/*
 * Draws a filled circle with two translucent rings that pulse outward from it in a repeating
 * breathing loop. Sizes come from styled attributes (in dp) or from defaults (in px), and
 * calculation derives the radii, view side and centre from them. show rebuilds the animators with
 * the chosen durations and starts allAnimatorSet, which plays the middle-ring animator alongside a
 * grow-then-shrink sequence for the outer ring. Update listeners write the current scale factors
 * that drawView reads. When the set ends it restarts itself until stopAnim clears isStartWhenEnd;
 * releaseAnim, also run on detach, cancels and drops every animator.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

public class RoundBreatheView extends View {
    private Paint mPaint;
    /*控件的尺寸*/
    private float mSize = 600;
    /*内部圆 背景色*/
    private int mBaseColor = 0xF8522A;
    /*最外层非满屏的圆 的当前 透明度放大比例*/
    private float mCurOuterSmallValue = 1f;
    /*最外层满屏的圆 的当前 透明度放大比例*/
    private float mCurOuterBigValue = 1f;
    /*是否正在播放动画*/
    private boolean isStartAnim = false;
    /*是否 动画播放完成后重新播放 -> 一直播放 */
    private boolean isStartWhenEnd = true;
    /*中心点坐标*/
    private int mCenterX = 0, mCenterY = 0;
    /*默认内圆大小*/
    private static final int DEF_BASE_ROUND_INNER_RADIUS = 200;
    /*默认内圆颜色*/
    private static final int DEF_BASE_ROUND_COLOR = 0xF8522A;
    /*默认内圆线宽*/
    private static final int DEF_BASE_ROUND_STROKE_WIDTH = 10;
    /*最外沿大圆 的比例 内圆为基准1*/
    private static final float DEF_OUTER_BIG_SCALE = 1.5f,
    /*最外沿中等30%圆 的比例 内圆为基准1*/ DEF_OUTER_SMALL_SCALE = 1.3f;
    /*默认版最外沿大圆 放大 duration*/
    private final static int NORMAL_DURATIOON_BIGROUND_BIGGER = 400,
    /*默认版最外沿大圆 缩小 duration*/ NORMAL_DURATIOON_BIGROUND_SMALLER = 660,
    /*中号圆 duration*/                NORMAL_DURATIOON_SMALLROUND = 800,
    /*快速版最外沿大圆 放大 duration*/ FAST_DURATIOON_BIGROUND_BIGGER = 250,
    /*快速版最外沿大圆 缩小 duration*/ FAST_DURATIOON_BIGROUND_SMALLER = 400,
    /*中号圆 duration*/                FAST_DURATIOON_SMALLROUND = 500,
    /*慢速版最外沿大圆 放大 duration*/ SLOW_DURATIOON_BIGROUND_BIGGER = 800,
    /*慢速版最外沿大圆 缩小 duration*/ SLOW_DURATIOON_BIGROUND_SMALLER = 1300,
    /*中号圆 duration*/                SLOW_DURATIOON_SMALLROUND = 1600;
    public final static int
    /*默认版最外沿大圆 放大 duration*/DEF_BIGROUND_DURATION_BIGGER =400 ,
    /*默认版最外沿大圆 缩小 duration*/DEF_BIGROUND_DURATION_SMALLER =660 ,
    /*中号圆 duration*/               DEF_SMALLROUND_DURATION = 800;


    /*设置的 内部圆 的线宽*/
    private float mBaseRoundStrokeWidth = 10;
    /*设置的 内部圆 的内半径 px*/
    private float mBaseRoundInnerRadius = 200;
    /*设置的 内部圆 的外半径 px*/
    private float mBaseRoundOuterRadius = mBaseRoundInnerRadius + mBaseRoundStrokeWidth;
    /*内部圆 的绘制半径 px*/
    private float mBaseRoundDrawRadius = mBaseRoundInnerRadius + mBaseRoundStrokeWidth / 2f;
    /*使用 ValueAnimator 实现两段式动画*/
    private ValueAnimator outerValueAnimator1, outerValueAnimator2;
    /*圆圈效果的动画 集合*/
    private AnimatorSet outerBigAnimatorSet, allAnimatorSet;
    /**
     * Drives the middle ring's factor from 1 to 1.3 and back. It is created in initAnim and nulled
     * by releaseAnim, so it is null before the first show.
     */
    private ValueAnimator outerSmallValueAnimator;

    /**
     * Skips attribute reading, so the 200 px radius and 10 px stroke defaults are used as pixels
     * without dp conversion.
     */
    public RoundBreatheView(Context context) {
        super(context);
        initPaint();
        calculation();
    }

    public RoundBreatheView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundBreatheView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {// 初始化
        super(context, attrs, defStyleAttr);
        // Attributes must be read before initPaint and calculation, which use the colour, radius
        // and stroke width set here.
        obtainStyledAttributes(attrs);
        initPaint();
        calculation();
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundBreatheView);
        // Attributes are read by index: 0 is the inner radius, 1 the colour and 3 the stroke
        // width, with the sizes read as integers in dp.
        mBaseColor = ta.getColor(1, DEF_BASE_ROUND_COLOR);
        mBaseRoundInnerRadius = ta.getInteger(0, DEF_BASE_ROUND_INNER_RADIUS);
        //将传入的dp 转换为px
        mBaseRoundInnerRadius = DisplayUtils.dp2px(getContext(), mBaseRoundInnerRadius);
        float strokeWidth = ta.getInteger(3, DEF_BASE_ROUND_STROKE_WIDTH);
        // A zero stroke is kept as 0 without calling dp2px.
        if (strokeWidth == 0) {
            mBaseRoundStrokeWidth = 0;
        } else {
            mBaseRoundStrokeWidth = DisplayUtils.dp2px(getContext(), strokeWidth);
        }
        ta.recycle();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setColor(mBaseColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBaseRoundStrokeWidth);
        mPaint.setAntiAlias(true);
        // Alpha is set after the colour because the colour constants carry no alpha byte; this
        // makes the paint fully opaque.
        mPaint.setAlpha(0xff);
    }

    private void calculation() {
        // Worked example with inner radius 200 and stroke 10: the fill radius is 205, the outer
        // radius 210, the view side 1.5*210*2 = 630 and the centre 315.
        mBaseRoundDrawRadius = mBaseRoundInnerRadius + mBaseRoundStrokeWidth / 2f;
        mBaseRoundOuterRadius = mBaseRoundInnerRadius + mBaseRoundStrokeWidth;
        mSize = DEF_OUTER_BIG_SCALE * mBaseRoundOuterRadius * 2f;
        mCenterX = Math.round(mSize / 2f);
        mCenterY = mCenterX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float nWidth = mSize;
        float nHeight = mSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //当xml布局View的属性layout_xx为wrap_content时重置其大小
        if (heightMode != MeasureSpec.EXACTLY) {
            nHeight = getPaddingTop() + getPaddingBottom() + mSize;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) nHeight, MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            nWidth = getPaddingLeft() + getPaddingRight() + mSize;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) nWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the padding-adjusted specs computed above, so the measured size is always the
        // truncated mSize square, whatever the parent requests.
        setMeasuredDimension((int) mSize, (int) mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    private void drawView(Canvas canvas) {
        // Rings are drawn only while the set is running; otherwise only the centre disc shows.
        if (isStartAnim) {
            mPaint.setStyle(Paint.Style.STROKE);
            // 最外大圆
            int outerAlpha = Math.round((mCurOuterBigValue - 1f) * 102f);
            mPaint.setAlpha(outerAlpha);
            float bigCircleStrokeWidth = mBaseRoundOuterRadius * mCurOuterBigValue - mBaseRoundOuterRadius;
            float bigCircleRaduis = mBaseRoundOuterRadius + bigCircleStrokeWidth / 2f;
            mPaint.setStrokeWidth(bigCircleStrokeWidth);
            canvas.drawCircle(mCenterX, mCenterY, bigCircleRaduis, mPaint);
            //中号圆
            outerAlpha = Math.round((mCurOuterSmallValue - 1f) * 2f * 255f);
            mPaint.setAlpha(outerAlpha);
            float smallCircleStrokeWidth = mBaseRoundOuterRadius * mCurOuterSmallValue - mBaseRoundOuterRadius;
            float smallCircleRaduis = mBaseRoundOuterRadius + smallCircleStrokeWidth / 2f;
            mPaint.setStrokeWidth(smallCircleStrokeWidth);
            canvas.drawCircle(mCenterX, mCenterY, smallCircleRaduis, mPaint);
        }
        //内部圆
        mPaint.setColor(mBaseColor);
        mPaint.setAlpha(0xff);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterX, mCenterY, mBaseRoundDrawRadius, mPaint);
    }

    private void initAnim() {
        //三个分别控制着 中号圆 以及 最外圈圆放大 最外圈圆缩小
        outerSmallValueAnimator = ValueAnimator.ofFloat(1 / 1f, 1.3f / 1f, 1 / 1f);
        //先加速后减速
        outerSmallValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        outerSmallValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOuterSmallValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        // Grow phase of the outer ring. outerValueAnimator2 then shrinks it back, and
        // playSequentially runs them in that order.
        outerValueAnimator1 = ValueAnimator.ofFloat(1 / 1f, 1.5f / 1f);
        outerValueAnimator1.setInterpolator(new LinearInterpolator());
        outerValueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOuterBigValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        outerValueAnimator2 = ValueAnimator.ofFloat(1.5f / 1f, 1 / 1f);
        outerValueAnimator2.setInterpolator(new LinearInterpolator());
        outerValueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOuterBigValue = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        outerBigAnimatorSet = new AnimatorSet();
        outerBigAnimatorSet.playSequentially(outerValueAnimator1, outerValueAnimator2);

        allAnimatorSet = new AnimatorSet();
        // The set ends only when the longer of its two branches ends. At normal speed that is the
        // 400+660 ms outer sequence rather than the 800 ms middle ring.
        allAnimatorSet.playTogether(outerBigAnimatorSet, outerSmallValueAnimator);
        allAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isStartAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isStartAnim = false;
                // Restarting from the end callback loops the pulse. stopAnim only clears the flag,
                // so the current cycle finishes before the loop stops.
                if (isStartWhenEnd) {
                    allAnimatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel clears the ring flag but does not restart the loop.
                isStartAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void showNormal() {
        this.show(NORMAL_DURATIOON_SMALLROUND, NORMAL_DURATIOON_BIGROUND_SMALLER);
    }

    public void showSlow() {
        this.show(SLOW_DURATIOON_SMALLROUND, SLOW_DURATIOON_BIGROUND_SMALLER);
    }

    public void showFast() {
        this.show(FAST_DURATIOON_SMALLROUND, FAST_DURATIOON_BIGROUND_SMALLER);
    }

    public void show() {
        this.show(NORMAL_DURATIOON_SMALLROUND, NORMAL_DURATIOON_BIGROUND_SMALLER);
    }

    /**
     * The grow step takes half the middle-ring duration, so normal speed gives 800/2 = 400 ms,
     * matching the grow constants. bigduration sets only the shrink step.
     */
    public void show(int smallduration, int bigduration) {
        // Old animators are released first, so each show builds a fresh set and no earlier set
        // keeps updating the fields.
        releaseAnim();
        initAnim();
        // Set before starting, since a previous stopAnim may have cleared it.
        isStartWhenEnd = true;
        outerSmallValueAnimator.setDuration(smallduration);
        outerValueAnimator1.setDuration(smallduration / 2);
        outerValueAnimator2.setDuration(bigduration);
        allAnimatorSet.start();
    }

    public void stopAnim() {
        isStartWhenEnd = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnim();
    }

    /**
     * Cancels at once, unlike stopAnim. Each field is nulled, so initAnim must run again, as show
     * does, before the view can animate.
     */
    public void releaseAnim() {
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
}
