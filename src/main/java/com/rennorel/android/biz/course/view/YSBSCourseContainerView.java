/*
 * Animates motion captions and speech bubbles over a full-size container. setTopText adds a large
 * caption once and afterwards only changes its text. setBottomText slides a small caption in below
 * it and can start a countdown that the main-thread handler ticks once a second. When the
 * countdown ends, the small caption grows into the top caption's place while the top fades, and
 * the top then takes the small caption's text. drawBubble and drawBubbleV2 slide TtsBubble views
 * in from the left or right and queue them; three seconds after each finishes animating, the
 * handler removes the oldest one.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.ImageModel;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class YSBSCourseContainerView extends RelativeLayout {
    private static final int MSG_COUNT_DOWM = 111;
    private static final int MSG_REMOVE_BUBBLE = 112;
    /**
     * Becomes false after the first setTopText, which switches that method from creating the view
     * to only setting its text.
     */
    private boolean isTopFirstAdd = true;
    private TextView tvTopMotion, tvBottomMotion, tvCountdown;
    private int topTextWidth, topTextHeight, bottomTextWidth, bottomTextHeight;
    /**
     * Countdown state, reset in startBottomAnim. Trace: the first message is sent immediately,
     * 5000 becomes 4000 and the label shows "5". Then 3000 gives "4", 2000 "3", 1000 "2" and 0
     * "1", one second apart. At -1000 the label is removed and the grow animation starts, five
     * seconds after the countdown began.
     */
    private int mCountDownNum = 6;
    private int countDownDurtion = 5000;
    /**
     * Text of the latest bottom caption, copied to the top caption once the grow animation ends.
     */
    private String curMotionText = "";
    /**
     * Runs on the main looper so the view changes happen on the UI thread. It is nulled in
     * onDetachedFromWindow, which is why callers check it for null.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNT_DOWM:
                    countDownDurtion -= 1000;
                    if (countDownDurtion >= 0) {
                        mCountDownNum--;
                        setCountdownText(String.valueOf(mCountDownNum));
                        Message message = handler.obtainMessage(MSG_COUNT_DOWM);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        removeCountDownText();
                        //底部text变大动画
                        startBottomAnim(tvTopMotion, tvBottomMotion);
                    }
                    break;

                case MSG_REMOVE_BUBBLE:
                    removeBubble();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Field initializers run after super(context), so getContext() is valid here. These values are
     * computed once, and screenHeight is the whole screen's height, not this view's.
     */
    private int marginLeft = DisplayUtils.dp2px(getContext(), 12);
    private int textviewMargin = DisplayUtils.dp2px(getContext(), 2); //上下两个textview之间的距离
    private int offsetTop = DisplayUtils.dp2px(getContext(), 12);
    private int screenHeight = ScreenUtils.getScreenHeight(getContext());
    /**
     * Bubbles in the order they were added; removeBubble always takes index 0, so bubbles leave
     * oldest first.
     */
    private List<TtsBubble> ttsBubbleList = new ArrayList<>();
    public YSBSCourseContainerView(Context context) {
        super(context);
    }

    public YSBSCourseContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YSBSCourseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addTopTextView(String text) {
        tvTopMotion = new TextView(getContext());
        // The id lets the bottom caption and the countdown label place themselves BELOW this view.
        tvTopMotion.setId(R.id.ysbs_course_top_textview);
        tvTopMotion.setTextColor(Color.WHITE);
        tvTopMotion.setShadowLayer(3, 0, 2, ContextCompat.getColor(getContext(), R.color.black_1f000000));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_START, -1);
        tvTopMotion.setText(text);
        tvTopMotion.setTextSize(28);

        // Measured before layout so its width is known. The negative left margin starts it just
        // off the left edge, then the translation brings it in. Example: width 300 and marginLeft
        // 36 give leftMargin -300 and translationX 336, so the text ends 36px from the left.
        tvTopMotion.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); // 根据TextView大小获取TextView宽高
        topTextWidth = tvTopMotion.getMeasuredWidth();
        topTextHeight = tvTopMotion.getMeasuredHeight();
        layoutParams.leftMargin = -topTextWidth;
        // Example: screenHeight 2000 and topTextHeight 100 give (2000 - 135.7) / 2 - 36 = 896px.
        layoutParams.topMargin =
                (int) ((screenHeight - topTextHeight * 1.3571429f) / 2f - offsetTop);
        addView(tvTopMotion, layoutParams); // 添加到布局

        // 向右平移
        ObjectAnimator rightObjectAnimator =
                ObjectAnimator.ofFloat(tvTopMotion, "translationX",
                        0, topTextWidth + marginLeft);
        rightObjectAnimator.setDuration(800);
        rightObjectAnimator.start();
    }

    private void addBottomTextView(String text, boolean isStartCountDown) {
        // Each call creates a new bottom view; the earlier one is removed only when a grow
        // animation ends.
        this.curMotionText = text;
        tvBottomMotion = new TextView(getContext());
        tvBottomMotion.setId(R.id.ysbs_course_bottom_textview);
        tvBottomMotion.setTextColor(Color.WHITE);
        tvBottomMotion.setShadowLayer(3, 0, 2, ContextCompat.getColor(getContext(), R.color.black_1f000000));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        //设置布局确定显示位置
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.ysbs_course_top_textview);
        tvBottomMotion.setText(text);
        tvBottomMotion.setTextSize(10);
        tvBottomMotion.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); //根据TextView大小获取TextView宽高
        bottomTextWidth = tvBottomMotion.getMeasuredWidth();
        bottomTextHeight = tvBottomMotion.getMeasuredHeight();
        layoutParams.topMargin = textviewMargin;
        layoutParams.leftMargin = -bottomTextWidth;
        // Scaling pivots on the bottom-left corner, so in startBottomAnim the caption grows
        // rightward and upward from where it sits.
        tvBottomMotion.setPivotX(0f);
        tvBottomMotion.setPivotY(bottomTextHeight);
        addView(tvBottomMotion, layoutParams); //添加到布局

        // 向右平移
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvBottomMotion, "translationX", 0,
                bottomTextWidth + marginLeft);
        animator.setDuration(800);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //开始倒计时
                if (isStartCountDown) {
                    // The countdown starts only after the slide-in ends. Any queued tick is
                    // removed first so two countdowns cannot run at once.
                    addCountdownText("5");

                    if (null != handler) {
                        handler.removeMessages(MSG_COUNT_DOWM);
                        Message message = handler.obtainMessage(MSG_COUNT_DOWM);
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    //动态添加底部倒计时时间
    private void addCountdownText(String time) {
        tvCountdown = new TextView(getContext());
        tvCountdown.setTextColor(Color.WHITE);
        tvCountdown.setShadowLayer(3, 0, 2, ContextCompat.getColor(getContext(), R.color.black_1f000000));
        tvCountdown.setId(R.id.ysbs_course_count_down_textview);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.END_OF, R.id.ysbs_course_bottom_textview);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.ysbs_course_top_textview);
        tvCountdown.setText(time);
        tvCountdown.setTextSize(11);
        layoutParams.topMargin = textviewMargin;
        // The bottom caption's layout box ends at x = 0 because translation does not move layout.
        // This margin puts the label just right of the caption's translated position. Example:
        // width 200 and marginLeft 36 give 200 + round(46.8) = 247, 11px past the caption's
        // visible end at 236.
        layoutParams.leftMargin = bottomTextWidth + Math.round(marginLeft * 1.3f);
        addView(tvCountdown, layoutParams);
    }


    //移除底部移动的textview
    private void removeBottmTextView() {
        // Null check covers the case where no bottom caption has been created yet.
        if (tvBottomMotion != null) {
            removeView(tvBottomMotion);
        }
    }

    //移除倒计时
    private void removeCountDownText() {
        if (tvCountdown != null) {
            removeView(tvCountdown);
        }
    }

    //动态加载顶部textview
    public void setTopText(String text) {
        // Only the first call creates and slides in the view; later calls replace the text with no
        // animation.
        if (isTopFirstAdd) {
            addTopTextView(text);
            isTopFirstAdd = false;
        } else {
            tvTopMotion.setText(text);
        }
    }

    //动态加载底部textview
    public void setBottomText(String text, boolean isStartCountDown) {
        // Every call adds a new caption and slides it in. Pass true to start the five-second
        // countdown once the caption has arrived.
        addBottomTextView(text, isStartCountDown);
    }

    //设置动态变化的倒计时时间
    private void setCountdownText(String text) {
        if (tvCountdown != null) {
            tvCountdown.setText(text);
        }
    }

    //底部text变大
    private void startBottomAnim(final TextView topTextview, final TextView bottomTextview) {

        // Uses the most recent top and bottom views. The bottom caption scales for one second
        // while the top one fades out in 400ms.
        ObjectAnimator animatorX =
                ObjectAnimator.ofFloat(bottomTextview, "scaleX", 1f, 2.909091f);
        animatorX.setDuration(1000);
        ObjectAnimator animatorY =
                ObjectAnimator.ofFloat(bottomTextview, "scaleY", 1f, 2.909091f);
        animatorY.setDuration(1000);
        ObjectAnimator translationY =
                ObjectAnimator.ofFloat(bottomTextview, "translationY", -bottomTextHeight);
        translationY.setDuration(1000);

        ObjectAnimator alphaAnimator =
                ObjectAnimator.ofFloat(topTextview, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY, translationY, alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restoring alpha and swapping in the caption text makes the top view stand in for
                // the enlarged bottom view removed below. The counters reset so the next countdown
                // again runs from 5 to 1.
                topTextview.setAlpha(1f);
                topTextview.setText(curMotionText);
                mCountDownNum = 6;
                countDownDurtion = 5000;
                //移除底部text
                removeBottmTextView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * Anchored bottom-left, 12dp above the bottom edge, and removed after its entry animation plus
     * three seconds.
     */
    public void drawBubble(Activity activity, String text, ImageModel model) {

        TtsBubble ttsBubble = new TtsBubble(getContext());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        int offsetToY = DisplayUtils.dp2px(getContext(), 12);  //相对于底部y轴方向的距离

        ttsBubble.setBubbleText(activity,text, model);
        // Passing 0 means an unspecified measure spec, so the bubble reports its natural width
        // before layout.
        ttsBubble.measure(0, 0);
        int textViewWidth = ttsBubble.getMeasuredWidth();
        // Starts fully off the left edge. The one-value translation moves it right by width +
        // marginLeft, so its left edge ends marginLeft from the container's left.
        layoutParams.leftMargin = -textViewWidth;
        layoutParams.bottomMargin = offsetToY;

        addView(ttsBubble, layoutParams);
        // The list is null once the view has been detached.
        if(ttsBubbleList != null){
            ttsBubbleList.add(ttsBubble);
        }

        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(ttsBubble,
                        "translationX", (float) (marginLeft + textViewWidth));
        objectAnimator.setDuration(1000);

        ObjectAnimator objectAnimatorAlpha =
                ObjectAnimator.ofFloat(ttsBubble, "Alpha", 0f, 1f);
        objectAnimatorAlpha.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator, objectAnimatorAlpha);
        animatorSet.start();
        // Each bubble schedules exactly one removal. Every entry animation lasts one second, so
        // removals run in the order the bubbles were added, matching removeBubble's oldest-first
        // choice.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (handler != null) {
                    Message message = handler.obtainMessage(MSG_REMOVE_BUBBLE);
                    handler.sendMessageDelayed(message, 3000);
                }
            }
        });
    }

    /**
     * Mirrors drawBubble on the right side. The bubble starts off the right edge and moves left by
     * width + marginLeft. Example: width 400 and marginLeft 36 give rightMargin -400 and
     * translationX -436, leaving the right edge 36px in from the container's.
     */
    public void drawBubbleV2(Activity activity, String text, ImageModel model) {
        TtsBubble ttsBubble = new TtsBubble(getContext());

        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
        int offsetToY = DisplayUtils.dp2px(getContext(), 12);
        ttsBubble.setBubbleText(activity,text, model);
        ttsBubble.measure(0, 0);
        int textViewWidth = ttsBubble.getMeasuredWidth();
        int initMargin = -textViewWidth;
        layoutParams.rightMargin = initMargin;
        layoutParams.bottomMargin = offsetToY;

        addView(ttsBubble, layoutParams);
        if(ttsBubbleList != null){
            ttsBubbleList.add(ttsBubble);
        }

        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(ttsBubble,
                        "translationX", 0, (float) (initMargin - marginLeft));
        objectAnimator.setDuration(1000);

        ObjectAnimator objectAnimatorAlpha =
                ObjectAnimator.ofFloat(ttsBubble, "Alpha", 0f, 1f);
        objectAnimatorAlpha.setDuration(1000);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator, objectAnimatorAlpha);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (handler != null) {
                    Message message = handler.obtainMessage(MSG_REMOVE_BUBBLE);
                    handler.sendMessageDelayed(message, 3000);
                }
            }
        });
    }


    /**
     * Does nothing on a null or empty list, so an extra removal message is harmless.
     */
    private void removeBubble() {
        if(ttsBubbleList != null && ttsBubbleList.size() > 0) {
            removeView(ttsBubbleList.get(0));
            ttsBubbleList.remove(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending tick and bubble removal. Nulling the handler stops the guarded
        // paths from scheduling new messages on a detached view.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(ttsBubbleList != null) {
            ttsBubbleList.clear();
            ttsBubbleList = null;
        }
    }
}
