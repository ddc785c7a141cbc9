/*
 * Draws a ring of up to 36 dots, one every 10 degrees, and fills them with the pixels of a bitmap,
 * so the bitmap shows only where dots are. setScore turns a score into a dot count and a total
 * time, and startAnim splits that time into a per-frame delay. The main-looper handler then adds
 * one dot per message and redraws until the time budget runs out. Detaching recycles the bitmap
 * and drops pending messages, and attaching decodes the bitmap again.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

/**
 *  魔力圈 成绩单 圆环
 */
public class MagicCirclePointView extends View {
    private static final int DEF_SIZE = 400;
    private static final int DEF_POINT_COUNT = 36; //最多显示点的个数，分数转化为点  score/100.0*36
    private static final int DEF_POINT_DIAM = 40;  // 点的直径
    private static final int MIN_DURATION = 400; //动画最短总时长
    private static final int MAX_DURATION = 1200; //显示全部点时的动画总时长
    private static final int MSG_START_TIMER = 100;

    private Bitmap mSrcRect; //源图
    private float mSize; //view大小
    private float mPointD = DEF_POINT_DIAM; //点的直径
    /**
     * Dots drawn so far; the handler raises it by one per frame and setScore resets it to zero.
     */
    private int mCurPointCount = 0; //当前点的个数
    /**
     * Time budget left in milliseconds; each frame subtracts durationOffset, and the animation
     * stops once it would go below zero.
     */
    private int curDurtion = MIN_DURATION;  //总体时间时间 ，中间转换 动画
    private int durationOffset = 0;  //帧与帧 之间的时间 间隔

    private int mBitmapWidth;
    private int mBitmapHeight;

    private boolean isShowAll = false;

    public MagicCirclePointView(Context context) {
        this(context, null);
    }

