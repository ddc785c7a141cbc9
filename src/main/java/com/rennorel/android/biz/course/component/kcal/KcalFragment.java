/*
 * Shows a running calorie total during a course, along with a live wave strip, a level-progress
 * wave and level-up animations. Calorie state comes from the shared KcalCalculateManager in two
 * ways. A main-looper handler polls the total every 200 ms to drive the voice wave. A registered
 * listener pushes totals and level changes, which are posted to the UI thread. initView seeds the
 * level, baseline and displayed number before either path runs, and onDestroyView stops the
 * polling loop and unregisters the listener.
 */
package com.rennorel.android.biz.course.component.kcal;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.view.FlipNumberView;
import com.rennorel.android.biz.course.view.RoundRectBreatheView;
import com.rennorel.android.biz.course.view.multiwave.MultiWaveHeader;
import com.rennorel.android.common.BizMediaPlayer;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.UIHandler;

import java.util.Random;

import me.xfans.lib.voicewaveview.VoiceWaveView;

public class KcalFragment extends BaseFragment {
    private static final String TAG = "KcalFragment";
    /**
     * Last level for which a level-up was handled; it is overwritten from the manager in
     * initMultiWaveView, so the default 1 only applies before initView.
     */
    private int mCurLevel = 1;
    private LottieAnimationView lavStageComplete;
    private LinearLayout llKcalValue;
    private RoundRectBreatheView rrbvKcalStatus;
    private FlipNumberView fnvKcalValue;
    private MultiWaveHeader mwhKcalStatus;
    private VoiceWaveView vwvKcalStatus;
    private static final int MSG_KCAL_INTEERVAL = 1002;
    /**
     * Total sampled at the previous poll tick, used as the baseline for the next tick's delta.
     */
    private double mTotalKcalReal;
    /**
     * Whole-kcal value currently shown by the flip view; it only ever increases.
     */
    private int mTotalKcalShow;
    private Random random;
    private boolean canShowKcalStatusAnim = false;

    private BizMediaPlayer levelMediaPlayer;

