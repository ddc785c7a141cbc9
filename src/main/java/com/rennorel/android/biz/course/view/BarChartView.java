/*
 * Draws an animated calorie histogram of 32 rounded gradient bars over a grid of vertical lines,
 * with minute labels underneath. show() merges raw per-sample calorie values into 32 groups and
 * scales each group to a pixel height. It then starts a 0-to-1 animator whose updates set
 * mCurPersent and canShow and trigger redraws. onDraw walks the bars left to right, placing a line
 * before every pair, a label at every eighth bar, and a closing line with the total minutes.
 * Geometry comes from XML attributes read once in the constructor; detaching cancels the animator
 * and drops the data, and a later show() rebuilds both.
 */
package com.rennorel.android.biz.course.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.GradientUtil;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图
 */

public class BarChartView extends View {

    /**
     * Three gradient stops for every bar, listed from the bottom color upward; GradientUtil is
     * built over the same array to pick each bar's top color.
     */
    private static final int[] BAR_COLORS = new int[]{0x0D81C650, 0x805F98DF, 0xFFDA3838};

    private static final int MAX_HEIGHT = 400;
    private float mLineWidth = 1.5f;
    /**
     * Full pixel height of the grid lines and of a bar at fraction 1; the constructor replaces it
     * with the b_line_height attribute converted through DisplayUtils.dp2px.
     */
    private float mLineHeight = MAX_HEIGHT;
    private int mLineColor = Color.GRAY;

    private static final int DEF_BAR_WIDTH = 18;
    private int mBarWidth = DEF_BAR_WIDTH;
    private static final int DEF_BAR_SPACING = 14;
    private int mBarSpacing = DEF_BAR_SPACING;
    private static final int DEF_BAR_COUNT = 32;
    private static final float DEF_LINE_WIDTH = 1.5f;

    private static final int DEF_TEXT_SIZE = 40;
    private int mTextSize = DEF_TEXT_SIZE;
    private static final int DEF_TEXT_COLOR = Color.GRAY;
    private int mTextColor = DEF_TEXT_COLOR;

    private int wholeTimeMin = DEF_WHOLE_TIME_MIN;
    /**
     * Seconds between neighbouring time labels; it stays 0 until show(), but labels are not drawn
     * before the animation starts.
     */
    private float offsetTimeSec = 0;
    private static final int DEF_WHOLE_TIME_MIN = 20;
    private static final String TEXT_MIN = "MIN";
    private static final int DEF_TIME_TEXT_COUNT = 4;
    private static final int DEF_TIME_TEXT_INTERVAL = DEF_TIME_TEXT_COUNT;// wholeTime / DEF_TIME_TEXT_COUNT
    private static final String DEF_START_NUM_MIN = "0";

    private float mWidth, mHeight;
    private Paint mPaint;
    private Rect mTextRect = new Rect();
    private float mTextHeight;
    private float mStartTextWidth;
    private float mEndTextWidth;
    private float mMinTextWidth;
    private static final int DEF_TEXT_MARGIN_TOP = 18;
    private int mTextMarginTop = 18;

    private List<Integer> mDatas = new ArrayList<>();

    private GradientUtil gradientUtil;

    private boolean canShow = false;

    /**
     * Calories-per-second bound; a group whose sum reaches 0.9 of collectInterval times this value
     * is drawn near full height.
     */
    private static final float MAX_KCAL_PER_SEC = 0.66f;

