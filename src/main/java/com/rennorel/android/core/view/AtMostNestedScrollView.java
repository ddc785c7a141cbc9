/*
 * Scroll view that wraps its content but is measured no taller than maxHeight, beyond which the
 * content scrolls.
 */
package com.rennorel.android.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * 高度随内容、但不超过最大高度的 NestedScrollView：
 * 最大高度取 android:maxHeight，未设置时为屏幕高度的 60%
 */
public class AtMostNestedScrollView extends NestedScrollView {

    private static final float DEFAULT_MAX_HEIGHT_RATIO = 0.6f;

    private int maxHeight;

    public AtMostNestedScrollView(Context context) {
        this(context, null);
    }

    public AtMostNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtMostNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
        // A missing or zero android:maxHeight falls back to 60% of screen height, so 2000 px gives
        // 1200.
        if (maxHeight <= 0) {
            maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * DEFAULT_MAX_HEIGHT_RATIO);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Even an EXACTLY spec becomes AT_MOST, so a fixed or match_parent height still wraps.
        // With a parent of 1500 and a max of 1200 the spec is AT_MOST 1200, and 800 px of content
        // measures 800.
        int limit = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
    }
}
