/*
 * Places one pulsing circle marker per range model in this frame, mapping model coordinates from a
 * reference width (960, or 540 when CourseService reports a portrait motion) onto the view's
 * current width. setList builds new markers when the entry count changes and otherwise slides the
 * existing markers to their new centres. touchFloater finds the first range with a given id and
 * plays a ripple there, which removes itself when its animation ends. setList keeps rangeList and
 * floaterViewList index-aligned, and it must have run with a usable list before touchFloater can
 * find anything.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

public class FloaterContainerView extends FrameLayout {

    private static final String TAG = FloaterContainerView.class.getSimpleName();

    private List<RangeModel> rangeList;
    private List<FloaterViewV2> floaterViewList;

    /**
     * Only the value 1 selects the accompany scene for markers; 0 and any other value select the
     * discipline scene.
     */
    private int mScene = 0; // 0.独立课程 1.伴学课程

    /**
     * Built without attributes, mScene stays 0, so markers use the discipline scene.
     */
    public FloaterContainerView(Context context) {
        super(context);
    }

    public FloaterContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        obtainStyledAttributes(attrs);
    }

    public FloaterContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.floaterContainerView);
        // first attribute of the styleable: the scene
        mScene = a.getInt(0, 0);
        // The TypedArray goes back to the pool only after the scene value has been read from it.
        a.recycle();
    }

    public void setList(List<RangeModel> list, int w) {
        // An unusable list leaves the previous markers and rangeList unchanged.
        if (ObjectHelper.isIllegal(list)) {
            return;
        }
        this.rangeList = list;
        // Model coordinates are in reference units; for example, a 1920 px wide landscape
        // container gives scale 1920 / 960 = 2.
        float scaleW = 960.0f;
        boolean portrait = CourseService.getInstance().isCurrentMotionPortrait();
        if (portrait) {
            scaleW = 540.0f;
        }
        // Markers are recreated only when the count differs; with the same count, the existing
        // views are reused and moved with an animation.
        if (floaterViewList == null || floaterViewList.size() != list.size()) {
            if (floaterViewList != null) {
                for (FloaterViewV2 old : floaterViewList) {
                    removeView(old);
                }
            }
            floaterViewList = new ArrayList<>();
            for (RangeModel rangeModel : list) {
                // Before layout getWidth() is 0, so scale is 0 and every marker gets diameter 0 at
                // position 0,0.
                float scale = getWidth() / scaleW;
                FloaterViewV2 child = new FloaterViewV2(getContext());
                // Truncation comes before doubling, so the diameter is always even: radius 20 at
                // scale 2 gives 80, and 12.7 scaled units give 12 * 2 = 24.
                int diameter = (int) (rangeModel.radius * scale) * 2;
                LayoutParams lp = new LayoutParams(diameter, diameter);
                child.setLayoutParams(lp);
                child.setShowScene(mScene == 1 ? FloaterViewV2.ACCOMPANY_SCENE : FloaterViewV2.DISCIPLINE_SCENE);
                // The offset of half the diameter puts the circle's centre on the model origin:
                // originX 100 at scale 2 with diameter 80 gives 200 - 40 = 160.
                float y = rangeModel.originY * scale - diameter / 2f;
                float finalX = rangeModel.originX * scale - diameter / 2f;
                child.setX(finalX);
                child.setY(y);
                addView(child);
                child.show();
                floaterViewList.add(child);
            }
        } else {
            // Models and markers are paired by index; a null model leaves its marker where it is.
            for (int i = 0; i < list.size(); i++) {
                RangeModel rangeModel = list.get(i);
                if (rangeModel != null) {
                    float scale = getWidth() / scaleW;
                    FloaterViewV2 child = floaterViewList.get(i);
                    int diameter = (int) (rangeModel.radius * scale) * 2;
                    LayoutParams lp = new LayoutParams(diameter, diameter);
                    child.setLayoutParams(lp);
                    child.setShowScene(mScene == 1 ? FloaterViewV2.ACCOMPANY_SCENE : FloaterViewV2.DISCIPLINE_SCENE);
                    // The animation starts from the marker's current position, so it glides to the
                    // new centre over 50 ms instead of jumping.
                    float x = child.getX();
                    float y = child.getY();
                    float finalX = rangeModel.originX * scale - diameter / 2f;
                    float finalY = rangeModel.originY * scale - diameter / 2f;
                    ObjectAnimator rotationXAnim = ObjectAnimator.ofFloat(child, "translationX", x, finalX);
                    ObjectAnimator rotationYAnim = ObjectAnimator.ofFloat(child, "translationY", y, finalY);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(rotationXAnim, rotationYAnim);
                    set.setDuration(50);
                    set.start();
                }
            }
        }
    }

    /**
     * The ripple covers four times the marker diameter and is centred on the same origin: diameter
     * 80 gives size 320, and originX 100 at scale 2 gives x = 200 - 160 = 40.
     */
    private void drawRippleNew(RangeModel rangeModel) {
        float scaleW = 960.0f;
        boolean portrait = CourseService.getInstance().isCurrentMotionPortrait();
        if (portrait) {
            scaleW = 540.0f;
        }
        float scale = getWidth() / scaleW;
        // Here doubling comes before truncation, so the diameter can be odd, unlike in setList:
        // 12.7 scaled units give 25.
        int diameter = (int) (rangeModel.radius * scale * 2);
        LogHelper.i(TAG, "drawRipple size:" + diameter);
        int radiusMultiple = 4;
        float size = diameter * radiusMultiple;
        float x = rangeModel.originX * scale - size / 2f;
        float y = rangeModel.originY * scale - size / 2f;
        RippleView view = new RippleView(getContext());
        view.setSize(diameter, radiusMultiple * scale);
        view.setX(x);
        view.setY(y);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setAnimListener(new RippleView.OnAnimListener() {
            @Override
            public void onAnimEnd() {
                // Each ripple view removes itself once its animation finishes, so repeated touches
                // do not leave views behind.
                removeView(view);
            }
        });
        addView(view);
        view.startRippleAnim();
    }

    /**
     * Ripple variant: an ImageView of ripple_circle at marker size grows to three times its size
     * while fading out over 300 ms, then removes itself from the container.
     */
    private void drawRipple(RangeModel rangeModel) {
        float scaleW = 960.0f;
        boolean portrait = CourseService.getInstance().isCurrentMotionPortrait();
        if (portrait) {
            scaleW = 540.0f;
        }
        float scale = getWidth() / scaleW;
        int diameter = (int) (rangeModel.radius * scale * 2);
        LogHelper.i(TAG, "drawRipple size:" + diameter);
        float x = rangeModel.originX * scale - diameter / 2f;
        float y = rangeModel.originY * scale - diameter / 2f;
        final ImageView child = new ImageView(getContext());
        child.setImageResource(R.drawable.ripple_circle);
        LayoutParams lp = new LayoutParams(diameter, diameter);
        child.setLayoutParams(lp);
        child.setX(x);
        child.setY(y);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(child, "scaleX", 1f, 3f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(child, "scaleY", 1f, 3f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(child, "Alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(child);
            }
        });
        animatorSet.start();
        addView(child);
    }

    /**
     * Searches rangeList linearly and ripples only the first entry whose rangeId matches; an
     * unknown id only gets logged.
     */
    public void touchFloater(int id) {
        LogHelper.i(TAG, "touchFloater id:" + id);
        // Markers must exist, so setList has to have run first.
        if (ObjectHelper.isIllegal(floaterViewList)) {
            return;
        }
        if (ObjectHelper.isIllegal(rangeList)) {
            return;
        }
        for (int i = 0; i < rangeList.size(); i++) {
            RangeModel rangeModel = rangeList.get(i);
            if (rangeModel.rangeId == id) {
                LogHelper.i(TAG, "touchFloater hit");
                drawRippleNew(rangeModel);
                return;
            }
        }
    }

}
