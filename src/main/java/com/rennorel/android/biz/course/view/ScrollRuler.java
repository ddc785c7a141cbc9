/*
 * Draws a horizontal ruler whose ticks slide under a fixed centre marker, so the user can pick a
 * value between mMinValue and mMaxValue in steps of mDegreeScaleValue tenths. All motion is held
 * in mOffset, a pixel shift kept between mMaxOffset and 0. Drags change it through
 * changeMoveAndValue. On release, countMoveEnd snaps it to the nearest tick, and a Scroller fling
 * may then move it frame by frame through computeScroll. Each change recomputes mCurValue from
 * mOffset, reports it to the listener and requests a redraw, and onDraw paints ticks, labels, a
 * fading baseline and the marker from that same offset.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

public class ScrollRuler extends View {
    // 默认值
    private static final int DEF_MAX_VALUE = 100;
    private static final int DEF_MIN_VALUE = 0;
    private static final int DEF_LINE_COLOR = 0x80222222;
    private static final int DEF_TEXT_COLOR = 0x80222222;
    private static final int DEF_MAX_LINE_HEIGHT = 26;
    private static final int DEF_MIN_LINE_HEIGHT = 18;
    private static final int DEF_MIDDLE_LINE_HEIGHT = 31;
    private static final int DEF_TEXT_MARGIN_TOP = 11;
    private static final int DEF_TEXT_SIZE = 10;
    private static final int DEF_LINE_WIDTH = 1;
    private static final int DEF_DEGREE_SCALE_SPACING = 14;
    private static final int DEF_DEGREE_SCALE_VALUE = 5;
    private static final int DEF_SELECT_LINE_HEIGHT = 40;
    /**
     * This constant has no alpha byte; drawSelectLine sets alpha to 255 after setColor, so the
     * marker is still drawn opaque.
     */
    private static final int DEF_SELECT_LINE_COLOR = 0xf7577f;
    private static final int DEF_SELECT_LINE_WIDTH = 3;
    private static final int DEF_MAX_RANGE = 6;

    private int mDegreeScaleSpacing = DEF_DEGREE_SCALE_SPACING; // 最小刻度间距
    private int mDegreeScaleValue = DEF_DEGREE_SCALE_VALUE;     // 最小刻度值
    private int mMaxLineHeight = DEF_MAX_LINE_HEIGHT;
    private int mMinLineHeight = DEF_MIN_LINE_HEIGHT;
    private int mLineWidth = DEF_LINE_WIDTH;
    private int mLineColor = DEF_LINE_COLOR;
    private int mTextMarginTop = DEF_TEXT_MARGIN_TOP;
    private int mTextColor = DEF_TEXT_COLOR;
    private int mTextSize = DEF_TEXT_SIZE;
    private int mSelectLineColor = DEF_SELECT_LINE_COLOR;
    private int mSelectLineWidth = DEF_SELECT_LINE_WIDTH;
    private int mSelectLineHeight = DEF_SELECT_LINE_HEIGHT;
    private int mLastX;
    /**
     * One tick per mDegreeScaleValue tenths across the range, plus the end tick; with the defaults
     * (1000 − 0) / 5 + 1 = 201.
     */
    private int mTotalLine;
    /**
     * Most negative allowed mOffset, which puts the last tick under the marker; with 201 ticks and
     * a 28 px spacing it is −200 × 28 = −5600.
     */
    private int mMaxOffset;
    private int mMinVelocity;
    /**
     * Previous x minus current x, so a finger moving left gives a positive delta that pushes
     * mOffset further negative, towards higher values.
     */
    private int mMove;
    /**
     * Whole units shown across the width when the layout does not fix the width.
     */
    private int mMaxRange = DEF_MAX_RANGE;
    private int mDrawHeight;                                    // 刻度尺的最大高度
    private int mDrawWidth;
    private float mDrawOffsetX = 0;
    /**
     * The marker is drawn from y 0 while ticks and the baseline start here, so the marker rises
     * this far above them.
     */
    private float mDrawOffsetY = 0;
    /**
     * Shift of tick 0 from the centre marker, kept in [mMaxOffset, 0]; tick i is drawn at mOffset
     * + centre + i × spacing.
     */
    private float mOffset;
    private float mTextHeight;
    private float mCurValue = 50;
    private float mMaxValue = DEF_MAX_VALUE;                    // 刻度尺最大值
    private float mMinValue = DEF_MIN_VALUE;                    // 刻度尺最小值
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mSelectPaint;
    private OnValueChangeListener mListener;
    private LinearGradient gradient1;
    private LinearGradient gradient2;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    public ScrollRuler(Context context) {
        this(context, null);
    }

    public ScrollRuler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);
        init(context);
    }


    /**
     * Size attributes are read as plain integers and passed through DisplayUtils.dp2px, while
     * value, step, range and colour attributes are used as read; the tick count and offset limit
     * at the end depend on the values read here.
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.scrollRuler);
        int mIntDegreeScaleSpacing = typedArray.getInteger(R.styleable.scrollRuler_degreeScaleSpacing, DEF_DEGREE_SCALE_SPACING);
        mDegreeScaleSpacing = DisplayUtils.dp2px(getContext(), mIntDegreeScaleSpacing);
        mDegreeScaleValue = typedArray.getInteger(R.styleable.scrollRuler_degreeScaleValue, DEF_DEGREE_SCALE_VALUE);
        mMaxValue = typedArray.getInteger(R.styleable.scrollRuler_maxValue, DEF_MAX_VALUE);
        mMinValue = typedArray.getInteger(R.styleable.scrollRuler_minValue, DEF_MIN_VALUE);
        int mIntLineWidth = typedArray.getInteger(R.styleable.scrollRuler_lineWidth, DEF_LINE_WIDTH);
        mLineWidth = DisplayUtils.dp2px(getContext(), mIntLineWidth);
        mLineColor = typedArray.getColor(R.styleable.scrollRuler_lineColor, DEF_LINE_COLOR);
        int mIntMaxLineHeight = typedArray.getInteger(R.styleable.scrollRuler_maxLineHeight, DEF_MAX_LINE_HEIGHT);
        mMaxLineHeight = DisplayUtils.dp2px(getContext(), mIntMaxLineHeight);
        int mIntMinLineHeight = typedArray.getInteger(R.styleable.scrollRuler_minLineHeight, DEF_MIN_LINE_HEIGHT);
        mMinLineHeight = DisplayUtils.dp2px(getContext(), mIntMinLineHeight);
        int mIntTextSize = typedArray.getInteger(R.styleable.scrollRuler_textSize, DEF_TEXT_SIZE);
        mTextSize = DisplayUtils.dp2px(getContext(), mIntTextSize);
        mTextColor = typedArray.getColor(R.styleable.scrollRuler_textColor, DEF_TEXT_COLOR);
        int mIntTextMargin = typedArray.getInteger(R.styleable.scrollRuler_textMarginTop, DEF_TEXT_MARGIN_TOP);
        mTextMarginTop = DisplayUtils.dp2px(getContext(), mIntTextMargin);
        int mIntSelectLineWidth = typedArray.getInteger(R.styleable.scrollRuler_selectLineWidth, DEF_SELECT_LINE_WIDTH);
        mSelectLineWidth = DisplayUtils.dp2px(getContext(), mIntSelectLineWidth);
        int mIntSelectLineHeight = typedArray.getInteger(R.styleable.scrollRuler_selectLineHeight, DEF_SELECT_LINE_HEIGHT);
        mSelectLineHeight = DisplayUtils.dp2px(getContext(), mIntSelectLineHeight);
        mSelectLineColor = typedArray.getColor(R.styleable.scrollRuler_selectLineColor, DEF_SELECT_LINE_COLOR);
        mMaxRange = typedArray.getInteger(R.styleable.scrollRuler_maxRange, DEF_MAX_RANGE);
        typedArray.recycle();
        // With the default heights 40 and 26 the gap is 14; abs keeps it positive if the marker is
        // set shorter than the long ticks.
        mDrawOffsetY = Math.abs(mSelectLineHeight - mMaxLineHeight);
        // Values are multiplied by 10 because the step counts tenths; the integer division drops
        // any partial step at the top of the range.
        mTotalLine = ((int) (mMaxValue * 10 - mMinValue * 10) / mDegreeScaleValue + 1);
        mMaxOffset = -(mTotalLine - 1) * mDegreeScaleSpacing;
    }

    protected void init(Context context) {
        mScroller = new Scroller(context);
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        mTextHeight = metrics.descent - metrics.ascent;
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "DIN_Alternate_Bold.ttf");
        mTextPaint.setTypeface(tf);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setColor(mLineColor);
        mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectPaint.setStrokeWidth(mSelectLineWidth);
    }

    public void setCurValue(float curValue) {
        mCurValue = curValue;
        // Inverse of the snapping in countMoveEnd: with min 0, value 50, step 5 and spacing 28, (0
        // − 50) / 5 × 28 × 10 = −2800 puts tick 100 (value 50) under the marker. The value is
        // neither clamped nor reported to the listener.
        mOffset = (mMinValue - mCurValue) / mDegreeScaleValue * mDegreeScaleSpacing * 10;
        invalidate();
    }

    /**
     * Leaves mOffset and mCurValue as they were, so the ruler keeps its pixel position until
     * setCurValue or a drag; only invalidates, so the new mMaxRange changes the width only on the
     * next measure pass.
     */
    public void setRange(float minValue, float maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mTotalLine = ((int) (mMaxValue * 10 - mMinValue * 10) / mDegreeScaleValue + 1);
        mMaxOffset = -(mTotalLine - 1) * mDegreeScaleSpacing;
        mMaxRange = Math.min((int) (mMaxValue - mMinValue), DEF_MAX_RANGE);
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * 通过最小刻度值的宽度count出最终的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height that is not exact is replaced by text height, label margin and marker height
        // plus padding and 5 px, forced to EXACTLY before super.onMeasure.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            mDrawHeight = Math.round(mTextHeight + mTextMarginTop + mSelectLineHeight);
            int height = (int) (getPaddingTop() + getPaddingBottom() + mDrawHeight + 5);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY) {
            // With 6 units, 28 px spacing and step 5 the drawing area is 6 × 28 × 2 = 336 px; the
            // view adds one more spacing for the half-spacing margin on each side.
            mDrawWidth = Math.round(mMaxRange * mDegreeScaleSpacing * (10 / mDegreeScaleValue));
            int width = Math.round(mMaxRange * mDegreeScaleSpacing * (10 / mDegreeScaleValue) + mDegreeScaleSpacing);
            width = (int) (getPaddingRight() + getPaddingLeft() + width);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        } else {
            // An exact width leaves the same one-spacing margin that the wrap case adds.
            mDrawWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - mDegreeScaleSpacing;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mDrawOffsetX = mDegreeScaleSpacing / 2f;
        // Gradients are built only on the first measure pass and reused after that; each fades
        // mLineColor towards faint black from the marker outwards, one to x 0 and one to the right
        // edge.
        if (gradient1 == null) {
            gradient1 = new LinearGradient(mDrawWidth / 2 + mDrawOffsetX, mDrawOffsetY, 0, mDrawOffsetY, mLineColor, 0x14000000, Shader.TileMode.CLAMP);
        }
        if (gradient2 == null) {
            gradient2 = new LinearGradient(mDrawWidth / 2 + mDrawOffsetX, mDrawOffsetY, mDrawWidth + mDrawOffsetX * 2, mDrawOffsetY, mLineColor, 0x14000000, Shader.TileMode.CLAMP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制刻度线和刻度值
        drawDegreeScaleLine(canvas);
        // 绘制水平线
        drawHorizentalLine(canvas);
        // 绘制选择线
        drawSelectLine(canvas);
    }

    /**
     * 绘制刻度线、刻度值
     */
    private void drawDegreeScaleLine(Canvas canvas) {
        canvas.save();
        float midWidth = mDrawWidth / 2 + mDrawOffsetX;
        for (int i = 0; i < mTotalLine; i++) {
            float offsetStart = mOffset + midWidth + mDegreeScaleSpacing * i;
            // Only ticks between x 0 and the right edge of the drawing area are painted.
            if (offsetStart < 0 || offsetStart > mDrawWidth + mDrawOffsetX) {
                continue;
            }
            float realHeight;
            // Every (10 / step)th tick is long, one per whole unit; with step 5 that is every
            // second tick.
            if (i % (10 / mDegreeScaleValue) == 0) {
                realHeight = mMaxLineHeight;
            } else {
                realHeight = mMinLineHeight;
            }
            // Opacity falls linearly with distance from the centre: with midWidth 182, a tick at x
            // 91 gets 255 × (1 − 91 / 182) ≈ 127, and one at x 0 gets 0.
            int alpha = (int) (255 * (1 - (Math.abs(offsetStart - midWidth) / midWidth)));
            mLinePaint.setAlpha(alpha);
            canvas.drawLine(offsetStart, mDrawOffsetY, offsetStart, mDrawOffsetY + realHeight, mLinePaint);
            if (i % (10 / mDegreeScaleValue) == 0) {
                // Labels show whole units: with min 0 and step 5, tick 40 gives (5 × 40) / 10 =
                // 20.
                String text = String.valueOf((int) ((mMinValue + (mDegreeScaleValue * i) / 10)));
                mTextPaint.setAlpha(alpha);
                canvas.drawText(text, offsetStart - mTextPaint.measureText(text) / 2, mDrawOffsetY + realHeight + mTextMarginTop + mTextHeight, mTextPaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制选择线条
     */
    private void drawSelectLine(Canvas canvas) {
        canvas.save();
        // The baseline leaves its shader and thin stroke on this shared paint, so they are reset
        // before the marker is drawn.
        mSelectPaint.setStrokeWidth(mSelectLineWidth);
        mSelectPaint.setColor(mSelectLineColor);
        mSelectPaint.setShader(null);
        mSelectPaint.setAlpha(255);
        canvas.drawLine(mDrawWidth / 2f + mDrawOffsetX, 0, mDrawWidth / 2f + mDrawOffsetX,
                mSelectLineHeight,
                mSelectPaint);
        canvas.restore();
    }

    private void drawHorizentalLine(Canvas canvas) {
        canvas.save();
        mSelectPaint.setStrokeWidth(mLineWidth);
        mSelectPaint.setShader(gradient1);
        canvas.drawLine(mDrawWidth / 2f + mDrawOffsetX, mDrawOffsetY, 0, mDrawOffsetY, mSelectPaint);
        mSelectPaint.setShader(gradient2);
        canvas.drawLine(mDrawWidth / 2f + mDrawOffsetX, mDrawOffsetY, mDrawWidth + mDrawOffsetX * 2, mDrawOffsetY, mSelectPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastX = x;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mMove = (mLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 松手后按速度继续滑动
                countMoveEnd();
                // countMoveEnd must run first: it snaps the position and zeroes mLastX, and the
                // fling then starts at x 0, so computeScroll measures its first delta from that
                // same zero.
                countVelocityTracker();
                return false;
            default:
                break;
        }
        mLastX = x;
        return true;
    }

    private void countVelocityTracker() {
        // Velocity is in pixels per second; below the platform minimum no fling starts and the
        // snapped position stays.
        mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            // The fling runs on an unbounded axis starting at 0; the ruler's own limits are
            // applied in changeMoveAndValue, which stops the scroller at either end.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void countMoveEnd() {
        mOffset -= mMove;
        if (mOffset <= mMaxOffset) {
            mOffset = mMaxOffset;
        } else if (mOffset >= 0) {
            mOffset = 0;
        }
        mLastX = 0;
        mMove = 0;
        // Snaps to the nearest tick: with min 0, step 5, spacing 28 and offset −1410, 1410 / 28 ≈
        // 50.4 rounds to 50, giving 50 × 5 / 10 = 25.0; the next line sets the offset to −1400.
        mCurValue = mMinValue + Math.round(Math.abs(mOffset) * 1.0f / mDegreeScaleSpacing) * mDegreeScaleValue / 10f;
        mOffset = (mMinValue - mCurValue) * 10 / mDegreeScaleValue * mDegreeScaleSpacing;
        notifyValueChange();
        postInvalidate();
    }

    private void changeMoveAndValue() {
        // The offset is not snapped here, so the ruler moves smoothly while the reported value
        // already follows the nearest tick.
        mOffset -= mMove;
        if (mOffset <= mMaxOffset) {
            mOffset = mMaxOffset;
            mMove = 0;
            mScroller.forceFinished(true);
        } else if (mOffset >= 0) {
            mOffset = 0;
            mMove = 0;
            mScroller.forceFinished(true);
        }
        mCurValue = mMinValue + Math.round(Math.abs(mOffset) * 1.0f / mDegreeScaleSpacing) * mDegreeScaleValue / 10f;
        // The listener hears every move event and fling frame, even when the value has not
        // changed.
        notifyValueChange();
        // The redraw also drives a fling: each draw calls computeScroll, which advances the
        // scroller and calls back here.
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            mListener.onValueChange(mCurValue);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // On the fling's last frame the position is snapped and reported through countMoveEnd
            // instead of taking one more plain step.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
            } else {
                int x = mScroller.getCurrX();
                mMove = (mLastX - x);
                changeMoveAndValue();
                mLastX = x;
            }
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

}
