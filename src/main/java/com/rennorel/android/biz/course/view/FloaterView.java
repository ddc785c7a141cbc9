/*
 * Draws a set of circles from RangeModel positions, mapped from a reference coordinate space onto
 * this view's width. setList supplies the circles and a width, then requests a redraw. onDraw
 * picks the reference width from CourseService's portrait flag and scales every circle centre by
 * width divided by that reference.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.ScreenUtils;

import java.util.List;

public class FloaterView extends View {

    private static final String TAG = FloaterView.class.getSimpleName();

    private Paint paint;
    private List<RangeModel> list;
    private int width;

    public FloaterView(Context context) {
        super(context);
        init(context);
    }

    public FloaterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloaterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped until a list passes ObjectHelper.isIllegal, so the view stays blank
        // before setList succeeds.
        if (ObjectHelper.isIllegal(list)) {
            return;
        }
        LogHelper.i(TAG, "onDraw");
        paint.reset();
        paint.setColor(Color.GREEN);
        // The reference width is 960 in landscape and 540 in portrait. For example, a width of
        // 1080 gives a scale of 1.125 in landscape and 2 in portrait.
        float standardValue = 960.0f;
        boolean portrait = CourseService.getInstance().isCurrentMotionPortrait();
        if (portrait) {
            standardValue = 540.0f;
        }
        // Falls back to the screen width when setList never supplied a width. Once set here, the
        // width also makes later setList calls return early.
        if (width == 0) {
            width = ScreenUtils.getScreenWidth(getContext());
        }
        float scale = width / standardValue;
        for (RangeModel rangeModel : list) {
            // Only the centre is scaled; the radius is used in raw pixels. With a scale of 1.125,
            // an originX of 100 is drawn at x 112.5.
            canvas.drawCircle(rangeModel.originX * scale, rangeModel.originY * scale, rangeModel.radius, paint);
        }
    }

    public void setList(List<RangeModel> list, int w) {
        // Accepts data only while width is still 0, so the first call with a non-zero width, or a
        // width filled in by onDraw, blocks every later list.
        if (this.width != 0) {
            return;
        }
        LogHelper.i(TAG, "width:" + w);
        this.list = list;
        this.width = w;
        invalidate();
    }

}
