/*
 * Draws a line chart whose points are fractions of a fixed plot height, joined by smooth cubic
 * curves over five horizontal grid lines, with x-axis labels below and a gradient fill under the
 * line. show() replaces the data and labels, clears isInitialized and restarts an ObjectAnimator
 * that drives setPercentage from 0 to 1. Each onDraw first lets setupLine build the curve, its
 * PathMeasure and the gradient once per data set, then draws the grid, the labels and the revealed
 * part of the line. Layout values such as mHeight, yOrigin and xInterval come from prepreCalculate
 * and onMeasure and are shared by every draw step.
 */
package com.rennorel.android.biz.course.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线统计图
 */
public class LineChartView extends View {
    private static final int TYPE_WEEK = 1;
    private static final int TYPE_MONTH = 2;

    private static final String DEF_SINGLE_NUM = "0";
    private static final String DEF_DOUBLE_NUM = "00";

    /**
     * Default gap in pixels (not converted from dp) between the plot bottom and the label row; it
     * is part of mHeight.
     */
    private static final int DEF_TEXT_MARGIN_TOP = 18;

    //坐标轴 画笔
    private Paint mPaintAxes;
    //文字 画笔
    private Paint mPaintText;
    //折线 画笔
    private Paint mPaintLine;
    //渐变色 画笔
    private Paint mPaintShader;
    //坐标轴颜色
    private int mAxesColor;
    //文字颜色
    private int mTextColor;
    //折线颜色
    private int mLineColor;
    //坐标轴宽度
    private float mAxesWidth;
    //文字大小
    private float mTextSize;

    //渐变色颜色 数组
    private int[] mShadeColors;

    //默认Y轴最大高度(dp)，代表100%
    private static final int MAX_HEIGHT = 200;
    //有效显示高度
    private float mHeight;
    //Y轴最大高度(px)
    private int mYMaxHeight;

    private float mWidth;
    private List<Float> mValues;
    private List<String> mTexts;
    private float xOrigin, yOrigin;
    private float xInterval;
    private float mProgress;
    private boolean isInitialized = false;
    /**
     * Receives the x and y of the line's current end point from PathMeasure.getPosTan on every
     * frame.
     */
    private float[] aCoordinates = new float[]{0f, 0f};
    private PathMeasure measure;
    private Path mPath;
    private Path mPathShader;
    private float mSingleNumTextWidth; //单个数字宽度
    private float mDoubleNumTextWidth; //2个数字宽度
    private Interpolator interpolator;

