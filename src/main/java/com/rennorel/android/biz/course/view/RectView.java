/*
 * Draws a green stroked rectangle over a camera preview, mapping a rectangle given in preview
 * coordinates to view pixels. update stores the rectangle and requests a redraw. onDraw computes
 * one scale from the view width and a preview dimension, then scales all four edges and the stroke
 * by it.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.LogHelper;

public class RectView extends View {

    private static final String TAG = RectView.class.getSimpleName();

    private RectF rectF;
    private Paint paint;
    private float scale;
    private boolean isAccompany;

    public RectView(Context context) {
        super(context);
        init();
    }

    public RectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();

    }


    public void update(RectF rectF) {
        LogHelper.i(TAG, "rectF " + rectF);
        this.rectF = rectF;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until update has supplied a rectangle.
        if (rectF == null) return;

        float viewWidth = getWidth();

        // Accompany mode and portrait divide by the preview height, landscape divides by its
        // width. For example, a 1080 px wide view over a preview whose height is 720 gives scale
        // 1.5.
        if (isAccompany){
            scale = viewWidth / CommonFactory.CAMERA_PREVIEW_SIZE.getHeight();
        }else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                scale = viewWidth / CommonFactory.CAMERA_PREVIEW_SIZE.getWidth();
            } else {
                scale = viewWidth / CommonFactory.CAMERA_PREVIEW_SIZE.getHeight();
            }
        }

        initPaint();
        // Overrides the 18 set by initPaint, so the stroke is 12 preview units wide, which is 18
        // px at scale 1.5.
        paint.setStrokeWidth(scale * 12);

        canvas.drawRect(resizeRect(rectF), paint);
    }


    @NonNull
    private RectF resizeRect(RectF rectF) {
        RectF newRect = new RectF();
        newRect.left = rectF.left * scale;
        newRect.right = rectF.right * scale;
        newRect.top = rectF.top * scale;
        newRect.bottom = rectF.bottom * scale;
        return newRect;
    }

    private void initPaint() {
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(18.f);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setAccompany(boolean accompany) {
        isAccompany = accompany;
    }
}
