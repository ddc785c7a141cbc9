/*
 * Draws a text button whose rounded background shows download progress. In NORMAL the background
 * is a solid color. In DOWNLOADING it is a faint track, filled from the left with the solid color
 * in proportion to a progress between 0 and 100. setProgressText stores the progress and shows it
 * as a percentage when no text is given. Each setter invalidates, so onDraw repaints.
 */
package com.rennorel.android.biz.server.home.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 带下载进度的按钮：NORMAL 显示文字，DOWNLOADING 用进度填充背景并显示百分比
 */
public class AnimDownloadProgressButton extends AppCompatTextView {

    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBackgroundBounds = new RectF();

    private int mBackgroundColor = Color.parseColor("#FF2B59");
    /**
     * Same hue as the solid color with partial alpha, used as the unfilled track.
     */
    private int mBackgroundSecondColor = Color.parseColor("#66FF2B59");
    private float mButtonRadius;
    /**
     * -1 means no download has started; in DOWNLOADING, onDraw then shows only the track.
     */
    private float mProgress = -1;
    private int mState = NORMAL;
    private CharSequence mCurrentText = "";

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Default corner radius of 3 dp, converted with the screen density.
        mButtonRadius = getResources().getDisplayMetrics().density * 3;
        // Clears the will-not-draw flag so onDraw runs and paints the background.
        setWillNotDraw(false);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            invalidate();
        }
    }

    public float getProgress() {
        return mProgress;
    }

    public void setButtonRadius(float buttonRadius) {
        mButtonRadius = buttonRadius;
        invalidate();
    }

    /**
     * @param text     文字，下载中为空时显示百分比
     * @param progress 0-100，-1 表示未开始下载
     */
    public void setProgressText(String text, float progress) {
        // Values above 100 are clamped to 100. Negative values pass through, so -1 keeps the
        // not-started meaning.
        mProgress = Math.min(100, progress);
        // With a progress of 42.7 and empty text, the label is 42% because the cast truncates. Any
        // non-empty text is shown as given, and -1 with empty text shows nothing.
        if (mProgress >= 0 && (text == null || text.length() == 0)) {
            mCurrentText = (int) mProgress + "%";
        } else {
            mCurrentText = text == null ? "" : text;
        }
        setText(mCurrentText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        mBackgroundBounds.set(0, 0, width, height);
        // For partial progress the track is drawn, then the solid shape is clipped to the filled
        // width. For example, a button 200 px wide at 25 gets a 50 px fill that keeps its rounded
        // left corners.
        if (mState == DOWNLOADING && mProgress >= 0 && mProgress < 100) {
            mBackgroundPaint.setColor(mBackgroundSecondColor);
            canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
            mBackgroundPaint.setColor(mBackgroundColor);
            canvas.save();
            canvas.clipRect(0, 0, width * mProgress / 100f, height);
            canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
            canvas.restore();
        } else if (mState == DOWNLOADING) {
            mBackgroundPaint.setColor(mBackgroundSecondColor);
            canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
        } else {
            mBackgroundPaint.setColor(mBackgroundColor);
            canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
        }
        // Text is drawn after the background so it stays on top.
        super.onDraw(canvas);
    }
}