    /**
     * Runs on the main looper, so it can touch views directly; each handled message schedules the
     * next one, forming a loop that lasts until the messages are removed.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_KCAL_INTEERVAL) {
                double totalKcal = KcalCalculateManager.getInstance().getTotalKcal();
                //当前值和实际值的比例
                int value = (int) Math.round((totalKcal - mTotalKcalReal) / 0.132f * 100);
                if (value > 90) {
                    // Values above 90 are replaced with a random 91 to 100, so a saturated wave
                    // still jitters instead of sitting flat.
                    value = random.nextInt(10) + 1 + 90;
                }
                if (value > 100) {
                    value = 100;
                }
                vwvKcalStatus.addBodyDynamic(value, 10);
                // The baseline moves forward so the next tick measures only new consumption.
                mTotalKcalReal = totalKcal;
                //循环再记录
                Message waveMsg = handler.obtainMessage(MSG_KCAL_INTEERVAL);
                // Re-arms the loop 200 ms later; removeMessages in onDestroyView or
                // startVoiceWaveInterval is what breaks it.
                handler.sendMessageDelayed(waveMsg, 200L);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Manager callbacks may arrive off the UI thread, so every view update is wrapped in
     * UIHandler.post.
     */
    KcalCalculateManager.OnKcalCalculateListener onKcalCalculateListener = new KcalCalculateManager.OnKcalCalculateListener() {

        /**
         * 校正处理
         * @param curKcal
         * @param totalKcal
         */
        @Override
        public void onCalculate(double curKcal, double totalKcal) {
            // 卡路里展示：当前进度的波形
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Returns early unless canShowKcalStatusAnim is set.
                    showKcalStatus(curKcal);
                    // 卡路里展示：数值累加动画
                    showKcalIncrease(totalKcal);
                }
            });
        }

        /**
         * 升级处理
         * @param curLevel
         * @param progressInCurLevel
         */
        @Override
        public void onLevel(int curLevel, float progressInCurLevel) {
            // 卡路里展示：升级烟花动画
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogHelper.i(TAG, "onLevel mCurLevel " + mCurLevel + " curLevel " + curLevel);
                    // Only a rise above the last handled level triggers the firework; repeated or
                    // lower levels skip it but still update the wave below.
                    if (mCurLevel < curLevel) {
                        //播放升级烟花
                        if (lavStageComplete.getVisibility() != View.VISIBLE) {
                            lavStageComplete.setVisibility(View.VISIBLE);
                        }
                        // At level 4 or above the number is hidden and the max animation loops;
                        // lower levels play the rocket animation once.
                        if (curLevel >= 4) {
                            //最高级别
                            llKcalValue.setVisibility(View.INVISIBLE);
                            lavStageComplete.setAnimation("lottie/json/lottie_ysbs_kcal_max.json");
                            LogHelper.i(TAG, "lottie/json/lottie_ysbs_kcal_max.json");
                            lavStageComplete.loop(true);
                        } else {
                            lavStageComplete.setAnimation("lottie/json/lottie_ysbs_kcal_rocket.json");
                            LogHelper.i(TAG, "lottie/json/lottie_ysbs_kcal_rocket.json");
                        }
                        lavStageComplete.playAnimation();
                        // Recorded after starting playback, so the animator listener's end handler
                        // sees the new level when it decides what to show.
                        mCurLevel = curLevel;
                    }
                    // Gradient and progress are refreshed on every callback, level-up or not.
                    mwhKcalStatus.setGradientStatus(curLevel);
                    mwhKcalStatus.setProgress(progressInCurLevel);
                }
            });
        }
    };

    @Override
    public int getRootLayout() {
        return R.layout.fragment_kcal;
    }

    @Override
    public void onDestroyView() {
        // Pending ticks are dropped first so the polling loop cannot touch views after they are
        // gone.
        handler.removeMessages(MSG_KCAL_INTEERVAL);
        KcalCalculateManager.getInstance().removeKcalCalculateListener(onKcalCalculateListener);
        super.onDestroyView();
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        LogHelper.i(TAG, "initView");
        mwhKcalStatus = (MultiWaveHeader) view.findViewById(R.id.mwh_motion_kcal_status);
        lavStageComplete = (LottieAnimationView) view.findViewById(R.id.lav_stage_complete);
        llKcalValue = (LinearLayout) view.findViewById(R.id.ll_kcal_value);
        rrbvKcalStatus = (RoundRectBreatheView) view.findViewById(R.id.rbv_motion_kcal_status);
        fnvKcalValue = (FlipNumberView) view.findViewById(R.id.fnv_motion_kcal_value);
        vwvKcalStatus = view.findViewById(R.id.vwv_kcal_status);
        levelMediaPlayer = new BizMediaPlayer();

        // Must run before the max-level check below, because it loads mCurLevel from the manager.
        initMultiWaveView();
        initLottieView();

        // Created before the loop starts, since each tick may call random.nextInt.
        random = new Random();

        CourseModel course = CourseService.getInstance().currentCourse();
        // 卡路里展示：进度场景初始化
        if (course != null) {
            // The target is set before the listener is registered; without a current course the
            // manager keeps whatever target it already had.
            KcalCalculateManager.getInstance().setCurCourseTargetKcal(course.consumedCalories);
        }
        // 注册监听者
        KcalCalculateManager.getInstance().addKcalCalculateListener(onKcalCalculateListener);
        // 卡路里展示：数值展示初始化
        mTotalKcalReal = KcalCalculateManager.getInstance().getTotalKcal();

        // Queued rather than run inline, so the first tick happens after initView returns.
        startVoiceWaveInterval();

        // The total is floored for display, so 12.7 is shown as 12.
        mTotalKcalShow = (int) Math.floor(mTotalKcalReal);
        fnvKcalValue.setTargetNumber(String.valueOf(mTotalKcalShow), "SELF_INCREASE");

        // 初始化到达最大值
        if (mCurLevel >= 4) {
            llKcalValue.setVisibility(View.INVISIBLE);
            lavStageComplete.setAnimation("lottie/json/lottie_ysbs_kcal_max.json");
            lavStageComplete.loop(true);
            lavStageComplete.playAnimation();
        }


    }

    private void initLottieView() {
        lavStageComplete.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // On start, the animation is made visible and the number is hidden while it plays.
                if (lavStageComplete.getVisibility() != View.VISIBLE) {
                    lavStageComplete.setVisibility(View.VISIBLE);
                }
                if (llKcalValue.getVisibility() == View.VISIBLE) {
                    llKcalValue.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //结束动画后切换状态
                if (mCurLevel < 4) {
                    if (llKcalValue.getVisibility() != View.VISIBLE) {
                        llKcalValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mwhKcalStatus.getVisibility() == View.VISIBLE) {
                        mwhKcalStatus.setVisibility(View.INVISIBLE);
                    }
                }
                if (lavStageComplete.getVisibility() == View.VISIBLE) {
                    lavStageComplete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled animation is hidden without restoring the number.
                if (lavStageComplete.getVisibility() == View.VISIBLE) {
                    lavStageComplete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void startVoiceWaveInterval() {
        if (handler != null) {
            // Clears any queued tick first, so calling this again restarts the loop instead of
            // running two loops at once.
            handler.removeMessages(MSG_KCAL_INTEERVAL);
            //声波通知
            Message waveMsg = handler.obtainMessage(MSG_KCAL_INTEERVAL);
            handler.sendMessage(waveMsg);
        }
    }

    /**
     * 初始化MultiWaveView
     */

    private void initMultiWaveView() {
        // Syncs the level from the manager, so a level already reached is not replayed as a
        // level-up in onLevel.
        mCurLevel = KcalCalculateManager.getInstance().getCurrentLevel();
        float progressInCurLevel = KcalCalculateManager.getInstance().getProgressInCurLevel();
        mwhKcalStatus.setWaves("0,0,1,1,25\n90,0,1,1,25");
        mwhKcalStatus.setGradientStatus(mCurLevel);
        mwhKcalStatus.setProgress(progressInCurLevel);
    }

    /**
     * 显示卡路里状态
     *
     * @param curKcal 当前卡路里
     */
    private void showKcalStatus(double curKcal) {
        if (!canShowKcalStatusAnim) {
            return;
        }
        rrbvKcalStatus.showNormal();
    }

    /**
     * 显示卡路里增加的效果
     *
     * @param totalKcal 累计卡路里
     */
    private void showKcalIncrease(double totalKcal) {
        // Flooring means only whole-kcal steps animate: with 12 shown, 12.9 does nothing and 13.1
        // flips to 13.
        int curKcalShow = (int) Math.floor(totalKcal);
        // Smaller or equal totals are ignored, so the displayed number never goes down.
        if (curKcalShow > mTotalKcalShow) {
            fnvKcalValue.setTargetNumber(String.valueOf(curKcalShow), "SELF_INCREASE");
            mTotalKcalShow = curKcalShow;
        }
    }
}
