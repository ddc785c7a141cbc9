/*
 * Shows a white ball sliding vertically against a fixed green target circle, driven by an angle.
 * onMeasure derives the target from the view height, setAngle converts the angle into curY and
 * requests a redraw, and onDraw paints the ball at curY (kept inside the view) and then the target
 * on top. It has no setter for the band; minAngle and maxAngle stay at 73 and 75.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;

public class GradienterLineView extends View {

    private static final String TAG = GradienterLineView.class.getSimpleName();

    private static final float MIN_LINE_PERCENT = 0.42f;
    private static final float MAX_LINE_PERCENT = 0.58f;
    private static final int FLAGMAN = 60;//转换界限标志
    private Paint whitePaint;

    private float curY; //当前Y，默认0
    private float minY; // View高度的0.42f
    private float maxY; // View高度的0.58f

    private Paint greenPaint;
    private int maxWidth;
    private int maxHeight;

    private Paint strokePaint;
    private DashPathEffect dashPathEffect = new DashPathEffect(new float[]{14.0f, 8.0f}, 0.0f);

    private ImageView ivUpArrow;
    private ImageView ivDownArrow;

    public GradienterLineView(Context context) {
        super(context);
        init(context);
    }

    public GradienterLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradienterLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        whitePaint = new Paint();
        whitePaint.reset();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(12);

        greenPaint = new Paint();
        greenPaint.setAntiAlias(true);
        greenPaint.setColor(Color.parseColor("#2CB846"));

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtils.dp2px(getContext(), 2.5f));
        strokePaint.setColor(Color.parseColor("#432CB846"));

        // These arrows are created here but are not attached to a parent in the code shown. Only
        // ivDownArrow is moved, in onDraw's middle branch.
        ivDownArrow = new ImageView(getContext());
        ivDownArrow.setBackgroundResource(R.drawable.gradient_up_arrow);
        ivUpArrow = new ImageView(getContext());
        ivUpArrow.setBackgroundResource(R.drawable.gradient_down_arrow);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogHelper.i(TAG, "onDraw");


        // The ball radius is a fixed 70 px. Its centre is clamped between 70 and maxHeight - 70 so
        // that it never crosses the top or bottom edge.
        if (curY <= 70) {
            canvas.drawCircle(maxWidth / 2, 70, 70, whitePaint);
        } else if (curY >= maxHeight - 70) {
            canvas.drawCircle(maxWidth / 2, maxHeight - 70, 70, whitePaint);
        } else {
            canvas.drawCircle(maxWidth / 2, curY, 70, whitePaint);
            ivDownArrow.setTranslationY(curY);
        }
        //画出绿框
        //画空心圆
        canvas.drawCircle(maxWidth / 2 , (minY + maxY) / 2, 70, greenPaint);
        canvas.drawCircle(maxWidth / 2, (minY + maxY) / 2, 70, strokePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        maxWidth = getMeasuredWidth();
        maxHeight = getMeasuredHeight();
        // For example, a height of 1000 gives minY 420, maxY 580 and a target centre of 500.
        minY = maxHeight * MIN_LINE_PERCENT;
        maxY = maxHeight * MAX_LINE_PERCENT;
        LogHelper.i(TAG, "onMeasure width:" + maxWidth + " height:" + maxHeight);
    }

    /**
     * Declared mid-class, these fields set the degree band that getCurY maps onto the target
     * centre.
     */
    private int minAngle = 73;
    private int maxAngle = 75;

    public void setAngle(float curAngle) {
        LogHelper.i(TAG, "angle:" + curAngle);
        // Folding the sign means any magnitude from 0 to 90 is accepted; anything larger leaves
        // curY unchanged and skips the redraw.
        if (curAngle > 0) {
            curAngle = -1 * curAngle;
        }

        if (curAngle <= 0 && curAngle >= -90) {
            curY = getCurY(curAngle);
            LogHelper.i(TAG, "curY:" + curY);
            invalidate();
        }
    }

    private float getCurY(float angle) {
        float moveDistance = 0;
        if (angle < 0) {
            angle = Math.abs(angle);
        }
        // Magnitudes of 60 or less give 0, which onDraw clamps to 70. With a height of 1000, 66.5
        // gives 420 × 6.5 / 13 = 210.
        if (angle > 60 && angle < minAngle) {
            moveDistance = (maxHeight * MIN_LINE_PERCENT) * (angle - 60) / (minAngle - 60);
        } else if (angle >= minAngle && angle <= maxAngle) {
            moveDistance = (minY + maxY) / 2;
        } else if (angle > maxAngle) {
            // This runs from 0.58h at 75 degrees to 1.16h at 90. For example, 82.5 gives 580 + 580
            // × 7.5 / 15 = 870, and 90 gives 1160, which onDraw clamps to 930.
            moveDistance = (maxHeight * MAX_LINE_PERCENT) + (maxHeight * MAX_LINE_PERCENT) * (angle - maxAngle) / (90 - maxAngle);
        }
        return moveDistance;
    }

}
