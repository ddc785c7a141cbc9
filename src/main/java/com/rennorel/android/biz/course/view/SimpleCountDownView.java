/*
 * Shows a countdown in a centred TextView. After startCountDown, a CountDownTimer ticks once a
 * second; each tick shows the next number, or finally "GO", with a one-second grow-and-fade
 * animation and plays a sound on a background thread pool. When the timer ends the text is hidden
 * and the listener's onFinish is called. stopCountDownTimer cancels without that callback, and
 * isRunning reports whether a started timer is still active.
 */
package com.rennorel.android.biz.course.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.common.SimpleCountDownEffectPlayer;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleCountDownView extends RelativeLayout {
    private static final String TAG = "SimpleCountDownView";
    /**
     * The one-argument constructor reads no attributes, so it always uses this size.
     */
    private int TEXT_SIZE = 480;
    private int textSize = TEXT_SIZE;

    private boolean isRunning = false;
    private TextView textView;
    private CountDownTimer timer;
    /**
     * Runs the sound playback off the main thread, one task per tick.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    public SimpleCountDownView(Context context) {
        super(context);
        init(context);
    }


    public SimpleCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(attrs);
        init(context);
    }

    private void obtainStyledAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleCountDownView);
        textSize = typedArray.getInteger(R.styleable.SimpleCountDownView_cdv_textSize, TEXT_SIZE);
        typedArray.recycle();
    }



    private void init(Context context) {
        textView = new TextView(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"DIN_Alternate_Bold.ttf");
        textView.setTypeface(typeface);
        // The attribute value is passed through DisplayUtils.px2dp, and setTextSize reads the
        // result as sp.
        textView.setTextSize(DisplayUtils.px2dp(context, textSize));
        textView.setTextColor(Color.parseColor("#ffffff"));
        // This timer is never started; isRunning() stays false until startCountDown replaces it.
        timer = new MyCountDownTimer(3000,1000);
        addView(textView);
        // addView has just given the child RelativeLayout.LayoutParams, so the cast holds; the
        // margins are in pixels.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.setMargins(100,100,100,100);
        params.addRule(CENTER_IN_PARENT, TRUE);
        textView.setLayoutParams(params);
    }

    /**
     * Cancelling a CountDownTimer does not call onFinish, so the listener is not notified and the
     * text keeps its current visibility.
     */
    public void stopCountDownTimer() {
        if (timer != null) {
            isRunning = false;
            timer.cancel();
            timer = null;
        }
    }

    public boolean isRunning() {
        return timer != null && isRunning;
    }

    public void startCountDown(int seconds) {
        LogHelper.i(TAG, "startCountDown");

        // For 3 seconds the total is 4050 ms, with ticks near 4050, 3050, 2050 and 1050 ms that
        // show 3, 2, 1 and GO; the extra 50 ms keeps the last full tick above 1000 ms, so its
        // whole seconds still come out as 1.
        timer = new MyCountDownTimer(seconds * 1000 + 1000 + 50, 1000);
        timer.start();
        isRunning = true;
    }

    public class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isRunning = true;

            if (!(textView.getVisibility() == VISIBLE)) {
                textView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(textView, VISIBLE);
            }
            // The number shown is one less than these whole seconds, so 3050 ms gives sec 3 and
            // shows "2"; a final tick under 1000 ms gives 0 and shows nothing.
            long sec = millisUntilFinished/1000;
            if(sec>1){
                textAnimator(textView,""+(millisUntilFinished-1000)/1000);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        SimpleCountDownEffectPlayer.getInstance().forceStartByRaw(BizApplication.getInstance(), R.raw.ysca_locate_cd);
                    }
                });
            }
            if (sec == 1){
                textAnimator(textView,"GO");
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        SimpleCountDownEffectPlayer.getInstance().forceStartByRaw(BizApplication.getInstance(),R.raw.ysca_locate_cd_last);
                    }
                });

            }
        }

        public void textAnimator(TextView v,String content){
            v.setText(content);
            v.setShadowLayer(18, 0, 6, 0x33000000);
            AnimatorSet enterAnimatorSet = new AnimatorSet();
            enterAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(v,"scaleX",0.5f,1f),
                    ObjectAnimator.ofFloat(v,"scaleY",0.5f,1f),
                    ObjectAnimator.ofFloat(v,"alpha",0,1f)
            );
            // Enter 200 ms, hold 500 ms and exit 300 ms add up to the 1000 ms tick interval, so
            // each number has faded out as the next one arrives.
            enterAnimatorSet.setDuration(200);
            AnimatorSet keepAnimatorSet = new AnimatorSet();
            // These go from 1 to 1, holding full size and opacity for the middle phase.
            keepAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(v,"scaleX",1,1f),
                    ObjectAnimator.ofFloat(v,"scaleY",1,1f),
                    ObjectAnimator.ofFloat(v,"alpha",1,1f)
            );
            keepAnimatorSet.setDuration(500);
            AnimatorSet exitAnimatorSet = new AnimatorSet();
            exitAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(v,"scaleX",1f,1.3f),
                    ObjectAnimator.ofFloat(v,"scaleY",1f,1.3f),
                    ObjectAnimator.ofFloat(v,"alpha",1,0f)

            );
            exitAnimatorSet.setDuration(300);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(enterAnimatorSet,keepAnimatorSet,exitAnimatorSet);
            animatorSet.start();
        }

        @Override
        public void onFinish() {
            isRunning= false;

            // The text is hidden first, then the listener is called if one is set.
            textView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(textView, GONE);
            if(mListener!= null)
                mListener.onFinish();
        }
    }

    public void setListener(OnSimpleCountdownListener listener) {
        mListener = listener;
    }

    OnSimpleCountdownListener mListener;

    public interface OnSimpleCountdownListener {
        void onFinish();
    }
}
