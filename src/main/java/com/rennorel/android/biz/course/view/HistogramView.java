/*
 * Draws a calorie bar chart in one of two layouts: a course chart of exactly 20 bars with minute
 * labels, or a week/month chart with one bar per value under caller-supplied labels. Styled
 * attributes fix sizes in pixels, and prepreCalculate measures text to get the view height.
 * onMeasure spreads the bars across the width by deriving mBarSpacing, and onDraw paints grid
 * lines, labels and gradient bars. show and showWeekOrMonth turn input into pixel heights in
 * mDatas, then either start a ValueAnimator that grows the bars from zero or redraw at once. Bars
 * and labels appear only after canShow is set, on the first animation frame or immediately without
 * animation.
 */
package com.rennorel.android.biz.course.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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
import com.rennorel.android.core.ScreenUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: 用于展示课程完成后热量分布直方图
 *
 */

public class HistogramView extends View {

    private final static int[] BAR_COLORS = {226608720, -2141218593, -2475976};


    /**
     * Layout selectors: show always forces TYPE_COURSE, while the week and month types come from
     * the type attribute or from showWeekOrMonth.
     */
    public final static int TYPE_COURSE = 0;
    public final static int TYPE_WEEK = 1;
    public final static int TYPE_MONTH = 2;

    private Paint mPaint;

    private float mWidth; // 控件的宽
    private float mHeight; // 控件的高

    private float mLineWidth = 1.5f; // 横向线条粗细
    /**
     * Y coordinate of the baseline in pixels, replaced in obtainStyledAttributes by the converted
     * maxHeight; bars grow upward from it, so a full-scale bar reaches y = 0.
     */
    private float mLineHeight = 400; // 底部横线的绘制高度
    private int mLineColor = -7829368; // 线条颜色

    private int mBarWidth = 18; // 柱状图默认宽
    /**
     * Recomputed in onMeasure and showWeekOrMonth so that the bars with their gaps fill mWidth
     * exactly.
     */
    private float mBarSpacing = 14; // 柱与柱之间的间距

    private int mTextSize = 40; // 文字大小
    private int mTextColor = -7829368; // 文字颜色
    private float mTextHeight; // 文字高度
    private float mStartTextWidth; // 底部起始文字宽度
    private float mEndTextWidth; // 底部结束时间文字宽度
    private float mMinTextWidth; // 底部"MIN"文字宽度

    /**
     * Set by show from seconds and printed with "MIN" under the last course bar; the default only
     * feeds the end-label width measured in prepreCalculate.
     */
    private float wholeTimeMin = 20; // 总时长 分钟
    /**
     * A quarter of the total seconds; course label k shows k * offsetTimeSec / 60 minutes.
     */
    private float offsetTimeSec = 0; // 每两个刻度时间差 秒
    private Rect mTextRect = new Rect();

    private int mTextMarginTop = 18; // 底部文字离横线的距离

    private ValueAnimator mAnimator; // 动画
    /**
     * Gates both bar and label drawing, so before any show call only the grid lines are painted.
     */
    private boolean canShow = false; // 是否完成对数据的处理,重绘

    /**
     * Animated fraction from 0 to 1 that scales every bar height while the animator runs.
     */
    private float mCurPersent; // 动画进度

    private boolean useAnim = true; // 是否启用动画

    private int mAnimDuration = 1600; // 动画播放时长

    private int mType = TYPE_COURSE;// 0 课程 1 周 2 月
    /**
     * Bar heights in pixels measured up from the baseline; set to null on detach and rebuilt by
     * show or showWeekOrMonth.
     */
    private List<Integer> mDatas = new ArrayList<>(); // 柱对应的高度
    private List<String> mBottomTexts = new ArrayList<>(); // 底部时间轴