    public MagicCirclePointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicCirclePointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);
        initSrcBitmap(context);
    }

    /**
     * 自定义属性设置
     *
     * @param attrs
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.magicCirclePointView);
        // Index 0 is the dot diameter and index 1 the view size, both read as dp and converted to
        // pixels.
        float d = ta.getInteger(0, DEF_POINT_DIAM);
        mPointD = (float) DisplayUtils.dp2px(getContext(), d);
        d = ta.getInteger(1, DEF_SIZE);
        mSize = (float) DisplayUtils.dp2px(getContext(), d);
        ta.recycle();
    }

    private void initSrcBitmap(Context context) {
        mSrcRect = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_magic_circle_new);
        mBitmapWidth = mSrcRect.getWidth();
        mBitmapHeight = mSrcRect.getHeight();
    }

    private void prepreCalculate() {
        int bitmapWh = Math.min(mBitmapWidth, mBitmapHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidthSpec = widthMeasureSpec;
        int newHeightSpec = heightMeasureSpec;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            int expectedHeight = (int) (getPaddingTop() + getPaddingBottom() + mSize);
            newHeightSpec = MeasureSpec.makeMeasureSpec(expectedHeight, MeasureSpec.EXACTLY);
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            int expectedWidth = (int) (getPaddingRight() + getPaddingLeft() + mSize);
            newWidthSpec = MeasureSpec.makeMeasureSpec(expectedWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(newWidthSpec, newHeightSpec);
        // Overrides whatever super measured, so the view always ends up as an mSize square and
        // ignores padding.
        setMeasuredDimension((int) mSize, (int) mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaintPoint = new Paint();
        mPaintPoint.setFilterBitmap(false);
        // An offscreen layer keeps SRC_IN from blending with content drawn under the view: the
        // bitmap is cut only by the dots.
        canvas.saveLayer(0, 0, mSize, mSize, null, Canvas.ALL_SAVE_FLAG);
        drawPoint(canvas, mPaintPoint);
        // With SRC_IN the bitmap keeps only the pixels where dots were drawn, and takes each dot's
        // alpha.
        mPaintPoint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawSrcBitmap(canvas, mPaintPoint);
    }

    /**
     * 绘制小圆点
     *
     * @param canvas
     */
    private void drawPoint(Canvas canvas, Paint mPaintPoint) {
        mPaintPoint.setAntiAlias(true);
        mPaintPoint.setDither(true);
        // With zero dots this divides by zero to Infinity, but the loop then does not run. With 18
        // dots the step is round(14.17)=14, so the last dot gets alpha 252.
        int itemAlphaOffset = Math.round(255f / mCurPointCount);
        // 90 degrees points to the bottom of the circle, because canvas y grows downward. Each dot
        // moves 10 degrees clockwise.
        int dayAngel = 90;
        for (int i = 1; i < mCurPointCount + 1; i++) {
            float radian = (float) Math.toRadians(dayAngel);
            // Dot centres lie on a circle inset by 0.8 of a diameter, so the dots stay inside the
            // square.
            float pointDx = (mSize / 2.f) + (float) Math.cos(radian) * ((mSize / 2.f) - mPointD * 0.8f);
            float pointDy = (mSize / 2.f) + (float) Math.sin(radian) * ((mSize / 2.f) - mPointD * 0.8f);
            // When showing all dots, the new paint keeps its default full alpha, so no fade-in
            // ramp is applied.
            if (!isShowAll) {
                int curItemAlpha = i * itemAlphaOffset;
                if (curItemAlpha > 255) {
                    curItemAlpha = 255;
                }
                mPaintPoint.setAlpha(curItemAlpha);
            }

            canvas.drawCircle(pointDx, pointDy, mPointD / 2f, mPaintPoint);
            dayAngel += 10;
            // After 27 steps the angle reaches 360 and wraps to 0, which keeps it within [0, 360).
            if (dayAngel >= 360) {
                dayAngel = 0;
            }
        }
    }

    /**
     * 绘制遮挡圆环
     *
     * @param canvas
     */
    private void drawSrcBitmap(Canvas canvas, Paint mPaintPoint) {
        // Resets the alpha left by the last dot, so the bitmap itself is not faded before masking.
        mPaintPoint.setAlpha(255);
        Rect src = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
        RectF dst = new RectF(0, 0, mSize, mSize);
        canvas.drawBitmap(mSrcRect, src, dst, mPaintPoint);
    }


    private synchronized void startAnim(int pointCount) {
        if (handler != null) {
            // Integer division runs before rounding. For 18 dots, 18*1200/36=600 ms. For 4 dots it
            // is 133, which the next line raises to 400.
            int durationTime = Math.round(pointCount * MAX_DURATION / DEF_POINT_COUNT);
            curDurtion = durationTime <= MIN_DURATION ? MIN_DURATION : durationTime;
            // For 18 dots this gives 600/18=33 ms per frame, and 600-33k stays non-negative for 18
            // frames, one per dot.
            durationOffset = curDurtion / pointCount;
            handler.removeMessages(MSG_START_TIMER);
            Message msg = handler.obtainMessage(MSG_START_TIMER);
            handler.sendMessage(msg);
        }
    }

    /**
     * Same as the other overload, but it uses the given total duration instead of deriving it from
     * the dot count.
     */
    private synchronized void startAnim(int totalDuration, int pointCount) {
        if (handler != null) {
            curDurtion = totalDuration;
            durationOffset = curDurtion / pointCount;
            handler.removeMessages(MSG_START_TIMER);
            Message msg = handler.obtainMessage(MSG_START_TIMER);
            handler.sendMessage(msg);
        }
    }

    /**
     * 根据分数计算显示点的个数并开始动画
     */
    public synchronized void setScore(float score) {
        // For example, 50 gives ceil(18.0)=18 dots. Any score of 95 or more shows all 36 at full
        // alpha.
        int viewPointCount = (int) Math.ceil(score / 100.f * DEF_POINT_COUNT);
        if (score >= 95) {
            isShowAll = true;
            viewPointCount = DEF_POINT_COUNT;
        } else {
            isShowAll = false;
        }
        // A score of 0 still shows one dot, and its 400 ms budget gives a single 400 ms frame.
        if (viewPointCount == 0) {
            viewPointCount = 1;
        }
        int durationTime = Math.round(viewPointCount * MAX_DURATION / DEF_POINT_COUNT);
        curDurtion = durationTime <= MIN_DURATION ? MIN_DURATION : durationTime;
        mCurPointCount = 0;
        startAnim(viewPointCount);
    }


    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_TIMER) {
                // The budget is reduced before the check, so the first message draws a dot at
                // once. The chain ends when the next subtraction would go negative.
                curDurtion -= durationOffset; //帧时间 间隔内，剩余时间
                if (curDurtion >= 0) {
                    mCurPointCount++;
                    postInvalidate();
                    Message newMsg = handler.obtainMessage(MSG_START_TIMER);
                    handler.sendMessageDelayed(newMsg, durationOffset);
                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSrcRect == null) {
            // Decodes the bitmap again after an earlier detach recycled it, so the view can be
            // attached again.
            initSrcBitmap(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSrcRect != null) {
            mSrcRect.recycle();
            mSrcRect = null;
        }
        if (handler != null) {
            // Drops pending frame messages, so the animation does not keep redrawing after detach.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
