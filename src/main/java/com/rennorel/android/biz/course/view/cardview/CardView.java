/*
 * Subclass of the androidx CardView that adds no behaviour; each constructor passes its arguments
 * unchanged to the matching superclass constructor.
 */
package com.rennorel.android.biz.course.view.cardview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角阴影卡片（androidx CardView）
 */
public class CardView extends androidx.cardview.widget.CardView {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
