/*
 * Shows a number as a rolling counter: each call to setTargetNumber builds a list of intermediate
 * labels, and the view animates upward through them until it settles on the final label.
 * setTargetNumber sizes the view from the final label's text width, prepares the top and bottom
 * fade gradients, fills mFlipNumbers through buildData according to the value type, and starts the
 * animator set through show. Each animation cycle moves the current label up and out while the
 * next label rises in and fades in; every repeat advances curShowIndex, and onDraw reads that
 * shared state. In SELF_INCREASE mode, mCurNumberStr carries the last value from one call to the
 * next, so later calls count up from it.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供数字自增滚动效果
 */
public class FlipNumberView extends View {
    private static final String TAG = "FlipNumberView";
    private final static int DEF_TEXT_COLOR = 0xFFFFFF;
    private final static int DEF_FONTSIZE = 80;
    private final static int DEF_MASK_COLOR = 0x000000;
    public final static String NUMBER_INT = "INT";
    public final static String NUMBER_MINUTE_SECOND = "MINUTE_SECOND";
    public final static String NUMBER_SELF_INCREASE = "SELF_INCREASE";
    /**
     * These are the cell counts buildIntNum and buildSeconds2MSNum receive. With 15 cells, a long
     * range is cut into 14 evenly spaced labels plus the exact final value.
     */
    private final static int COUNT_TWO_DIGIT_TYPE = 15; //两位数时显示的格子数
    private final static int COUNT_THREE_DIGIT_TYPE = 15; //三位数时显示的格子数
    private final static int COUNT_FOUR_DIGIT_TYPE = 15; //四位数时显示的格子数
    private final static int COUNT_FIVE_DIGIT_TYPE = 15; //五位数时显示的格子数

    private final static int DEF_COUNT = 15; //显示的格子数（每个数字）
    /**
     * Length in milliseconds of one transition between two adjacent labels; the whole roll lasts
     * this times the list size.
     */
    private final static int DEF_DURATION = 140;

    private int mWidth = 0;
    private int mHeight = 0;
    private int mTextHeight = 0;
    private Paint mPaint;
    private int mColor = DEF_TEXT_COLOR;
    private Rect mTextRect = new Rect();
    private int fontSize = DEF_FONTSIZE;
    private int mCenterY = 0;

    private String curNumberType = NUMBER_INT;
    private String mTargetNumberStr = "";
    private String mCurNumberStr = ""; //self-increase 时需要缓存一下
    /**
     * Index into mFlipNumbers of the label moving out; the label at curShowIndex + 1 is the one
     * moving in.
     */
    private int curShowIndex = 0;

    /**
     * The ordered labels shown during one roll. Every build method clears it before filling, so it
     * only ever holds the current target's sequence.
     */
    private List<String> mFlipNumbers = new ArrayList<String>();
    /**
     * Vertical offsets added to the baseline mCenterY for the incoming and outgoing labels,
     * written by the animator update listeners.
     */
    private float mCurInHeight, mCurOutHeight;
    private float mCurrentAlphaValue; //当前Alpha值
    private boolean canShow = false; //调用setTargetNumber之前不显示内容

    /**
     * Its text bounds set the height of the view, the baseline and the masks, so all label types
     * share one fixed height whatever digits they hold.
     */
    private String msStrMeasureTextTemplate = "8.88"; //用于测量文字高度的模板字符串

    private ValueAnimator animator, animator1, animator2;
    private AnimatorSet animatorSet;
    private int mDuration = DEF_DURATION;

    public FlipNumberView(Context context) {
        super(context);
        initPaint();
        preCalculation();
        initAnim();
    }