    private int mTextMarginTop = DEF_TEXT_MARGIN_TOP; //坐标点距离文字内容距离
    private Rect mTextRect = new Rect();
    private float mTextHeight;
    private int paintLineWidth = 4; //折线宽度

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //xml 中 自定义属性配置
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lineChartView);
        // Attributes are read by position in the lineChartView styleable, with the hard-coded
        // defaults used when the XML omits them.
        mAxesColor = ta.getColor(0, Color.parseColor("#CCCCCC"));
        mAxesWidth = ta.getDimension(1, 1);
        mTextColor = ta.getColor(5, Color.parseColor("#ABABAB"));
        mTextSize = ta.getDimension(6, 20);
        mLineColor = ta.getColor(3, 0xffff0000);

        int yMaxDp = ta.getInteger(4, MAX_HEIGHT);
        mYMaxHeight = DisplayUtils.dp2px(getContext(), yMaxDp);

        ta.recycle();

        mValues = new ArrayList<>();
        mTexts = new ArrayList<>();

        mShadeColors = new int[]{0xFFFF5C4D, 0x80FF5C4D, 0x03FF5C4D};
        mAxesWidth = 1;


        // initPaint must run first, because prepreCalculate measures text with mPaintText;
        // initAnim comes last and starts the reveal animation at once.
        initPaint();
        prepreCalculate();

        initAnim();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidthSpec = widthMeasureSpec;
        int newHeightSpec = heightMeasureSpec;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            // Without an exact height the view asks for its padding plus mHeight, the plot height
            // and the label row together.
            int expectedHeight = (int) (getPaddingTop() + getPaddingBottom() + mHeight);
            newHeightSpec = MeasureSpec.makeMeasureSpec(expectedHeight, MeasureSpec.EXACTLY);
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // mWidth is the spec size without padding, and drawing spans x from xOrigin to mWidth.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            int expectedWidth = (int) (getPaddingRight() + getPaddingLeft() + mWidth);
            newWidthSpec = MeasureSpec.makeMeasureSpec(expectedWidth, MeasureSpec.EXACTLY);
        } else {
            newWidthSpec = MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(newWidthSpec, newHeightSpec);
        // Spacing puts the first point at xOrigin and the last at mWidth: 4 values on 600 px give
        // 200 px steps.
        xInterval = (mWidth - xOrigin) / (mValues.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //折线的渐变色、坐标信息初始化
        setupLine();

        //坐标轴线
        drawAxes(canvas);
        //底部文字
        drawText(canvas);
        //绘制 折线图线
        drawLineAndShader(canvas);
    }

    private void drawLineAndShader(Canvas canvas) {
        //折线的path信息
        if (measure == null) {
            return;
        }
        if (mValues == null || mValues.size() == 0) {
            return;
        }
        float len = measure.getLength();
        // Dash on and off lengths both equal the path length; a phase of len minus progress*len
        // leaves only the first progress*len visible, e.g. len 1000 and progress 0.3 give phase
        // 700 and a 300 px line.
        DashPathEffect effect = new DashPathEffect(new float[]{len, len}, len - mProgress * len);
        mPaintLine.setPathEffect(effect);
        canvas.drawPath(mPath, mPaintLine);

        mPathShader.reset();
        // The end point of the revealed part is needed so that the fill can drop straight down
        // from it to the baseline.
        measure.getPosTan(measure.getLength() * mProgress, aCoordinates, null);
        measure.getSegment(0, mProgress * measure.getLength(), mPathShader, true);
        // Closing down to the baseline at the current x and back to xOrigin turns the revealed
        // curve into the area that the gradient fills.
        mPathShader.lineTo(aCoordinates[0], yOrigin + paintLineWidth / 2f);
        mPathShader.lineTo(xOrigin, yOrigin + paintLineWidth / 2f);
        mPathShader.close();
        canvas.drawPath(mPathShader, mPaintShader);
    }

    /**
     * 折线线条绘制初始化，各点坐标构成路径
     */
    private void setupLine() {
        // The path is built once per data set; setValues clears isInitialized so new data rebuilds
        // it, and an empty list leaves nothing to build.
        if (isInitialized || mValues.size() <= 0) {
            return;
        }
        if (mPath != null) {
            mPath.reset();
        }
        float itemWidth = 0 * xInterval + xOrigin;
        // Half the stroke width shifts every y down so that a value of 1 at the top does not clip
        // the stroke; the grid lines use the same offset.
        float lineWidth = paintLineWidth / 2f;
        // start
        PointF itemStartPointF = new PointF();
        // Values are fractions of the plot height, with 1 at the top and 0 at the baseline:
        // yOrigin 400 and value 0.25 give y = 300 + 2 = 302.
        itemStartPointF.set(itemWidth, yOrigin * (1 - mValues.get(0)) + lineWidth);
        // move
        mPath.moveTo(itemStartPointF.x, itemStartPointF.y);
        for (int i = 1; i < mValues.size(); i++) {
            float curItemWidthF = i * xInterval + xOrigin;
            //item坐标
            PointF point1 = new PointF();
            point1.set(curItemWidthF, yOrigin * (1 - mValues.get(i)) + lineWidth);

            //贝塞尔曲线
            float x2 = itemStartPointF.x + (curItemWidthF - itemStartPointF.x) / 2;
            //贝塞尔曲线控制点1
            PointF point2 = new PointF();
            point2.set(x2, itemStartPointF.y);

            //贝塞尔曲线控制点2
            PointF point3 = new PointF();
            point3.set(x2, point1.y);
            mPath.cubicTo(point2.x, point2.y, point3.x, point3.y, point1.x, point1.y);
            itemStartPointF = point1; //更新 startPoint
        }
        // PathMeasure gives the length and positions that drawLineAndShader uses for the
        // progressive reveal.
        measure = new PathMeasure(mPath, false);

        //是否绘制渐变色
        if (mShadeColors == null) {
            mPaintShader.setColor(Color.argb(0, 0, 0, 0));
        } else {
            // Vertical gradient from the top of the view to its bottom, spread across the shade
            // colors in order.
            LinearGradient shader = new LinearGradient(0, 0, 0, getHeight(), mShadeColors, null, Shader.TileMode.CLAMP);
            mPaintShader.setShader(shader);
        }
        isInitialized = true;
    }


    /**
     * 绘制X刻度文字
     */
    private void drawText(Canvas canvas) {
        float itemWidth = 0 * xInterval + xOrigin;
        for (int i = 0; i < mTexts.size(); i++) {
            String text = mTexts.get(i);
            float textX;
            float curItemWidth = itemWidth + i * xInterval;
            float textWidth = mPaintText.measureText(text);
            float startX = curItemWidth - textWidth / 2;
            // The first label is left-aligned at its point and the last right-aligned, so both
            // edge labels stay within 0..mWidth; the labels in between are centred on their
            // points.
            if (i == 0) { // 第一位文字
                textX = curItemWidth;
            } else if (i == mTexts.size() - 1) { // 最后一位文字
                textX = curItemWidth - textWidth;
            } else {
                textX = startX;
            }
            //画文字
            canvas.drawText(text, textX, mHeight, mPaintText);
        }
    }

    /**
     * 绘制坐标轴
     */
    private void drawAxes(Canvas canvas) {

        //x轴
        canvas.drawLine(xOrigin, paintLineWidth / 2f, mWidth, paintLineWidth / 2f, mPaintAxes);
        // Grid lines sit at 0, 1/4, 1/2, 3/4 and all of yOrigin plus half the stroke width: with
        // yOrigin 400 these are y = 2, 102, 202, 302 and 402.
        canvas.drawLine(xOrigin, yOrigin / 4 + paintLineWidth / 2f, mWidth, yOrigin / 4 + paintLineWidth / 2f, mPaintAxes);
        canvas.drawLine(xOrigin, yOrigin / 4 * 2 + paintLineWidth / 2f, mWidth, yOrigin / 4 * 2 + paintLineWidth / 2f, mPaintAxes);
        canvas.drawLine(xOrigin, yOrigin / 4 * 3 + paintLineWidth / 2f, mWidth, yOrigin / 4 * 3 + paintLineWidth / 2f, mPaintAxes);
        canvas.drawLine(xOrigin, yOrigin + paintLineWidth / 2f, mWidth, yOrigin + paintLineWidth / 2f, mPaintAxes);
    }

    /**
     * 0.0f~1.0f 折线绘制比例
     *
     * @param percentage
     */
    public void setPercentage(float percentage) {
        // The animator reaches this method through the property name "percentage", so its 0 to 1
        // range always passes this check.
        if (percentage < 0.0f || percentage > 1.0f) {
            throw new IllegalArgumentException("setPercentage not between 0.0f and 1.0f");
        }
        mProgress = percentage;
        invalidate();
    }

    private void prepreCalculate() {
        mSingleNumTextWidth = mPaintText.measureText(DEF_SINGLE_NUM);
        mDoubleNumTextWidth = mPaintText.measureText(DEF_DOUBLE_NUM);
        mPaintText.getTextBounds(DEF_SINGLE_NUM, 0, DEF_SINGLE_NUM.length(), mTextRect);
        mTextHeight = mTextRect.height();
        // With a 400 px plot, an 18 px margin and 14 px text this gives 400 + 18 + 14 + 2 = 434
        // px.
        mHeight = mYMaxHeight + mTextMarginTop + mTextHeight + paintLineWidth / 2f;//走势图总高度，含底部文字
        xOrigin = 0; //走势图起始点 x坐标
        // yOrigin is the baseline y, the bottom of the plot area, since value 0 maps to y =
        // yOrigin.
        yOrigin = mYMaxHeight;
    }

    private void startAnim(long duration) {
        // Cancelling stops any reveal still running, so new data always animates from 0 to 1 over
        // the given duration.
        if (anim == null) {
            initAnim();
        } else {
            anim.cancel();
        }
        anim.setDuration(duration);
        anim.start();
    }

    private ObjectAnimator anim;

    private void initAnim() {
        // The animator calls setPercentage on this view by reflection and captures the
        // interpolator held at the time it is created.
        anim = ObjectAnimator.ofFloat(LineChartView.this, "percentage", 0.0f, 1.0f);
        anim.setInterpolator(interpolator);
        anim.start();
    }

    /**
     * 设置线条绘制的 Interpolator，默认是线性
     */
    public void setInterpolator(Interpolator interpolator) {
        // Only stored; initAnim reads it when it creates an animator.
        this.interpolator = interpolator;
    }

    /**
     * 渐变色 颜色
     *
     * @param colors 颜色
     */
    public void setShadeColors(@ColorInt List<Integer> colors) {
        // Copied into an int array for LinearGradient; setupLine reads it the next time the path
        // is rebuilt.
        mShadeColors = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            mShadeColors[i] = colors.get(i);
        }
    }

    /**
     * 获取折线各点的值
     */
    public List<Float> getValues() {
        // Returns the internal list, so changes made through it affect the chart.
        return mValues;
    }

    /**
     * 设置数据，也可以作为刷新
     *
     * @param d    折线数据
     * @param text x轴 刻度文字
     */
    private void setValues(List<Float> d, List<String> text) {
        //清除原有数据
        if (mTexts == null) {
            mTexts = new ArrayList<>();
        }
        mTexts.clear();
        mTexts.addAll(text);
        // Spacing here comes from the label count, while onMeasure uses the value count.
        xInterval = (mWidth - xOrigin) / (mTexts.size() - 1);
        if (mValues != null) {
            mValues.clear();
        }
        if (mPath != null) {
            mPath.reset();
        }
        if (mPathShader != null) {
            mPathShader.reset();
        }
        // Null, empty or all-zero data leaves mValues empty, so setupLine and drawLineAndShader
        // skip the line and only the grid and labels are redrawn.
        if (d == null || d.size() == 0 || isEmpty(d)) {
            postInvalidate();
            return;
        } else {
            if (mValues != null) {
                mValues.clear();
            }
        }

        if (mValues != null) {
            mValues.addAll(d);
            // Clearing the flag makes the next onDraw rebuild the path for the new values before
            // the one-second reveal plays.
            isInitialized = false;
            startAnim(1000);
        }
    }

    public void show(List<Float> d, List<String> text) {
        setValues(d, text);
    }

    private boolean isEmpty(List<Float> values) {
        for (int i = 0; i < values.size(); i++) {
            // Each Float is unboxed and compared with 0.0; an empty list also returns true.
            if (values.get(i) != 0.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 绘制画笔初始化
     */
    private void initPaint() {
        // Linear is the default; setInterpolator can replace it before an animator is created.
        interpolator = new LinearInterpolator();

        //坐标轴
        mPaintAxes = new Paint();
        mPaintAxes.setColor(mAxesColor);
        mPaintAxes.setShader(null);
        mPaintAxes.setStrokeWidth(mAxesWidth);
        mPaintAxes.setDither(true);
        mPaintAxes.setAntiAlias(true);

        //刻度文字
        mPaintText = new Paint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setDither(true);
        mPaintText.setTextSize(mTextSize);
        mPaintText.setColor(mTextColor);
        mPaintText.setTextAlign(Paint.Align.LEFT);

        //数据折线
        mPaintLine = new Paint();
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setDither(true);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStrokeWidth(paintLineWidth);
        mPaintLine.setColor(mLineColor);
        mPath = new Path();
        mPathShader = new Path();
        //折线value 渐变色
        mPaintShader = new Paint();
        mPaintShader.setAntiAlias(true);
        mPaintShader.setDither(true);
        // Alpha 122 of 255 is applied on top of the gradient colors, so the fill is about half
        // transparent.
        mPaintShader.setAlpha(122);
    }

    public void setAxesColor(final int axesColor) {
        // Stored only; mPaintAxes took its color from this field in initPaint, during
        // construction.
        mAxesColor = axesColor;
    }

    public void setAxesWidth(final float axesWidth) {
        mAxesWidth = axesWidth;
    }

    public void setTextColor(final int textColor) {
        mTextColor = textColor;
    }

    public void setTextSize(final float textSize) {
        mTextSize = textSize;
    }

    public void setLineColor(final int lineColor) {
        mLineColor = lineColor;
    }
}
