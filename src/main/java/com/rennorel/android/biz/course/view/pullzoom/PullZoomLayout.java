/*
 * A FrameLayout that enlarges a header view, plus an optional background image and cover, while
 * the user drags downward, then animates them back on release. onInterceptTouchEvent records where
 * the touch starts and claims the gesture once a mostly vertical downward move appears.
 * onTouchEvent then passes the pull distance to changeHeader and the pull listener. On up or
 * cancel it calls resetHeader and onRelease. Both touch paths act only when the layout is enabled,
 * a measured header is set and the ready listener reports ready.
 */
package com.rennorel.android.biz.course.view.pullzoom;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.biz.course.view.pullzoom.callback.OnPullListener;
import com.rennorel.android.biz.course.view.pullzoom.callback.OnReadyPullListener;
import com.rennorel.android.core.ScreenUtils;

public class PullZoomLayout extends FrameLayout implements IPullZoomView{

    /**
     * Touch position at ACTION_DOWN. It is the origin for the direction test and for every pull
     * distance in the gesture.
     */
    private float mInitialX;
    private float mInitialY;
    /**
     * True if we're currently being dragged.
     */
    private boolean mIsBeingDragged;

    private View mHeaderView;
    private ImageView mHeaderBgImg;
    private View mHeaderBgCover;

    private boolean isEnable = true;
    private OnReadyPullListener mListener;
    private OnPullListener mOnPullListener;

    /**
     * Extra height the header may gain beyond its original height. init defaults it to a third of
     * the screen width.
     */
    private int mMaxPullHeight;
    private int mHeaderHeight = 0; // 原始头部View的高
    /**
     * Original header width, read together with the height in setHeader. Both stay 0 until the
     * posted runnable runs.
     */
    private int mHeaderWidth = 0;
    /**
     * Set true only by the runnable posted in setHeader. Gestures are ignored until it has read
     * the header's size.
     */
    private boolean mHeaderSizeReady;

    public PullZoomLayout(@NonNull Context context) {
        this(context, null);
    }

