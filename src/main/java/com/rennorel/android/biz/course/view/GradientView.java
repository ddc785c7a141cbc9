/*
 * Moves arrow indicators along a vertical track to show how far a chest-press Y angle is from a
 * target band. init inflates the layout and converts the margins and ball radii to pixels.
 * onMeasure records the track height and the bottom stop. setAngelRange sets the band and must
 * come before setAngle, which otherwise does nothing. setAngle filters the angle, then
 * updateYOfBall picks one of five zones and shows, hides and positions the two arrows.
 */
package com.rennorel.android.biz.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennorel.android.R;
import com.rennorel.android.core.DisplayUtils;

/**
 * 胸推Y角度指示View
 */

public class GradientView extends RelativeLayout {

    private View rootView;
    private ImageView ivDown;//fgj 绿色下箭头
    private ImageView ivUp;//tyj 白色上箭头
    private static final String TAG = "GradientView";
    /**
     * A fixed 25-degree width for the transition zones on either side of the band.
     */
    private static final int FLAGMAN = 25;//转换界限标志

    private float greenBallRadius;//绿色球半径
    private float whiteBallRadius;//白色球半径
    private float topMargin; // 上下滑动轨道上顶点、底部距离部分的边距
    private float bottomMargin;
    private boolean setAngleRange = false;
    private int maxHeight; // 滑动轨道的长度

    /**
     * 最小最大微调幅度
     */
    private int minAngle = 73;
    private int maxAngle = 75;

    public GradientView(Context context, AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);

        init();
    }

    public GradientView(Context context) {
        this(context, null);

    }

    public GradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.gradient_component, this);
        ivDown = (ImageView) rootView.findViewById(R.id.iv_down);
        ivUp = (ImageView) rootView.findViewById(R.id.iv_up);
        // These values are in pixels. At a density of 2, topMargin is 15, whiteBallRadius is 45
        // and greenBallRadius is 65.
        topMargin = DisplayUtils.dp2px(getContext(), 7.5f);
        whiteBallRadius = DisplayUtils.dp2px(getContext(), 22.5f);
        greenBallRadius = DisplayUtils.dp2px(getContext(), 32.5f);
    }

    /**
     * 设置可微调角度的角度范围
     */
    public void setAngelRange(int minDegree, int maxDegree) {
        if (minDegree != minAngle) {
            minAngle = minDegree;
        }
        if (maxDegree != maxAngle) {
            maxAngle = maxDegree;
        }
        // This flag stays true once set; setAngle ignores every call until it is true.
        setAngleRange = true;
    }

    /**
     * 传入当前角度，更新Y轴位置
     *
     * @param curAngle 当前胸推角xDegree
     */
    public void setAngle(float curAngle) {
        if (!setAngleRange) {
            return;
        }

        // The sign is folded so the angle is never positive. With minAngle at 25 or more, the
        // upper test always passes, and only angles below -(maxHeight + 25) are dropped. For
        // example, with maxHeight 600, anything below -625 is dropped.
        if (curAngle > 0) {
            curAngle = -1 * curAngle;
        }

        if (curAngle <= minAngle - FLAGMAN && curAngle >= (-maxHeight - FLAGMAN)) {
            updateYOfBall(curAngle);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        maxHeight = getMeasuredHeight();
        // 绿球半径在上下各被多剪了半个小球，所以不需去除此部分长度。白球直径在最末端时会出现被剪半个小球的部分
        // 白球上顶点最大距离 = view长 - 上顶点边距 - 白球半径*2
        bottomMargin = maxHeight - topMargin - whiteBallRadius * 2;
    }
    /**
     * 根据角度值修改yyj 指示球的Y轴高度
     */
    private void updateYOfBall(float curAngle) {
        if (curAngle < 0) {
            curAngle = Math.abs(curAngle);
        }
        float y = 0;
        //实际活动位移 = maxHeight - 上下的margin - 白色球直径(去除在末端时被切小部分) - 绿色球直径(被去除上下的部分)
        //还原后简化 = maxHeight - 上下margin - onediameter
        float maxMoveDistance = maxHeight - topMargin * 2 - greenBallRadius * 2;
        float maxOntMoveDistance = maxMoveDistance / 2;//上半或下半的最大距离
        // With the defaults (73 to 75), the zones are: below 48 at the top, 48 to 73 rising, 73 to
        // 75 centred, 75 to 100 falling, and everything else at the bottom. An angle of exactly 48
        // matches none of the first four tests, so it lands in the bottom branch.
        if (curAngle < minAngle - FLAGMAN) {//小于最小角度 tyj固定在顶部
            y = topMargin;
            ivDown.setVisibility(VISIBLE);
            ivUp.setVisibility(GONE);

            ivDown.setY(y);
        } else if (curAngle > minAngle - FLAGMAN && curAngle < minAngle) {
            //在位移区间tyj
            float oneMoveMAX = 25;//单次最大扭动角度
            float oneRate = maxOntMoveDistance / oneMoveMAX;
            //显示距离 = 位移值占比\最大扭动角度*最大显示距离
            float moveDistance = ((curAngle - (minAngle - FLAGMAN)) / oneMoveMAX) * (oneRate * oneMoveMAX);
            y = topMargin + moveDistance;
            ivDown.setVisibility(VISIBLE);
            ivUp.setVisibility(GONE);
            ivDown.setY(y);
        } else if (curAngle >= minAngle && curAngle <= maxAngle) {
            //在标准区域tyj 绿色居中，都影藏tyj
            y = maxHeight / 2;//居中
            ivDown.setVisibility(GONE);
            ivUp.setVisibility(GONE);
        } else if (curAngle > maxAngle && curAngle < maxAngle + FLAGMAN) {
            //在位移区间
            float oneMoveMAX = 25;//单次最大扭动角度
            float oneRate = maxOntMoveDistance / oneMoveMAX;
            //显示距离 = 位移值占比\最大扭动角度*最大显示距离

            float moveDistance = ((curAngle - maxAngle) / oneMoveMAX) * (oneRate * oneMoveMAX);
            // For example, with maxHeight 600, 87.5 degrees gives 300 + 65 - 90 + 110 = 385.
            y = (maxHeight / 2) + greenBallRadius - (whiteBallRadius * 2) + moveDistance;
            ivDown.setVisibility(GONE);
            ivUp.setVisibility(VISIBLE);
            ivUp.setY(y);
        } else {
            y = bottomMargin;//底部
            ivDown.setVisibility(GONE);
            ivUp.setVisibility(VISIBLE);

            ivUp.setY(y);
        }
    }
}
