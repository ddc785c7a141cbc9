/*
 * Draws a square marker as a translucent dark disc with a coloured inner disc whose radius pulses
 * from full to 75% and back in a repeating 700 ms cycle. init builds the animator, show() starts
 * it, and each update stores the factor and requests a redraw. Detaching cancels a started
 * animation and flags it, and the next attach starts it again. In the accompany scene, the ring
 * width scales with the view's width relative to the camera preview height.
 */
package com.rennorel.android.biz.course.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;

/**
 * 外层大、内侧小，内侧缩放
 */
public class FloaterViewV2 extends View {

    private static final String TAG = FloaterViewV2.class.getSimpleName();

    /**
     * Set in onMeasure to half the smaller measured side; onDraw centres both discs on it.
     */
    private int radius;
    /**
     * Recomputed on every draw from the current scene and width.
     */
    private float scale;
    /**
     * init replaces this with 3 dp converted to pixels.
     */
    private int outerRingWidth = 10;
    //圆的颜色
    private int mInnerCircleColor = 0xFFCDEC21;
    private int mOuterCircleColor = 0xFF000000;
    private String mShowScene = DISCIPLINE_SCENE;
    private ValueAnimator valueAnimator;
    /**
     * Factor from 0.75 to 1 applied to the inner disc radius.
     */
    private float mCurValue = 1f;
    /**
     * Records that the pulse was running when the view was detached.
     */
    private boolean mResumeOnAttach;
    private Paint paint;

    public static final String DISCIPLINE_SCENE = "discipline";
    public static final String ACCOMPANY_SCENE = "accompany";

    public FloaterViewV2(Context context) {
        super(context);
        init(context);
    }

    public FloaterViewV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloaterViewV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int min = Math.min(width, height);
        radius = min / 2;
        // Forcing a square keeps the circle inside the bounds: 80x60 becomes 60x60 with radius 30.
        setMeasuredDimension(min, min);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        outerRingWidth = DisplayUtils.dp2px(context, 3);
        initAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        // If the view is 96 px wide and the preview height is 480 px, the ring width is multiplied
        // by 0.2.
        if(mShowScene.equals(ACCOMPANY_SCENE)){
            scale = width / CommonFactory.CAMERA_PREVIEW_SIZE.getHeight();
        }else {
            scale = 1.0f;
        }
        //画外壁
        paint.setColor(mOuterCircleColor);
        // 178 of 255 is about 70% opacity; it has to follow setColor, which replaces the alpha.
        paint.setAlpha(178);
        canvas.drawCircle(radius, radius, radius, paint);
        //画内环
        paint.reset();
        paint.setColor(mInnerCircleColor);
        // For example, radius 40, ring width 9 px, scale 1 and factor 0.75 give (40 - 9) * 0.75 =
        // 23.25.
        canvas.drawCircle(radius, radius, (radius - outerRingWidth * scale) * mCurValue, paint);
    }

    private void initAnim() {
        LogHelper.i(TAG, "initAnim");
        // Any earlier animator is stopped and detached before it is replaced, so an old one cannot
        // keep driving redraws.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
        }
        // The cycle starts and ends at 1.0, so RESTART repeats it without a visible jump.
        valueAnimator = ValueAnimator.ofFloat(1.0f, 0.75f, 1.0f).setDuration(700);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurValue = (float) animation.getAnimatedValue();
                // postInvalidate requests a redraw without requiring the UI thread.
                postInvalidate();
            }
        });
    }

    public void show() {
        // Starts only when the animator is idle; a second call while it is running just logs.
        if (valueAnimator != null && !valueAnimator.isRunning() && !valueAnimator.isStarted()) {
            valueAnimator.start();
        } else {
            LogHelper.i(TAG, "show error");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mResumeOnAttach) {
            // The flag is cleared first so that one attach resumes the pulse only once.
            mResumeOnAttach = false;
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A started pulse is cancelled so that a detached view stops redrawing, and the flag
        // remembers to restart it on the next attach.
        if (valueAnimator != null && valueAnimator.isStarted()) {
            mResumeOnAttach = true;
            valueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setShowScene(String scene){
        mShowScene = scene;
    }
}