    private static final int DEF_LINE_COLOR = -7829368; // 默认线条颜色
    private static final float DEF_LINE_WIDTH = 1.5f; // 默认横向线条粗细
    private static final int MAX_HEIGHT = 400; // 默认图表高度
    private static final int DEF_BAR_WIDTH = 18; //默认柱宽
    /**
     * A course chart always has this many bars, whatever the number of calorie samples.
     */
    private static final int DEF_BAR_COUNT = 20; //图表柱子数量
    private static final int DEF_BAR_SPACING = 14; //默认间距
    private static final int DEF_TEXT_SIZE = 40; //默认字体大小
    private static final int DEF_TEXT_COLOR = -7829368; //默认字体颜色
    private static final int DEF_TEXT_MARGIN_TOP = 18; //默认字体与横线间距
    private static final int MAX_DURATION = 1600; //默认动画播放时长
    private static final int DEF_TIME_TEXT_COUNT = 4; //默认时间刻度显示数量
    /**
     * Course labels sit on every fifth bar (0, 5, 10, 15), with a separate end label on the last
     * bar.
     */
    private static final int DEF_TIME_TEXT_INTERVAL = 5; //默认时间刻度显示间隔
    private static final String TEXT_MIN = "MIN";
    private static final int DEF_TYPE = TYPE_COURSE;
    /**
     * Scale reference in show: a bar reaches full height when its samples average this many kcal
     * times DEF_TIME_TEXT_COUNT.
     */
    private static final float MAX_KCAL_PER_SEC = 0.66f; //每秒最大热量
    private static final String DEF_START_NUM_MIN = "0";
    private static final int DEF_WHOLE_TIME_MIN = 20;

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the paint needs the text size from the attributes, and prepreCalculate needs
     * the paint to measure text.
     */
    public HistogramView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);
        initPaint();
        prepreCalculate();
        initAnim();
    }


    private void obtainStyledAttributes(AttributeSet attrs) {
        // Integer attributes are read as dp and converted to pixels; the TypedArray is recycled
        // once all values are read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.barChartView);
        ScreenUtils.isAllScreenDevice(getContext());
        mLineWidth = a.getFloat(R.styleable.barChartView_lineWidth, DEF_LINE_WIDTH);
        int lineHeight = a.getInteger(R.styleable.barChartView_maxHeight, MAX_HEIGHT);
        mLineHeight = DisplayUtils.dp2px(getContext(), lineHeight);
        mLineColor = a.getColor(R.styleable.barChartView_lineColor, DEF_LINE_COLOR);
        int barWidth = a.getInteger(R.styleable.barChartView_barWidth, DEF_BAR_WIDTH);
        mBarWidth = DisplayUtils.dp2px(getContext(), barWidth);
        int textSize = a.getInteger(R.styleable.barChartView_textSize, DEF_TEXT_SIZE);
        mTextSize = DisplayUtils.dp2px(getContext(), textSize);
        mTextColor = a.getColor(R.styleable.barChartView_textColor, DEF_TEXT_COLOR);
        int marginTop = a.getInteger(R.styleable.barChartView_marginTop, DEF_TEXT_MARGIN_TOP);
        mTextMarginTop = DisplayUtils.dp2px(getContext(), marginTop);
        mAnimDuration = a.getInteger(R.styleable.barChartView_duration, MAX_DURATION);
        mType = a.getInteger(R.styleable.barChartView_type, DEF_TYPE);
        a.recycle();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
    }

    /**
     * Measures label text once, at construction, using the type from the attributes; mHeight =
     * baseline + text margin + text height is what onMeasure uses when the height is not exact.
     * The end width is measured from the default wholeTimeMin, so later show calls do not update
     * it.
     */
    private void prepreCalculate() {
        if (mDatas != null) {
            mPaint.getTextBounds(TEXT_MIN, 0, TEXT_MIN.length(), mTextRect);
            mTextHeight = mTextRect.height();
            mStartTextWidth = mPaint.measureText(DEF_START_NUM_MIN);
            mEndTextWidth = mPaint.measureText(String.valueOf(wholeTimeMin));
            mMinTextWidth = mPaint.measureText(TEXT_MIN);
            if (mType == TYPE_WEEK) {
                // Week charts measure a single weekday character for the start width and another
                // for the text height.
                mStartTextWidth = mPaint.measureText("一");
                mPaint.getTextBounds("五", 0, 1, mTextRect);
                mTextHeight = mTextRect.height();
            } else if (mType == TYPE_MONTH) {
                mStartTextWidth = mPaint.measureText("2");
            }
            mHeight = mLineHeight + mTextMarginTop + mTextHeight;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-exact height is replaced by the exact mHeight plus vertical padding.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 兼容 wrap_content 模式
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mHeight + getPaddingTop() + getPaddingBottom()), MeasureSpec.EXACTLY);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // mWidth is taken from the spec size before padding is added, and it is the width every
        // drawing step lays out in.
        mWidth = widthSize;
        // 兼容 wrap_content 模式
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize + getPaddingLeft() + getPaddingRight()), MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 根据最终控件的宽，给出合理的间距
        if (mType == TYPE_COURSE) {
            // Example: width 1440 px and bar width 54 px gives (1440 - 1080) / 19 ≈ 18.9 px
            // between bars.
            mBarSpacing = (mWidth - mBarWidth * DEF_BAR_COUNT) / (DEF_BAR_COUNT - 1);
        } else if (mType == TYPE_WEEK || mType == TYPE_MONTH) {
            // Needs at least two bars or labels to divide by; otherwise the previous spacing
            // stays.
            if (mDatas != null && mDatas.size() > 1) {
                mBarSpacing = (mWidth - mBarWidth * mDatas.size()) / (mDatas.size() - 1);
            } else if (mBottomTexts != null && mBottomTexts.size() > 1) {
                mBarSpacing = (mWidth - mBarWidth * mBottomTexts.size()) / (mBottomTexts.size() - 1);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarAndLine(canvas);
    }

    /**
     * The grid is drawn first, then week/month labels, then bars; without data only those two
     * steps run.
     */
    private void drawBarAndLine(Canvas canvas) {
        drawHorizontalLine(canvas, mPaint);
        if (mType == TYPE_WEEK || mType == TYPE_MONTH) {
            drawBottomText(canvas);
        }
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        // Half the width of "0", used to shift course labels toward the centre of the first bar.
        float startTextLeft = mStartTextWidth / 2;
        for (int i = 0, index = 0; i < mDatas.size(); i++) {
            boolean valid = true;
            if (mType == TYPE_COURSE) {
                // In course mode only every fifth bar gets a label; the bar itself is drawn for
                // every index.
                valid = (i % DEF_TIME_TEXT_INTERVAL == 0);
            }
            if (valid) {
                if (mType == TYPE_COURSE) {
                    // 文字的位置
                    float left;
                    // Labels land on the left edges of bars 0, 4, 9 and 14: for i = 5 the factor
                    // is 4 × index 1, and for i = 10 barIndex is 2 × 5 − 1 = 9.
                    if (i == DEF_TIME_TEXT_INTERVAL) {
                        left = mBarSpacing * (DEF_TIME_TEXT_INTERVAL - 1) * index + mBarWidth * (DEF_TIME_TEXT_INTERVAL - 1) * index + startTextLeft;
                    } else if (i == 0) {
                        left = startTextLeft;
                    } else {
                        int barIndex = index * DEF_TIME_TEXT_INTERVAL - 1;
                        left = mBarSpacing * barIndex + mBarWidth * barIndex + startTextLeft;
                    }

                    // Example: wholeTime 1200 s gives offsetTimeSec 300, so labels read 0, 5.0,
                    // 10.0 and 15.0.
                    float offsetMin = index * offsetTimeSec / 60;

                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    // One decimal place, with halves rounded down.
                    decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                    String txtTime = decimalFormat.format(offsetMin);
                    float txtWidth = mPaint.measureText(txtTime);
                    float startTextOffsetLeft = txtWidth / 2;
                    if (i == 0) {
                        // The first label prints the plain "0" string instead of the formatted
                        // value.
                        drawBottomText(canvas, mPaint, DEF_START_NUM_MIN, left, mLineHeight + mTextMarginTop + mTextHeight);
                    } else {
                        drawBottomText(canvas, mPaint, txtTime, left - startTextOffsetLeft, mLineHeight + mTextMarginTop + mTextHeight);
                    }
                    index++;
                }
            }

            // 柱的位置
            float barLeft = mBarSpacing * i + mBarWidth * i;
            // Bar i spans from i × (spacing + width) to that point plus one bar width.
            float barRight = barLeft + mBarWidth;
            drawGradientBar(canvas, mPaint, barLeft, barRight, i);
            if (mType == TYPE_COURSE) {
                if (i == DEF_BAR_COUNT - 1) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                    // The end label starts at the left edge of the last bar, pulled left by the
                    // width of "0", half of "MIN" and half the measured end text.
                    float endTextLeft = mBarSpacing * (DEF_BAR_COUNT - 1) + mBarWidth * (DEF_BAR_COUNT - 1) - (startTextLeft * 2) - (mMinTextWidth / 2) - (mEndTextWidth / 2);
                    drawBottomText(canvas, mPaint, decimalFormat.format(wholeTimeMin) + TEXT_MIN, endTextLeft, mLineHeight + mTextMarginTop + mTextHeight);
                }
            }
        }
    }

    // 绘制横线
    private void drawHorizontalLine(Canvas canvas, Paint paint) {
        float width = mWidth;
        // The shader is cleared because bars leave their gradient on the shared paint.
        paint.setShader(null);
        paint.setStrokeWidth(1);
        paint.setColor(mLineColor);
        // Alpha is set after setColor, since setColor replaces the alpha as well.
        paint.setAlpha(25);
        float lineDrawingHeight = mLineHeight;
        float lineHeight = lineDrawingHeight / 4.0f;
        // Course charts get only the baseline; week and month get five lines, from the top at y =
        // mLineWidth down through the quarter marks to the baseline.
        if (mType == TYPE_COURSE) {
            canvas.drawLine(0, lineDrawingHeight, width, lineDrawingHeight, paint);
        } else if (mType == TYPE_WEEK || mType == TYPE_MONTH) {
            canvas.drawLine(0, mLineWidth, width, mLineWidth, paint);
            canvas.drawLine(0, lineHeight, width, lineHeight, paint);
            canvas.drawLine(0, lineHeight * 2, width, lineHeight * 2, paint);
            canvas.drawLine(0, lineHeight * 3, width, lineHeight * 3, paint);
            canvas.drawLine(0, lineDrawingHeight, width, lineDrawingHeight, paint);
        }
    }

    // 绘制柱
    private void drawGradientBar(Canvas canvas, Paint paint, float barLeft, float barRight, int i) {
        if (canShow) {
            // 1.线性渐变
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(255);
            // Without animation the stored height is drawn in full.
            float curPersent = useAnim ? mCurPersent : 1;
            float barCalHeight = curPersent * mDatas.get(i);
            float barTop = mLineHeight - barCalHeight;
            float barBottom = mLineHeight;

            // The gradient runs from white at the baseline to the theme red at the bar top, so
            // taller bars stretch the same colour range.
            LinearGradient lg = new LinearGradient(0, mLineHeight, 0, barTop, getContext().getResources().getColor(R.color.white), getContext().getResources().getColor(R.color.biz_theme_red), Shader.TileMode.CLAMP);

            paint.setShader(lg);
            // 2.左上 和 右上 圆角
            Path path = new Path();
            float radius = mBarWidth / 2.0f;
            // Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left; only
            // the top two corners are rounded, each with half the bar width.
            float[] rids = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
            path.addRoundRect(new RectF(barLeft, barTop, barRight, barBottom), rids, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }

    // 底部文字
    private void drawBottomText(Canvas canvas) {
        for (int i = 0; i < mBottomTexts.size(); i++) {
            String s = mBottomTexts.get(i);
            float loginTextWidth = mPaint.measureText(s); // 给定字符串显示的宽度
            float offsetLeft = loginTextWidth / 2;
            // Centres label i under bar i: bar start + half bar width − half text width; for i = 0
            // that is mBarWidth/2 − offsetLeft.
            float left = mBarSpacing * i + mBarWidth * (i + 1) - mBarWidth / 2.0f - offsetLeft;
            //星期一从0开始画，也就是柱子的中间为0，这里每一个text左移半个宽度变相为从柱子起始位置画起
            if (i == mBottomTexts.size() - 1) {//最后一个text贴着右边缘绘制
                // The last label is pinned to the right edge so it stays inside the view.
                left = mWidth - loginTextWidth;
            }
            drawBottomText(canvas, mPaint, s, left, mLineHeight + mTextMarginTop + mTextHeight);
        }
    }

    // 绘制底部文字
    private void drawBottomText(Canvas canvas, Paint paint, String text, float left, float top) {
        if (canShow) {
            paint.setShader(null);
            paint.setColor(mTextColor);
            paint.setStyle(Paint.Style.FILL);
            // The y value is the text baseline: baseline line + margin + text height puts the text
            // just under the chart.
            canvas.drawText(text, left, top, paint);
        }
    }

    // 动画
    private void initAnim() {
        // Called from the constructor and from onAttachedToWindow; detach nulls the animator so a
        // later attach builds a new one.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!canShow) {
                        canShow = true;
                    }
                    // Each frame stores the fraction and requests a redraw; the first frame also
                    // enables drawing.
                    mCurPersent = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            mAnimator.setInterpolator(new DecelerateInterpolator());
            // Duration comes from the duration attribute.
            mAnimator.setDuration(mAnimDuration);
        }
    }

    public static class CalorieHistogram{
        // 热量采集的时间间隔
        public int collectInterval;
        /**
         * One value per sample, summed into the 20 course bars.
         */
        public List<Double> calories;
    }

    /**
     * 显示数据
     */
    public void show(CalorieHistogram calorieHistogram, float wholeTime) {
        show(calorieHistogram, wholeTime, true);
    }

    /**
     * wholeTime is in seconds: 1200 s becomes 20 minutes for the end label.
     */
    public void show(CalorieHistogram calorieHistogram, float wholeTime, boolean useAnim) {
        //get data ,array length equal DEF_BAR_COUNT
        this.useAnim = useAnim;
        // 总时长（分钟）
        this.wholeTimeMin = wholeTime / 60;
        mType = TYPE_COURSE;
        // 每次偏移多少时间，用总时间的1/4
        offsetTimeSec = wholeTime / 4;
        // 计算异常的数据显示
        float[] histogram_newdata = getCalorieHistogramNewData(calorieHistogram.calories);
        int[] timekcal = getTimekcal(calorieHistogram.calories.size());
        if (mDatas != null) {
            mDatas.clear();
        } else {
            mDatas = new ArrayList<>();
        }
        for (int i = 0; i < DEF_BAR_COUNT; ++i) {
            // Example: a bar of 3 samples totalling 3.96 kcal gives 3.96 / (3 × 0.66 × 4) = 0.5,
            // which is half the baseline height.
            float persent = i >= histogram_newdata.length ? 0 : histogram_newdata[i] / (timekcal[i] * MAX_KCAL_PER_SEC * DEF_TIME_TEXT_COUNT);
            // Values of 0.9 or more become a random fraction between 0.90 and 1.00, then are
            // capped at 1.
            if (persent >= 0.9f) {
                persent = (float) (Math.random() * 10 / 100) + 0.9f;
            }
            if (persent > 1) {
                persent = 1;
            }
            int heightOffset = Math.round(mLineHeight * persent);
            mDatas.add(heightOffset);
        }
        if (useAnim) {
            // A call while the animation is running only swaps the data, which later frames pick
            // up.
            if (mAnimator != null && !mAnimator.isStarted()) {
                mAnimator.start();
            }
        } else {
            canShow = true;
            postInvalidate();
        }
    }

    /**
     * show only for week and month
     *
     * @param objects  datasource
     * @param type     chart type
     * @param texts    bottom text
     */
    public void showWeekOrMonth(List<Float> objects, int type, List<String> texts) {
        // Values are already fractions of the full bar height, and the labels replace any previous
        // ones.
        useAnim = true;
        mType = type;
        if (mBottomTexts != null) {
            mBottomTexts.clear();
        } else {
            mBottomTexts = new ArrayList<>();
        }
        mBottomTexts.addAll(texts);

        mBarSpacing = (mWidth - mBarWidth * mBottomTexts.size()) / (mBottomTexts.size() - 1);

        if (mDatas != null) {
            mDatas.clear();
        } else {
            mDatas = new ArrayList<>();
        }
        // With no values, or only zeros, no bars are stored, but labels are still drawn.
        if (objects == null || objects.size() == 0 || isEmpty(objects)) {
            canShow = true;
            postInvalidate();
            return;
        }

        for (int i = 0; i < objects.size(); ++i) {
            float persent = objects.get(i);
            if (persent >= 0.9f) {
                persent = (float) (Math.random() * 10 / 100) + 0.9f;
            }
            if (persent > 1) {
                persent = 1;
            }
            int barHeight = Math.round(mLineHeight * persent);
            mDatas.add(barHeight);
        }
        // Spacing follows the bar count when there are several bars, otherwise the label count.
        if (mDatas != null && mDatas.size() > 1) {
            mBarSpacing = (mWidth - mBarWidth * mDatas.size()) / (mDatas.size() - 1);
        } else if (mBottomTexts != null && mBottomTexts.size() > 1) {
            mBarSpacing = (mWidth - mBarWidth * mBottomTexts.size()) / (mBottomTexts.size() - 1);
        }
        if (useAnim) {
            if (mAnimator != null && !mAnimator.isStarted()) {
                mAnimator.start();
            }
        } else {
            canShow = true;
            postInvalidate();
        }
    }

    /**
     * True only when every value equals zero.
     */
    private boolean isEmpty(List<Float> objects) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) != 0f) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling and removing the listener stops redraws after detach; mDatas becomes null, so
        // only the grid and labels draw until the next show call.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }

        if (mDatas != null) {
            mDatas.clear();
            mDatas = null;
        }
    }

    /**
     * 把数据源处理成课程图表的样子。
     * 有的课程数据源比图表的列数多，还是少，只要保证kcal的总和不变就行。
     * 图表列数为 [DEF_BAR_COUNT]
     *
     * @param calories 数据源
     */
    private float[] getCalorieHistogramNewData(List<Double> calories) {
        // Regroups samples into 20 bars while keeping the kcal total: the first peakValue bars
        // take aver_data samples each and the rest take one fewer. Example: 50 samples give
        // aver_data 3 and peakValue 10, so bars 1–10 sum 3 samples and bars 11–20 sum 2, covering
        // all 50.
        float[] newdata = new float[DEF_BAR_COUNT];
        int aver_data = (int) Math.ceil(calories.size() / (float) DEF_BAR_COUNT);
        int peakValue = calories.size() % DEF_BAR_COUNT == 0 ? DEF_BAR_COUNT : calories.size() % DEF_BAR_COUNT;
        if (calories != null) {
            double kcalPérFive = 0;
            for (int i = 0, j = 1, k = 1; i < calories.size(); i++) {
                kcalPérFive += calories.get(i);
                if ((j > 0) && (j <= peakValue)) {
                    // k counts samples in the current bar; after a bar is stored it resets to 0
                    // and the k++ below restarts it at 1.
                    if (k == aver_data) {
                        newdata[j - 1] = (float) kcalPérFive;
                        k = 0;
                        kcalPérFive = 0;
                        j++;
                    }
                } else if ((peakValue < j) && (j <= DEF_BAR_COUNT)) {
                    // In the second phase a bar closes one sample earlier. With fewer than 20
                    // samples, aver_data is 1 and the bars past the sample count stay 0.
                    if (k == aver_data - 1) {
                        newdata[j - 1] = (float) kcalPérFive;
                        k = 0;
                        kcalPérFive = 0;
                        j++;
                    }
                }
                k++;
            }
        }
        return newdata;
    }

    /**
     * Samples per bar for each index, used in show as the divisor for each bar sum: aver_data up
     * to peakValue and aver_data − 1 after.
     */
    private int[] getTimekcal(int length) {
        int[] timekcal = new int[length];
        int aver_data = (int) Math.ceil(length / (float) DEF_BAR_COUNT);
        int peakValue = length % DEF_BAR_COUNT == 0 ? DEF_BAR_COUNT : length % DEF_BAR_COUNT;
        for (int i = 0; i < length; i++) {
            if (i <= peakValue) {
                timekcal[i] = aver_data;
            } else {
                timekcal[i] = aver_data - 1;
            }
        }
        return timekcal;
    }

}
