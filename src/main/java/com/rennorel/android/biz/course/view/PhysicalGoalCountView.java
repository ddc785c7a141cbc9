/*
 * Shows a horizontal row of fixed-size icons that tracks how many of a maximum count have been
 * used up. setMaxCount rebuilds one ImageView per slot, each starting in the unconsumed image, and
 * keeps them in ivList. setRestCount then repaints the leading icons as consumed. onMeasure sizes
 * the row to fit the icons when the parent does not fix a size, and a detach followed by an attach
 * rebuilds the icons with every one unconsumed.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PhysicalGoalCountView extends LinearLayout {
    private int ivWidth;
    private int ivHeight;
    private int ivSpacing;
    private Context mContext;
    private static final int DEF_COUNT = 3;
    /**
     * Defaults to three icons until setMaxCount is called.
     */
    private int mMaxCount = DEF_COUNT;
    private List<ImageView> ivList;

    public PhysicalGoalCountView(Context context) {
        this(context,null);
    }

    public PhysicalGoalCountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PhysicalGoalCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {// 初始化
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ivWidth = DisplayUtils.dp2px(context, 32);
        ivHeight = DisplayUtils.dp2px(context, 32);
        ivSpacing = DisplayUtils.dp2px(context, 6);

        setOrientation(LinearLayout.HORIZONTAL);

        this.mContext = context;
        if(ivList == null){
            ivList = new ArrayList<>();
        }
        setMaxCount(mMaxCount,true);
    }

    /**
     * Clears the list and child views first, so repeated calls replace the icons rather than
     * append to them.
     */
    private void setMaxCount(int count,boolean isInit) {
        this.mMaxCount = count;
        if(ivList != null){
            ivList.clear();
            if (getChildCount() > 0) {
                removeAllViews();
            }
        }else{
            ivList = new ArrayList<>();
        }
        for(int i = 0; i< count; i++){
            ImageView iv = new ImageView(mContext);
            LayoutParams lp = new LayoutParams(ivWidth,ivHeight);
            // Only icons after the first get a start margin, so spacing sits between icons and not
            // before the row.
            lp.setMarginStart(i==0?0:ivSpacing);
            iv.setLayoutParams(lp);
            iv.setImageResource(R.drawable.icon_physical_goal_unconsume);
            addView(iv);
            // Construction skips the layout request because the view is not laid out yet.
            if(!isInit) {
                requestLayout();
            }
            ivList.add(iv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ivWidth;
        int height = ivHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Height is one icon plus vertical padding.
            height = (int) (getPaddingTop() + getPaddingBottom() + height);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            // For example, three 32dp icons with 6dp spacing give 3*32 + 2*6 = 108dp, plus
            // horizontal padding.
            width = (int) (getPaddingRight() + getPaddingLeft() + width * mMaxCount+ivSpacing*(mMaxCount-1));
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxCount(int count){
        setMaxCount(count,false);
    }

    public synchronized void setRestCount(int restCount) {
        // Ignores calls while detached, when the list was nulled, or when the icons no longer
        // match the maximum.
        if(restCount > mMaxCount || ivList == null || ivList.size()!=mMaxCount){
            return;
        }
        // For example, a maximum of 3 and a rest of 1 marks the first two icons consumed and the
        // last one unconsumed.
        int alphaCount = mMaxCount - restCount;
        // 把已消耗的前alphaCount个设置成消耗态，其余非消耗态
        for(int i=0;i<mMaxCount;i++){
            ImageView iv = ivList.get(i);
            if(i < alphaCount) {
                // 设置消耗态
                iv.setImageResource(R.drawable.icon_physical_goal_consume);
            }else{
                // 设置非消耗态
                iv.setImageResource(R.drawable.icon_physical_goal_unconsume);
            }
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(ivList == null){
            // Rebuilds the icons that a previous detach removed.
            setMaxCount(mMaxCount,false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(ivList!=null){
            ivList.clear();
            // Setting the list to null makes setRestCount do nothing until the view is attached
            // again.
            ivList = null;
            if (getChildCount() > 0) {
                removeAllViews();
            }
        }
    }
}