    private static final int MAX_DURATION = 1600;
    private int mAnimDuration = MAX_DURATION;
    private ValueAnimator mAnimator;
    /**
     * Current animated fraction from 0 to 1 that multiplies every bar's height.
     */
    private float mCurPersent;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: attributes set the text size before the paint is created, the paint must
        // exist for text measuring in prepreCalculate, and the animator reads mAnimDuration.
        obtainStyledAttributes(attrs);
        initPaint();
        prepreCalculate();
        gradientUtil = new GradientUtil(BAR_COLORS, null, Shader.TileMode.CLAMP);
        initAnim();
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        final int minPadding = 1;
        int padding = 0;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.barChartView);
        boolean isAllScreen = ScreenUtils.isAllScreenDevice(getContext());

        // Line width is used as raw pixels, while the other size attributes are dp integers
        // converted through DisplayUtils.dp2px.
        mLineWidth = a.getFloat(R.styleable.barChartView_b_line_width, DEF_LINE_WIDTH);

        int lineHeightInt = a.getInteger(R.styleable.barChartView_b_line_height, MAX_HEIGHT);
        mLineHeight = DisplayUtils.dp2px(getContext(), lineHeightInt);

        mLineColor = a.getColor(R.styleable.barChartView_b_line_color, DEF_TEXT_COLOR);

        int widthInt = a.getInteger(R.styleable.barChartView_b_bar_width, DEF_BAR_WIDTH);
        mBarWidth = DisplayUtils.dp2px(getContext(), widthInt);

        padding = a.getInteger(R.styleable.barChartView_b_bar_spacing, DEF_BAR_SPACING);
        // When ScreenUtils does not report an all-screen device, spacing shrinks by 1 dp before
        // conversion, e.g. the default 14 becomes 13.
        if (!isAllScreen){
            padding -= minPadding;
        }
        mBarSpacing = DisplayUtils.dp2px(getContext(), padding);

        int textSize = a.getInteger(R.styleable.barChartView_b_text_size, DEF_TEXT_SIZE);
        mTextSize = DisplayUtils.dp2px(getContext(), textSize);

        mTextColor = a.getColor(R.styleable.barChartView_b_text_color, DEF_TEXT_COLOR);

        int textMarginTop = a.getInteger(R.styleable.barChartView_b_text_marginTop, DEF_TEXT_MARGIN_TOP);
        mTextMarginTop = DisplayUtils.dp2px(getContext(), textMarginTop);

        mAnimDuration = a.getInteger(R.styleable.barChartView_b_anim_duration, MAX_DURATION);

        a.recycle();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
    }

    private void prepreCalculate() {
        if (mDatas == null)
            return;
        mPaint.getTextBounds(TEXT_MIN, 0, TEXT_MIN.length(), mTextRect);
        mTextHeight = mTextRect.height();

        mStartTextWidth = mPaint.measureText(DEF_START_NUM_MIN);
        mEndTextWidth = mPaint.measureText(String.valueOf(wholeTimeMin));
        mMinTextWidth = mPaint.measureText(TEXT_MIN);

        // 一条竖线对应两根柱子，末尾再加一条
        mWidth = (DEF_BAR_COUNT / 2 + 1) * mLineWidth
                + DEF_BAR_COUNT * mBarWidth + (DEF_BAR_COUNT * 3) * mBarSpacing / 2
                + mStartTextWidth / 2 + mEndTextWidth / 2 + mMinTextWidth / 2;
        // The width above counts 17 lines, 32 bars and 48 spacings (three per bar pair), plus half
        // of the "0", end-number and MIN widths so labels centred on the outer lines fit; the end
        // number is measured with wholeTimeMin as it is at construction.
        mHeight = mLineHeight + mTextMarginTop + mTextHeight;

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int h = (int) (getPaddingTop() + getPaddingBottom() + mHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int w = (int) (getPaddingRight() + getPaddingLeft() + mWidth);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Because this runs last, the measured size is always mWidth by mHeight truncated to int,
        // whatever the specs and padding computed above.
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarAndLine(canvas);
    }

    private void drawBarAndLine(Canvas canvas) {
        // Half the "0" label width shifts everything right so that label, centred on the first
        // line, starts at x = 0.
        float offset = mStartTextWidth / 2;
        float offsetTime = 0;
        float offsetLine = 0;
        float offsetSpace = 0;
        int tempIndex = 0;

        for (int i = 0; i < DEF_BAR_COUNT; i++) {
            boolean isDrawText = i % 8 == 0;
            boolean isDrawLine = i % 2 == 0;

            if (isDrawLine) {
                // Each bar pair takes one line width, three spacings and two bar widths, so line n
                // sits n such steps right of offset.
                float left = mLineWidth * tempIndex + mBarSpacing * 3 * tempIndex + mBarWidth * 2 * tempIndex + offset;

                drawVerticalLine(canvas, mPaint, left);

                offsetLine += mLineWidth;
                // One extra spacing per completed pair, added to the per-bar position below.
                offsetSpace = mBarSpacing * tempIndex;
                tempIndex++;

                if (isDrawText) {
                    // Labels at bars 0, 8, 16 and 24 show quarters of the whole time rounded up to
                    // minutes; wholeTimeSec 1000 gives 0, 5, 9 and 13, with 17MIN at the end.
                    String text = String.valueOf((int) Math.ceil(offsetTime / 60));
                    float x = left - mPaint.measureText(text) / 2;

                    offsetTime += offsetTimeSec;

                    drawBottomText(canvas, mPaint, text, x, mLineHeight + mTextMarginTop + mTextHeight);
                }
            }

            // Trace: bar 0 starts at one spacing plus one line width past offset; bar 2 at four
            // spacings, two line widths and two bar widths, i.e. one spacing and one line width
            // right of the second line.
            float left = mBarSpacing * (i + 1) + offsetLine + mBarWidth * i + offsetSpace + offset;
            float right = left + mBarWidth;

            drawGradientBar(canvas, mPaint, left, right, i);


            if (i == DEF_BAR_COUNT - 1) {
                left = right + mBarSpacing;
                drawVerticalLine(canvas, mPaint, left);

                // The closing label is the minute count followed by MIN, shifted left by half of
                // each part's width.
                float x = left - mEndTextWidth / 2 - mMinTextWidth / 2;
                drawBottomText(canvas, mPaint, wholeTimeMin + TEXT_MIN, x, mLineHeight + mTextMarginTop + mTextHeight);
            }
        }
    }

    private void drawVerticalLine(Canvas canvas, Paint paint, float left) {
        paint.setShader(null);
        paint.setStrokeWidth(mLineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mLineColor);
        // Lines run from the baseline at mLineHeight up to the view's top edge.
        canvas.drawLine(left, mLineHeight, left, 0, paint);
    }

    private void drawGradientBar(Canvas canvas, Paint paint, float left, float right, int index) {
        // Before the first animation frame bars are skipped, as are labels below, so only the bare
        // grid lines appear.
        if (!canShow)
            return;
        float barTop, barBottom;

        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0xFF);

        // mDatas holds pixel heights for the finished animation; scaling by mCurPersent grows all
        // bars together.
        float height = mCurPersent * mDatas.get(index);

        barTop = mLineHeight - height;
        barBottom = mLineHeight;

        float persent = height / mLineHeight;

        int[] barColors = null;
        float[] positions = null;

        int color = gradientUtil.getARGB(persent);

        // Above half height a middle stop is added at 0.5 / persent of the bar, which is always
        // half of the full line height; e.g. persent 0.8 puts it at 0.625 of the bar, 0.5 of
        // mLineHeight.
        if (persent > 0.5) {
            barColors = new int[]{BAR_COLORS[0], BAR_COLORS[1], color};
            positions = new float[]{0f, 0.5f / persent, 1f};
        } else if (persent == 0.5f) {
            // positions stays null, so the two colors are spread evenly along the bar.
            barColors = new int[]{BAR_COLORS[0], BAR_COLORS[1]};
        } else {
            barColors = new int[]{BAR_COLORS[0], color};
        }

        // The gradient runs from the bar's bottom up to its top and clamps outside that span.
        paint.setShader(new LinearGradient(0, barBottom, 0, barTop, barColors, positions, Shader.TileMode.CLAMP));

        Path roundPath = new Path();
        RectF rect = new RectF(left, barTop, right, barBottom);
        // Only the two top corners are rounded, each with half the bar width; the bottom stays
        // square on the baseline.
        float[] radii = {mBarWidth / 2f, mBarWidth / 2f, mBarWidth / 2f, mBarWidth / 2f, 0, 0, 0, 0};
        roundPath.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(roundPath, paint);
    }

    /**
     * Draws a solid red rectangle from the stored height directly, without the animation fraction
     * or gradient.
     */
    private void drawNormalBar(Canvas canvas, Paint paint, float left, float right, int index) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawRect(left, mLineHeight - mDatas.get(index), right, mLineHeight, paint);
    }

    private void drawBottomText(Canvas canvas, Paint paint, String text, float x, float y) {
        if (!canShow)
            return;
        paint.setShader(null);
        paint.setColor(mTextColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, paint);
    }

    private void initAnim() {
        // The null check lets show() rebuild the animator after onDetachedFromWindow cleared it.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0, 1);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The first frame enables bar and label drawing.
                    if (!canShow)
                        canShow = true;
                    mCurPersent = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.setDuration(mAnimDuration);
        }
    }

    public void show(CalorieHistogram calorieHistogram, int wholeTimeSec, int showCalroie) {

        // Rounded up, so 1000 seconds gives 17 minutes.
        wholeTimeMin = (int) Math.ceil(wholeTimeSec / 60f);

        // 每个时间刻度之间的秒数
        offsetTimeSec = wholeTimeSec / (float) DEF_TIME_TEXT_COUNT;

        float[] newHistogram = getCalorieHistogramNewData(calorieHistogram.calories);
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.clear();
        for (int i = 0; i < DEF_BAR_COUNT; i++) {

            float textFrac = 0f;
            if (i >= newHistogram.length) {
                textFrac = 0f;
            } else {
                // Example: collectInterval 10 gives 6.6; a group sum of 3.3 yields fraction 0.5
                // and a height of half mLineHeight, rounded to whole pixels.
                float intervalKal = calorieHistogram.collectInterval * MAX_KCAL_PER_SEC;
                textFrac = newHistogram[i] / intervalKal;
                // Fractions of 0.9 or more become a random value from 0.90 up to below 0.95, so
                // near-maximal bars differ slightly in height.
                if (textFrac >= 0.9f) {
                    textFrac = 0.9f + (float) (Math.random() * 5 / 100);
                }
                if (textFrac > 1)
                    textFrac = 1f;
            }
            mDatas.add(Math.round(mLineHeight * textFrac));
        }

        initAnim();
        // A running animator is not restarted; data replaced mid-run shows on its next frame.
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }
        // Resetting canShow hides bars and labels until the next animation frame.
        canShow = false;
        if (mDatas != null) {
            mDatas.clear();
            mDatas = null;
        }
    }

    public static class CalorieHistogram {
        /**
         * One calorie value per collection interval, merged into 32 bars by
         * getCalorieHistogramNewData.
         */
        public List<Double> calories;

        /**
         * 采集锻炼数据的时间间隔
         */
        public int collectInterval;
    }

    /**
     * 将卡路里消耗数据合并为 DEF_BAR_COUNT 组，每组能量值累加存储
     */
    private float[] getCalorieHistogramNewData(List<Double> oldData) {

        float[] newData = new float[DEF_BAR_COUNT];

        // Example: 70 samples give size 3 and remainder 6, so 6 groups of 3 and 26 groups of 2
        // fill all 32; with fewer than 32 samples each sample is its own group and the rest stay
        // 0.
        int size = (int) Math.ceil(oldData.size() / (float) DEF_BAR_COUNT);
        int remainder = oldData.size() % DEF_BAR_COUNT;
        // 能整除时每组大小相同
        if (remainder == 0) {
            remainder = DEF_BAR_COUNT;
        }

        if (oldData != null) {

            int count = 1; // 计数，从1 开始
            int k = 1; // 计数，从1 开始
            double sum = 0; // 累加求和

            for (int i = 0; i < oldData.size(); i++) {

                sum += oldData.get(i);

                // The first remainder groups, k from 1, each take size samples.
                if (k > 0 && k <= remainder) {
                    if (count == size) {
                        newData[k - 1] = (float) sum;
                        k++;
                        sum = 0;
                        count = 0;
                    }
                } else if (remainder < k && k <= DEF_BAR_COUNT) {
                    if (count == size - 1) {
                        newData[k - 1] = (float) sum;
                        k++;
                        sum = 0;
                        count = 0;
                    }
                }

                // After a group closes count is reset to 0, so this increment starts the next
                // group at 1.
                count++;

            }
        }

        LogHelper.i("BarChartView", newData.length + "—— : " + newData);
        return newData;

    }


}
