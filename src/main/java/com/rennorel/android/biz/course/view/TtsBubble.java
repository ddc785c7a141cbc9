/*
 * Inflates a bubble layout with a text view and a circular coach image, then fills both in one
 * call. Every constructor chains down to the four-argument one, so the layout is inflated before
 * setBubbleText can touch the views. setBubbleText writes the text and asks ImageManager to load a
 * circular image from a URL built from the model, passing a default logo drawable.
 */
package com.rennorel.android.biz.course.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.core.ImageManager;

public class TtsBubble extends RelativeLayout {
    private ImageView ivCoach;
    private TextView tvBubbleText;
    private View rootView;

    public TtsBubble(Context context) {
        this(context, null);
    }

    public TtsBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TtsBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TtsBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Because a non-null root is passed, the inflated layout is attached as children of this
        // RelativeLayout and the returned view is this bubble, so the lookups below search its
        // children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bubble_tts,this);
        tvBubbleText = rootView.findViewById(R.id.tv_bubble);
        ivCoach = rootView.findViewById(R.id.iv_coach);
    }

    /**
     * The view fields are set by initView, which every constructor runs. This method can therefore
     * be called right after construction, before the bubble is attached.
     */
    public void setBubbleText(Activity activity,String text, ImageModel model) {
        tvBubbleText.setText(text);
        ImageManager.loadCircle(activity, CommonFactory.buildImageUrl(model), ivCoach,
                R.drawable.icon_default_logo);
    }

}