    public PullZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mHeaderSizeReady = false;
        mMaxPullHeight = ScreenUtils.getScreenWidth(context) / 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isEnable && isHeaderReady() && isReady()){
            switch (ev.getAction()){
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY() - mInitialY;
                    float x = ev.getX() - mInitialX;
                    // Intercepts only a downward move steeper than 2:1. With dy=50, dx=20 the
                    // ratio is 2.5, so it intercepts; with dx=30 it is 1.67, so it does not. When
                    // dx is 0, the float division gives positive infinity, so a straight vertical
                    // pull also qualifies.
                    if (y > 0 && y / Math.abs(x) > 2){
                        mIsBeingDragged = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mInitialX = ev.getX();
                    mInitialY = ev.getY();
                    // Clears any drag flag left from the previous gesture, so a new gesture starts
                    // undragged until it passes the direction test.
                    mIsBeingDragged = false;
                    break;
            }
        }
        // Gestures that are not claimed fall through to normal FrameLayout dispatch, so children
        // still get taps and sideways moves.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnable && isHeaderReady() && isReady()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (mIsBeingDragged) {
                        // Distance is measured from the down point, not the previous move, so each
                        // move sets an absolute size rather than adding to the last one.
                        int distance = (int) (event.getY() - mInitialY);
                        changeHeader(distance);
                        if (mOnPullListener != null){
                            mOnPullListener.onPull(distance);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a gesture that became a drag springs the header back and consumes the
                    // up or cancel event.
                    if (mIsBeingDragged) {
                        resetHeader();
                        if (mOnPullListener != null){
                            mOnPullListener.onRelease();
                        }
                        return true;
                    }
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean isReady() {
        // With no ready listener set, this is false and the layout never pulls.
        return mListener != null && mListener.isReady();
    }

    @Override
    public boolean isHeaderReady() {
        return mHeaderView != null && mHeaderSizeReady;
    }

    @Override
    public void changeHeader(int pullDis) {
        // The header, image and cover get the same computed size. Helpers skip any view that was
        // not supplied.
        pullAnimator(mHeaderView, mHeaderHeight, mHeaderWidth, pullDis, mMaxPullHeight);
        pullHeaderImageAnimator(mHeaderBgImg, mHeaderHeight, mHeaderWidth, pullDis, mMaxPullHeight);
        pullHeaderCoverAnimator(mHeaderBgCover, mHeaderHeight, mHeaderWidth, pullDis, mMaxPullHeight);
    }

    @Override
    public void resetHeader() {
        resetAnimator(mHeaderView, mHeaderHeight, mHeaderWidth);
        resetAnimator(mHeaderBgImg, mHeaderHeight, mHeaderWidth);
        resetAnimator(mHeaderBgCover, mHeaderHeight, mHeaderWidth);
    }

    public PullZoomLayout setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        return this;
    }

    public PullZoomLayout setHeader(final View header){
        mHeaderView = header;
        // Posting defers the size read to the header's message queue. Until it runs, height and
        // width are 0 and isHeaderReady is false.
        mHeaderView.post(new Runnable() {
            @Override
            public void run() {
                mHeaderHeight = mHeaderView.getHeight();
                mHeaderWidth = mHeaderView.getWidth();
                mHeaderSizeReady = true;
            }
        });
        return this;
    }

    public PullZoomLayout setHeader(ViewGroup header, ImageView bgImg) {
        mHeaderView = header;
        mHeaderBgImg = bgImg;
        mHeaderView.post(new Runnable() {
            @Override
            public void run() {
                mHeaderHeight = mHeaderView.getHeight();
                mHeaderWidth = mHeaderView.getWidth();
                mHeaderSizeReady = true;
            }
        });
        return this;
    }

    /**
     * Same as the other overloads, but also tracks a cover view that is resized and reset along
     * with the header.
     */
    public PullZoomLayout setHeader(ViewGroup header, ImageView bgImg, View bgCover) {
        mHeaderView = header;
        mHeaderBgImg = bgImg;
        mHeaderBgCover = bgCover;
        mHeaderView.post(new Runnable() {
            @Override
            public void run() {
                mHeaderHeight = mHeaderView.getHeight();
                mHeaderWidth = mHeaderView.getWidth();
                mHeaderSizeReady = true;
            }
        });
        return this;
    }

    public PullZoomLayout setMaxPullHeight(int height) {
        mMaxPullHeight = height;
        return this;
    }

    public PullZoomLayout setReadyListener(OnReadyPullListener listener) {
        mListener = listener;
        return this;
    }

    public PullZoomLayout setOnPullListener(OnPullListener listener) {
        mOnPullListener = listener;
        return this;
    }

    public void pullAnimator(final View headerView, int headerHeight, int headerWidth,
                             int pullDis, int maxPullHeight) {
        if (headerView == null) {
            return;
        }
        // The cap is the original height plus mMaxPullHeight, so a long pull stops growing the
        // header.
        int maxHeight = headerHeight + maxPullHeight;
        // Growth follows pullDis^0.8, so it slows as the pull lengthens. For a 600x300 header, a
        // pull of 100 gives 100^0.8 ≈ 39.8, cast to 39, so the height is 339. A negative pull
        // makes Math.pow return NaN, which casts to 0 and leaves the original height.
        int calHeight = (int) Math.pow(pullDis, 0.8) + headerHeight;
        int newHeight = Math.min(maxHeight, calHeight);
        // Width scales by the same factor to keep the aspect ratio. For the example above, 339/300
        // × 600 = 678.
        int newWidth = (int) (newHeight / (headerHeight * 1f) * headerWidth);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = newHeight;
        lp.width = newWidth;


        ViewParent parent = headerView.getParent();
        // Shifts left by half the extra width so the header grows evenly on both sides: (678 −
        // 600)/2 = 39, giving translation −39. Inside a RelativeLayout no shift is applied.
        int offset = (newWidth - headerWidth) / 2;
        int translation = -(parent != null && parent instanceof RelativeLayout ? 0 : offset);
        headerView.setTranslationX(translation);

        // The new layout params take effect only after this layout pass.
        headerView.requestLayout();
    }


    public void pullHeaderImageAnimator(final ImageView headerView, int headerHeight, int headerWidth,
                                        int pullDis, int maxPullHeight) {

        if (headerView == null) {
            return;
        }
        // Same sizing as pullAnimator, but with no horizontal translation.
        int maxHeight = headerHeight + maxPullHeight;
        int calHeight = (int) Math.pow(pullDis, 0.8) + headerHeight;
        int newHeight = Math.min(maxHeight, calHeight);
        int newWidth = (int) (newHeight / (headerHeight * 1f) * headerWidth);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = newHeight;
        lp.width = newWidth;
        headerView.requestLayout();
    }

    public void pullHeaderCoverAnimator(final View headerView, int headerHeight, int headerWidth,
                                        int pullDis, int maxPullHeight) {
        if (headerView == null) {
            return;
        }
        // Same sizing again, for the cover view.
        int maxHeight = headerHeight + maxPullHeight;
        int calHeight = (int) Math.pow(pullDis, 0.8) + headerHeight;
        int newHeight = Math.min(maxHeight, calHeight);
        int newWidth = (int) (newHeight / (headerHeight * 1f) * headerWidth);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = newHeight;
        lp.width = newWidth;
        headerView.requestLayout();
    }

    /**
     * Animates height, width and translationX together and linearly over 100 ms. They move from
     * their current values back to the captured size and zero.
     */
    public void resetAnimator(final View headerView,
                              final int headerHeight,
                              final int headerWidth) {
        if (headerView == null) {
            return;
        }
        // Start values are read from the layout params at call time, so a reset begins from
        // wherever the last pull left the view.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(headerView.getLayoutParams().height, headerHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                lp.height = value;
            }
        });
        ValueAnimator widthAnimator = ValueAnimator.ofInt(headerView.getLayoutParams().width, headerWidth);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                lp.width = value;
            }
        });

        ValueAnimator offsetAnimator = ValueAnimator.ofInt((int) headerView.getTranslationX(), 0);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                headerView.setTranslationX(value);
                // Only this listener requests layout. The height and width listeners just write
                // layout params, and this layout pass applies them.
                headerView.requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(100);
        set.play(heightAnimator).with(widthAnimator).with(offsetAnimator);
        set.start();
    }

}
