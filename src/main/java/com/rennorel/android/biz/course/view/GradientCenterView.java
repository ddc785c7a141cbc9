/*
 * Draws a single centred disc of width minus 5dp across, filled with one paint and then outlined
 * by a 5dp stroke ring in a second paint. Both paints are built once in init, and onDraw
 * recomputes the geometry from the current size on each pass.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennorel.android.core.DisplayUtils;

public class GradientCenterView extends View {
    private static final String TAG = "GradientCenterView";
    private Paint fillPaint;//实心圆画笔
    private Paint strokePaint;//空心圆画笔

    public GradientCenterView(Context context) {
        super(context);

        init(context);
    }

    public GradientCenterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public GradientCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context){
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#44c87c"));

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is the same 5dp that onDraw subtracts from the diameter. Because half a
        // stroke lies outside the path, the ring's outer edge just reaches the view width.
        strokePaint.setStrokeWidth(DisplayUtils.dp2px(getContext(),5));
        strokePaint.setColor(Color.parseColor("#432CB846"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // With a width of 200px and a paddingSize of 10px, the radius is (200 - 10) / 2 = 95 px,
        // computed in integer pixels. The height is not taken into account, so a view shorter than
        // it is wide clips the disc.
        int paddingSize = DisplayUtils.dp2px(getContext(),5);
        //画中心点和外围
        canvas.drawCircle(w/2,h/2, (w-paddingSize)/2,fillPaint);
        canvas.drawCircle(w/2,h/2, (w-paddingSize)/2,strokePaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