    public FlipNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read before initPaint because the paint takes mColor and fontSize
        // from them. initPaint runs before preCalculation, which measures with that paint, and
        // preCalculation runs before initAnim, whose ranges use mCenterY.
        obtainStyledAttributes(attrs);
        initPaint();
        preCalculation();
        initAnim();
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.flipNumberView);
        mColor = t.getColor(1, DEF_TEXT_COLOR);
        // The text size attribute is read as a plain integer in dp and converted to pixels.
        float tempTextSize = t.getInteger(2, DEF_FONTSIZE);
        fontSize = DisplayUtils.dp2px(getContext(), tempTextSize);
        maskColor = t.getColor(0, DEF_MASK_COLOR);
        t.recycle();
    }

    private void initPaint() {
        AssetManager assets = getContext().getAssets();
        String fontPath = "DIN_Alternate_Bold.ttf";
        Typeface tf = Typeface.createFromAsset(assets, fontPath);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(mColor);
        mPaint.setTextSize(fontSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(tf);


        //init mask
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
    }

    /**
     * 组装数据list
     * @param value
     * @param valueType
     */
    private void buildData(String value, String valueType) {
        // The INT and MINUTE_SECOND types parse value with Integer.parseInt, so a non-integer
        // string throws NumberFormatException. Any type not listed leaves the list as it was.
        if (valueType.equals(NUMBER_INT)) {
            int targetNumber = Integer.parseInt(value);
            buildIntNum(targetNumber, COUNT_TWO_DIGIT_TYPE);
        } else if (valueType.equals(NUMBER_MINUTE_SECOND)) {
            buildSeconds2MSNum(value, COUNT_THREE_DIGIT_TYPE);
        } else if (valueType.equals(NUMBER_SELF_INCREASE)) {
            buildSelfIncreaseData(value);
        }
    }

    /**
     * 创建组装数字格式的数字list
     * @param number
     * @param TYPE
     */
    private void buildIntNum(int number, int TYPE) {
        if (null != mFlipNumbers && mFlipNumbers.size() > 0) {
            mFlipNumbers.clear();
        }
        DecimalFormat df = new DecimalFormat("00000");
        // Up to 15, each integer gets its own label: 7 gives "0" to "7", and 12 gives "00" to
        // "12", padded so the text width stays steady.
        if (number <= TYPE) {//数量少，一个整数占一个格子
            for (int i = 0; i < number + 1; i++) {
                if (number < 10) {
                    mFlipNumbers.add(String.valueOf(i));
                } else {
                    DecimalFormat de = new DecimalFormat("00");
                    mFlipNumbers.add(de.format(i));
                }
            }
        } else {//数量多。平分TYPE个格子
            // The pattern width matches the digit count of number, so the intermediate labels line
            // up with the final one. Above 99999 no branch matches and the initial "00000" pattern
            // is kept.
            if (number > TYPE && number < 100) {
                df = new DecimalFormat("00");
            } else if (number >= 100 && number < 1000) {
                df = new DecimalFormat("000");
            } else if (number >= 1000 && number < 10000) {
                df = new DecimalFormat("0000");
            } else if (number >= 10000 && number < 100000) {
                df = new DecimalFormat("00000");
            }
            addNumByRules(number, TYPE, df);
        }
    }

    /**
     * Emits TYPE - 1 evenly spaced values starting at 0, then the exact number. For 300 with TYPE
     * 15, the step is 20, giving "000", "020" and so on up to "260", then "300", which makes 15
     * labels.
     */
    private void addNumByRules(int number, int TYPE, DecimalFormat df) {
        float f1 = (float) number / (float) TYPE;
        float f2 = 0;
        for (int j = 0; j < TYPE - 1; j++) {
            int temp2 = Math.round(f2);
            mFlipNumbers.add(df.format(temp2));
            f2 = f2 + f1;
        }
        // The final label is appended unformatted so the roll ends exactly on the requested value.
        mFlipNumbers.add(number + "");
    }

    /**
     * 格式化数字秒
     * @param number
     */
    private void buildSeconds2MSNum(String number, int TYPE) {
        if (mFlipNumbers != null && mFlipNumbers.size() > 0) {
            mFlipNumbers.clear();
        }
        // The input is a count of seconds, shown as minutes plus tenths of a minute. For 125
        // seconds, min is 2 and the remainder 5 gives 5 * 10 / 60 = 0.83, rounded up to 1, so the
        // final label is "2.1".
        int sec = Integer.parseInt(number);
        int min = sec / 60;
        float f = (sec % 60) * 10 / 60f;
        // Values of 9 or more are capped at 9 because rounding up a remainder such as 59 seconds
        // (9.83) would give 10 and a two-digit tail such as "x.10".
        int secNew = f >= 9 ? 9 : (int) Math.ceil(f);

        // Under a minute, the labels step by tenths: 30 seconds gives secNew 5 and the labels
        // "0.0" to "0.5".
        if (min == 0) { //只有秒
            for (int i = 0; i < secNew + 1; i++) {
                mFlipNumbers.add("0." + i);
            }
        } else {
            // From one minute up, the total seconds are split into 15 cells. For 125 seconds, the
            // step is 8.33, so cell 1 is 8 seconds, shown as "0.1" because 80 / 60 rounds to 1.
            float f1 = (float) sec / (float) TYPE;
            float f2 = 0;
            for (int j = 0; j < TYPE - 1; j++) {
                int temp2 = Math.round(f2);
                int minTemp = temp2 / 60;
                int secTemp = Math.round((temp2 % 60) * 10 / 60f);
                // When the final minute count has two digits, intermediate minutes are zero-padded
                // ("05.3") so the label width does not jump.
                if (min >= 10) {
                    mFlipNumbers.add("" + (minTemp >= 10 ? new StringBuilder() : new StringBuilder().append("0")).append(minTemp).append(".").append(secTemp));
                } else {
                    mFlipNumbers.add(minTemp + "." + secTemp);
                }
                f2 = f2 + f1;
            }
            mFlipNumbers.add("" + min + "." + secNew);
        }
    }

    /**
     * @deprecated
     * 暂未使用
     * 创建组装m.s格式的数字list
     * @param number
     */
    @Deprecated
    private void buildMSNum(String number) {
        if (mFlipNumbers != null && mFlipNumbers.size() > 0) {
            mFlipNumbers.clear();
        }
        if (number.contains(".")) {
            String[] split = number.split("\\.");
            if (split.length == 2) {
                int min = Integer.parseInt(split[0]);
                int sec = Integer.parseInt(split[1]);

                if (min == 0) { //只有秒
                    for (int i = 0; i < sec + 1; i++) {
                        mFlipNumbers.add("0." + i);
                    }
                } else if (min > 0 && min <= 10) {  //组合树小于10
                    addSmallMSByRules(min, sec);
                } else if (min > 10 && min <= 30) { //组合树10~30
                    addNormalMSByRules(min, sec);
                } else if (min > 30 && min < 100) {
                    addBigMSByRules(min, sec, COUNT_TWO_DIGIT_TYPE);
                } else if (min >= 100 && min < 1000) {
                    addBigMSByRules(min, sec, COUNT_THREE_DIGIT_TYPE);
                } else if (min >= 1000 && min < 10000) {
                    addBigMSByRules(min, sec, COUNT_FOUR_DIGIT_TYPE);
                }
            }
        }
    }

    /**
     * 规则一（分数不大于10）
     * 15个格子平分给每一分钟
     * 最后以.sec结尾
     * @param min
     * @param sec
     */
    private void addSmallMSByRules(int min, int sec) {
        // The caller passes min between 1 and 10. For min 3, each minute gets 15 / 3 = 5 labels
        // spaced 59 / 5 = 11.8 apart: "i.0", "i.12", "i.24", "i.35", then "i.59".
        int Size = COUNT_TWO_DIGIT_TYPE / min;
        float f = 59 / (float) Size;
        for (int i = 0; i < min + 1; i++) {
            if (i == min) {
                addLastMin(min, sec);
            } else {
                float f2 = 0;
                for (int j = 0; j < Size - 1; j++) {
                    int temp2 = Math.round(f2);
                    mFlipNumbers.add(i + "." + temp2);
                    f2 = f2 + f;
                }
                mFlipNumbers.add(i + ".59");
            }
        }
    }

    /**
     * 规则二（分数10~30）
     * @param min
     * @param sec
     */
    private void addNormalMSByRules(int min, int sec) {
        for (int i = 0; i < min + 1; i++) {
            if (i == min) {
                addLastMin(min, sec);
            } else {
                // Even minutes yield "i.1", "i.29", "i.59", and odd minutes yield "i.1", "i.29",
                // "i.58".
                int startOffset = i % 2;
                mFlipNumbers.add(i + ".1");
                mFlipNumbers.add(i + "." + (59 - startOffset) / 2);
                mFlipNumbers.add(i + "." + (59 - startOffset));
            }
        }
    }

    /**
     * 规则三（分数大于30） 分数平分TYPE个格子
     * @param min     分
     * @param TYPE    格子数
     */
    private void addBigMSByRules(int min, int sec, int TYPE) {
        float f1 = min / (float) TYPE;
        float f2 = 0;
        for (int j = 0; j < TYPE - 1; j++) {
            int temp2 = Math.round(f2);

            // This spreads the minute values over TYPE - 1 steps, with two labels per step: even
            // steps add "t.1" and "t.59", and odd steps add "t.29" and "t.58".
            int startOffset = j % 2;
            mFlipNumbers.add(temp2 + "." + ((startOffset == 0) ? 1 : (59 - startOffset) / 2));
            mFlipNumbers.add(temp2 + "." + (59 - startOffset));
            f2 = f2 + f1;
        }

        addLastMin(min, sec);
    }

    /**
     * Ends the sequence on the final minute: sec 7 with min 3 adds "3.0", "3.3", "3.7". When sec /
     * 2 is 0 (sec 1), only "3.0" and "3.1" are added, and sec 0 adds just "3.0".
     */
    private void addLastMin(int min, int sec) {
        int tempS;
        mFlipNumbers.add(min + ".0");
        if (sec > 0) {
            if ((tempS = sec / 2) == 0) {
                mFlipNumbers.add(min + "." + sec);
            } else {
                mFlipNumbers.add(min + "." + tempS);
                mFlipNumbers.add(min + "." + sec);
            }
        }
    }

    /**
     * 判断是否是整数
     * @param number
     * @return
     */
    private boolean isIntegerNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Accepts an optional leading minus followed by one or more digits, after trimming
        // whitespace; an empty or null input returns false first.
        if (number.trim().matches("-{0,1}\\d+")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是秒的格式
     * @param number
     * @return
     */
    private boolean isMSNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Accepts an optional sign, optional integer digits, a dot and at least one fractional
        // digit, so ".5" matches and "5." does not.
        if (number.trim().matches("(\\-|\\+){0,1}\\d*\\.\\d+")) {
            return true;
        }
        return false;
    }

    /**
     * 同比累加数字格式
     * ps。需要setTargetNumber配合才行
     * @param number
     */
    private void buildSelfIncreaseData(String number) {
        // mCurNumberStr must already hold an integer, which drawText stores on the first
        // self-increase call. With "5" stored and "8" requested, the labels are "5", "6", "7",
        // "8".
        int oldNumber = Integer.parseInt(mCurNumberStr);
        int newNumber = Integer.parseInt(number);

        if (null != mFlipNumbers && mFlipNumbers.size() > 0) {
            mFlipNumbers.clear();
        }
        // A value equal to or below the stored one is not rolled; it becomes a single label, and
        // show then runs one static cycle.
        if (newNumber > oldNumber) {
            for (int i = oldNumber; i <= newNumber; i++) {
                mFlipNumbers.add(String.valueOf(i));
            }
        } else {
            mFlipNumbers.add(number);
        }
        // The stored value is updated here, before the animation plays, so the next call counts up
        // from this target.
        mCurNumberStr = number;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Any non-exact mode is replaced by an exact size of padding plus the text-derived mWidth
        // and mHeight, which calculationWidth sets for each new target.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingTop() + getPaddingBottom() + mHeight), MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingRight() + getPaddingLeft() + mWidth), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The masks are drawn after the text so the gradients fade the labels as they cross the
        // top and bottom edges.
        drawText(canvas);
        drawMask(canvas);
    }

    private void preCalculation() {
        mPaint.getTextBounds(msStrMeasureTextTemplate, 0, msStrMeasureTextTemplate.length(), mTextRect);
        mTextHeight = mTextRect.height();
        // For a text height of 100 px, the view is 140 px tall, with the baseline at 120 px. That
        // leaves room above for the outgoing label and below for the incoming one.
        mHeight = Math.round(mTextHeight * 1.4f);
        mCenterY = Math.round(mTextHeight * 1.20f);
    }

    /**
     * 计算宽度
     * @param number
     */
    private void calculationWidth(String number, String curNumberType) {
        // MINUTE_SECOND widths are measured on the final "m.t" label, built with the same
        // conversion as buildSeconds2MSNum, rather than on the raw second count.
        if (curNumberType.equals(NUMBER_MINUTE_SECOND)) {
            int totalSec = Integer.parseInt(number);
            int min = totalSec / 60;
            float f = (totalSec % 60) * 10 / 60f;
            int newSec = f >= 9 ? 9 : (int) Math.ceil(f);
            number = min + "." + newSec;
        }
        mWidth = (int) mPaint.measureText(String.valueOf(number));
        maskWidth = mWidth;
        maskHeight = mTextHeight * 0.15f;
        // requestLayout follows so onMeasure runs again with the new mWidth; the masks span the
        // same width.
        setMeasuredDimension(mWidth, mHeight);
        requestLayout();
    }

    /**
     * 设置目标数字及其类型，并开始滚动动画
     */
    public synchronized void setTargetNumber(String value, String valueType) {
        mTargetNumberStr = value;
        curNumberType = valueType;

        calculationWidth(value, valueType);

        //init LinearGradient
        topLinearGradient = new LinearGradient(0f, 0f, 0f, maskHeight, maskColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        // The top gradient fades from maskColor to transparent over maskHeight; the bottom one
        // fades in the reverse direction, from 1.25 text heights down to mHeight.
        bottomLinearGradient = new LinearGradient(0f, mTextHeight * 1.25f, 0f, mHeight, Color.TRANSPARENT, maskColor, Shader.TileMode.CLAMP);

        // "0" and the first self-increase call skip the build and the animation; drawText then
        // draws mTargetNumberStr directly and, for self-increase, stores it as the starting value.
        if (value.equals("0") || (valueType.equals(NUMBER_SELF_INCREASE) && TextUtils.isEmpty(mCurNumberStr))) { //不需要执行动画，直接显示咯
            canShow = true;
            postInvalidate();
            return;
        }

        // Nothing sets mDuration back afterward, so the 400 ms step stays in force for later calls
        // of any type.
        if (valueType.equals(NUMBER_SELF_INCREASE)) {
            mDuration = 400; //暂时只有同比累加的需求
        }
        buildData(value, valueType);
        show();
    }



    /**
     * Builds one reusable set of three parallel animators: the incoming offset, the alpha and the
     * outgoing offset. show only changes their duration and repeat count, and replaying the same
     * set leaves the listeners in place.
     */
    private void initAnim() {
        /**
         * 上下滚动时，中间有配合Alpha值变化重叠显示
         */

        //----------------inNumber-----------------
        if (null != animator) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        // The incoming label starts one baseline height below its resting place and rises to
        // offset 0.
        animator = ValueAnimator.ofFloat(mCenterY, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurInHeight = (float) animation.getAnimatedValue();
                // Only this listener invalidates. The alpha and outgoing offset are written by the
                // animators of the same set and read in the same redraw.
                postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each repeat moves to the next pair of labels. Only this animator's repeat
                // advances the index, so all three must keep the same duration and repeat count.
                curShowIndex++;
            }
        });

        //---------------------alpha--------------------
        if (null != animator1) {
            animator1.cancel();
            animator1.removeAllUpdateListeners();
        }
        animator1 = ValueAnimator.ofFloat(0f, 1.0f);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAlphaValue = (float) animation.getAnimatedValue();
            }
        });

        if (null != animator2) {
            animator2.cancel();
            animator2.removeAllUpdateListeners();
        }
        // The outgoing label moves from rest to one baseline height above it, leaving the top of
        // the view while the next label enters from below.
        animator2 = ValueAnimator.ofFloat(0f, -mCenterY);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOutHeight = (float) animation.getAnimatedValue();
            }
        });

        if (null != animatorSet) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animator1, animator2);
    }

    private void show() {
        if (animator == null || animator1 == null || animator2 == null || animatorSet == null) {
            return;
        }

        animator.setDuration(mDuration);
        // N labels give N cycles: the first N - 1 cycles animate a transition, and in the last one
        // curShowIndex reaches the final label, which drawText paints at rest.
        animator.setRepeatCount(mFlipNumbers.size() - 1);

        animator1.setDuration(mDuration);
        animator1.setRepeatCount(mFlipNumbers.size() - 1);

        animator2.setDuration(mDuration);
        animator2.setRepeatCount(mFlipNumbers.size() - 1);

        // Any roll still running is cancelled before the index is reset, so a new target restarts
        // from its first label.
        cancelAnim();
        canShow = true;
        curShowIndex = 0;
        animatorSet.start();
    }

    /**
     * Each animator is cancelled only if it has started, and the null guard covers calls made
     * before initAnim.
     */
    private void cancelAnim() {
        if (animator == null || animator1 == null || animator2 == null || animatorSet == null) {
            return;
        }
        if (animator.isStarted()) {
            animator.cancel();
        }
        if (animator1.isStarted()) {
            animator1.cancel();
        }
        if (animator2.isStarted()) {
            animator2.cancel();
        }
        if (animatorSet.isStarted()) {
            animatorSet.cancel();
        }
    }

    @Deprecated
    private void showOld() {
        canShow = true;
        curShowIndex = 0;

        //draw in_number
        ValueAnimator animator = ValueAnimator.ofFloat(mCenterY, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurInHeight = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.setDuration(mDuration);
        animator.setRepeatCount(mFlipNumbers.size() - 1);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                curShowIndex++;
            }
        });

        //Alpha
        ValueAnimator animator1 = ValueAnimator.ofFloat(0f, 1.0f);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAlphaValue = (float) animation.getAnimatedValue();
            }//只要在动画继续进行时才会执行
        });
        animator1.setDuration(mDuration);
        animator1.setRepeatCount(mFlipNumbers.size() - 1);

        //draw out_number
        ValueAnimator animator2 = ValueAnimator.ofFloat( 0f, -mCenterY);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurOutHeight = (float) animation.getAnimatedValue();
            } //只要在动画继续进行时才会执行
        });
        animator2.setDuration(mDuration);
        animator2.setRepeatCount(mFlipNumbers.size() - 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, animator1,animator2);
        animatorSet.start();
    }


    /**
     * Nothing is drawn until setTargetNumber has run, because canShow starts false.
     */
    private void drawText(Canvas canvas) {
        if (!canShow) {
            return;
        }

        mPaint.setAlpha(255);

        // This covers the cases with no list to roll: "0", and self-increase with no stored value
        // or an empty list. The target is drawn at full alpha on the baseline.
        if (mTargetNumberStr.equals("0") ||
                (curNumberType.equals(NUMBER_SELF_INCREASE) && (TextUtils.isEmpty(mCurNumberStr) || mFlipNumbers.size() == 0))) {
            canvas.drawText(mTargetNumberStr, 0, mCenterY, mPaint);
            //如果是同比累加的，需要更新数字
            mCurNumberStr = mTargetNumberStr;
            return;
        }

        // An index past the end draws nothing, and an index on the last label draws it at rest
        // with alpha 255.
        if (curShowIndex < mFlipNumbers.size()) {
            if (curShowIndex == mFlipNumbers.size() - 1) {
                canvas.drawText(mFlipNumbers.get(curShowIndex), 0, mCenterY, mPaint);
            } else {
                //draw current_number
                mPaint.setAlpha((int) ((1 - mCurrentAlphaValue) * 255));
                // As mCurrentAlphaValue goes from 0 to 1, the outgoing label fades out as it rises
                // while the incoming label fades in as it moves up to the baseline.
                canvas.drawText(mFlipNumbers.get(curShowIndex), 0, (mCurOutHeight) + mCenterY, mPaint);

                //draw next_number
                mPaint.setAlpha((int) (mCurrentAlphaValue * 255));
                // curShowIndex + 1 is in range here, because this branch only runs when
                // curShowIndex is below the last index.
                canvas.drawText(mFlipNumbers.get(curShowIndex + 1), 0, (mCurInHeight) + mCenterY, mPaint);
            }
        }
    }

    //-------------------遮掩效果处理-------------
    private LinearGradient topLinearGradient, bottomLinearGradient;
    private Paint maskPaint;
    private int maskColor = DEF_MASK_COLOR;
    /**
     * Both sizes stay 0 until calculationWidth runs, so the mask rectangles are empty before the
     * first target is set.
     */
    private float maskWidth, maskHeight;

    private void drawMask(Canvas canvas) {
        maskPaint.setShader(topLinearGradient);
        canvas.drawRect(new RectF(0, 0, maskWidth, maskHeight), maskPaint);

        maskPaint.setShader(bottomLinearGradient);
        // The bottom band runs from 1.25 text heights to the view height, matching the start of
        // bottomLinearGradient.
        canvas.drawRect(new RectF(0, mTextHeight * 1.25f, maskWidth, mHeight), maskPaint);
    }
}
