/*
 * A FrameLayout that reveals its content vertically by scaling its measured height with an
 * expansion fraction from 0 to 1. setExpanded either jumps straight to 0 or 1 or runs a
 * ValueAnimator whose updates all go through setExpansion. setExpansion derives the state, toggles
 * visibility, requests layout and notifies the listener, and onMeasure then trims the height to
 * the fraction. A new animation cancels the previous one, and detaching cancels any running
 * animation.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * 可展开/收起的布局（纵向），展开程度 0..1；展开过程通过 OnExpansionUpdateListener 通知
 */
public class ExpandableLayout extends FrameLayout {

    /**
     * isExpanded treats EXPANDING like EXPANDED, so toggling mid-animation reverses direction.
     */
    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        /**
         * @param expansionFraction 0 收起 .. 1 展开
         * @param state             State 中的值，0 表示已收起
         */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    /**
     * Animation length in milliseconds; setDuration affects only animations started afterwards.
     */
    private static final int DEFAULT_DURATION = 300;

    private int duration = DEFAULT_DURATION;
    /**
     * Starts at 0, so a new layout measures as GONE until it is expanded.
     */
    private float expansion;
    private int state = State.COLLAPSED;
    private final Interpolator interpolator = new FastOutSlowInInterpolator();
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are measured at full size first, then the height is cut to the fraction: height 200
     * at 0.25 gives delta 200 - 50 = 150 and a measured height of 50.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Visibility also follows the fraction here, so a layout at 0 is GONE.
        setVisibility(expansion == 0 ? GONE : VISIBLE);
        int expansionDelta = height - Math.round(height * expansion);
        setMeasuredDimension(width, height - expansionDelta);
    }

    public boolean isExpanded() {
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void toggle(boolean animate) {
        if (isExpanded()) {
            collapse(animate);
        } else {
            expand(animate);
        }
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void setExpanded(boolean expand, boolean animate) {
        // A request matching the current direction is ignored; for example, expand during
        // EXPANDING does nothing, while collapse then animates back from the current fraction.
        if (expand == isExpanded()) {
            return;
        }
        int targetExpansion = expand ? 1 : 0;
        if (animate) {
            animateSize(targetExpansion);
        } else {
            setExpansion(targetExpansion);
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getExpansion() {
        return expansion;
    }

    public int getState() {
        return state;
    }

    /**
     * Sets the fraction directly, with no range check; equal values return early, so the listener
     * hears only changes.
     */
    public void setExpansion(float expansion) {
        if (this.expansion == expansion) {
            return;
        }
        float delta = expansion - this.expansion;
        // Endpoints override direction: 0 is COLLAPSED and 1 is EXPANDED whatever the delta; in
        // between, a drop from 0.6 to 0.4 gives COLLAPSING.
        if (expansion == 0) {
            state = State.COLLAPSED;
        } else if (expansion == 1) {
            state = State.EXPANDED;
        } else if (delta < 0) {
            state = State.COLLAPSING;
        } else if (delta > 0) {
            state = State.EXPANDING;
        }
        // Visibility and state are updated and layout requested before the listener is told, so it
        // sees the new state.
        setVisibility(state == State.COLLAPSED ? GONE : VISIBLE);
        this.expansion = expansion;
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    private void animateSize(final int targetExpansion) {
        // The running animation is cancelled first; its canceled flag stops its end handler from
        // snapping to the old target.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Starts from the current fraction, so reversing mid-way continues smoothly instead of
        // jumping to an end.
        animator = ValueAnimator.ofFloat(expansion, targetExpansion);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setExpansion((float) valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag; onAnimationCancel sets it, and the end callback that Android also
            // sends after a cancel then skips the final snap.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Sets the direction at start, so isExpanded reports the target before the first
                // update.
                state = targetExpansion == 0 ? State.COLLAPSING : State.EXPANDING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    // State is set here because setExpansion returns early, leaving state
                    // untouched, when the last update already reached the target.
                    state = targetExpansion == 0 ? State.COLLAPSED : State.EXPANDED;
                    setExpansion(targetExpansion);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops updates to a view no longer in a window; the canceled flag
        // means the target is not applied.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
