/*
 * Text view that shows a numeric badge. The constructors funnel into the three-argument one, which
 * reads width, height and an oval colour from the XML attributes. setBadgeCount parses a string,
 * hides the view for empty, non-integer or non-positive input, and otherwise shows the number
 * capped at 99 over a drawable background. Each visibility change is paired with a
 * VdsAgent.onSetViewVisibility call carrying the same value.
 */
package com.rennorel.android.biz.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.rennorel.android.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.regex.Pattern;

public class BadgeView extends AppCompatTextView {

    /**
     * The constructor's context, used for the layout_width and layout_height lookups.
     */
    private Context mContext;
    private float mWidth, mHeight;
    private int mShapeColor;
    private static final int DEF_WIDTH = 40;//宽度默认为40
    private static final int DEF_HEIGHT = 40;//高度默认为40
    /**
     * Last parsed value; it stays unchanged for empty or non-integer input, and for zero or
     * negative input it holds that value even though the badge is hidden.
     */
    private int count;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        obtainStyledAttributes(attrs);
    }

    /**
     * Each attribute gets its own TypedArray because the index passed to getDimension is the
     * position in the requested array, so index 0 always means the one attribute asked for. When
     * attrs is null, as from the one-argument constructor, the defaults apply: 40 px for both
     * sizes and the parsed hex colour.
     */
    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray widthTypedArray = mContext.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width});
        TypedArray heightTypedArray = mContext.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
        mWidth = widthTypedArray.getDimension(0, DEF_WIDTH);
        mHeight = heightTypedArray.getDimension(0, DEF_HEIGHT);
        widthTypedArray.recycle();
        heightTypedArray.recycle();
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.badgeview);
        mShapeColor = styledAttributes.getColor(0, Color.parseColor("#f8522a"));
        styledAttributes.recycle();
    }

    public void setBadgeCount(String count){
        // The regex check runs before parseInt so text like "abc" hides the badge instead of
        // throwing.
        if (TextUtils.isEmpty(count) || !isInteger(count)) {
            setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(this, View.INVISIBLE);
        }else {
            // The regex allows any number of digits, so a value beyond the int range, such as
            // "99999999999", passes the check and parseInt then throws NumberFormatException.
            this.count = Integer.parseInt(count);
            if (this.count <= 0) {
                setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(this, View.INVISIBLE);
            }else {
                // Caps the shown number: "150" displays as 99, "7" or "+7" as 7.
                this.count = Math.min(this.count, 99);
                setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this, View.VISIBLE);
                setText(String.valueOf(this.count));
                setBackgroundResource(R.drawable.icon_badge_bg);
            }
        }
    }

    /**
     * Builds a new oval drawable filled with mShapeColor on each call.
     */
    private ShapeDrawable getShapeBackground() {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
        shapeDrawable.getPaint().setColor(mShapeColor);
        return shapeDrawable;
    }

    /**
     * Accepts an optional leading + or - followed by at least one digit, with no spaces: "+12" and
     * "-3" match, "1.5" and " 4" do not.
     */
    private boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }
}
