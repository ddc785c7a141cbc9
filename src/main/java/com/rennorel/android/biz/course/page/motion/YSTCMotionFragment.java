/*
 * Runs one timed motion of a physical test screen. On activity creation it reads the current
 * motion from CourseService and places the progress bar, completion badge and rest counter for
 * portrait or landscape. It then starts a countdown together with background music. Countdown
 * ticks drive the progress bar and the motion's countdownLeft, and the finish calls
 * enterNextMotion, while music progress goes to CourseService's timeline callbacks. EventBus
 * events pause, resume or release both, update the completed and miss counts with Lottie feedback,
 * fade in tip text and play reminder audio. The reminder handlers share one counter and one
 * timestamp, which limit them to three notices at least 7 seconds apart until release resets them.
 */
package com.rennorel.android.biz.course.page.motion;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.model.RangeModel;
import com.rennorel.android.biz.course.view.PhysicalGoalCountView;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.common.BizMediaPlayer;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.RobustParser;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.CountDownHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.MediaProgressListener;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.thirdparty.growingio.GIOManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YSTCMotionFragment extends BaseMotionFragment {

    private static final String TAG = "YSTCMotionFragment";

    private View parentView;
    private SkeletonView skeletonView;
    /**
     * Created only when the motion has a motionBgm. It is set back to null once misses exceed the
     * maximum, so the pause, resume and release paths skip it from then on.
     */
    private BizMediaPlayer bgmMediaPlayer;
    private ProgressBar progressBar;
    private TextView tvCompleted;
    private View vCompleted;
    private PhysicalGoalCountView pgcvRestCount;
    /**
     * Created only when the motion has a motionBgm. It stays null otherwise, so every use checks
     * for null first.
     */
    private CountDownHelper countDownHelper;
    private LottieAnimationView lavMotionStatus;
    private TextView tip;


    /**
     * Attaches an empty Bundle as the arguments.
     */
    public static YSTCMotionFragment newInstance() {
        YSTCMotionFragment mFragment = new YSTCMotionFragment();
        Bundle bundle = new Bundle();
        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracks screen entry at once. The per-motion tracking below waits 100 ms and then reads
        // the current motion index.
        GIOManager.track("client_physicaltest_motion_sw");

        UIHandler.postDelayed(100, new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "getCurrentMotionIndex " + CourseService.getInstance().getCurrentMotionIndex());

                // Only indexes 1, 3 and 5 send a tracking event. Every other index logs the value
                // and tracks nothing.
                if (CourseService.getInstance().getCurrentMotionIndex() == 1) {
                    GIOManager.track("client_physicaltest_startsquat");
                } else if (CourseService.getInstance().getCurrentMotionIndex() == 3) {
                    GIOManager.track("client_physicaltest_startcrunch");
                } else if (CourseService.getInstance().getCurrentMotionIndex() == 5) {
                    GIOManager.track("client_physicaltest_startpusup");
                }

            }
        });
    }

    /**
     * Binds every view that showContent and the event handlers use. They must exist before
     * onActivityCreated calls showContent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_ystc_motion, container, false);
        progressBar = (ProgressBar) parentView.findViewById(R.id.pb_motion);
        tvCompleted = (TextView) parentView.findViewById(R.id.tv_motion_completed);
        vCompleted = (View) parentView.findViewById(R.id.ll_motion_completed);
        skeletonView = parentView.findViewById(R.id.skeletonView);
        pgcvRestCount = (PhysicalGoalCountView) parentView.findViewById(R.id.pgcv_motion_rest_count);
        lavMotionStatus = (LottieAnimationView) parentView.findViewById(R.id.lav_motion_status);
        tip = (TextView)parentView.findViewById(R.id.tv_tc_tips);
        // Loads the font from app assets on every view creation and applies it only to the
        // completed count text.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "DIN_Alternate_Bold.ttf");
        tvCompleted.setTypeface(typeface);

        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewHelper.resize2BestViewIn916(skeletonView);
    }

    /**
     * Reads the motion here rather than in onCreate, because showContent needs the views bound in
     * onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        motionModel = CourseService.getInstance().currentMotion();
        showContent();
    }

    /**
     * Returns early when motionModel is illegal, so no layout change, countdown or music happens
     * for it.
     */
    public void showContent() {
        if (ObjectHelper.isIllegal(motionModel)) {
            return;
        }
        if (!ObjectHelper.isIllegal(motionModel.floaterList)) {
            rangeList = new ArrayList<>();
            for (MotionModel.FloaterModel floaterModel : motionModel.floaterList) {
                if (ObjectHelper.isIllegal(floaterModel)) continue;
                rangeList.add(floaterModel.positionRange);
            }
        }

        // 10 dp serves both as the progress bar's height and as the base margin for the badge and
        // rest counter.
        int defaultMargin = DisplayUtils.dp2px(getActivity(), 10);

        // Landscape pads the views sideways by getLandscapeBlank, while portrait pads them
        // vertically by getPortraitBlank. Each branch replaces the layout params of the same three
        // views.
        if (!CourseService.getInstance().isCurrentMotionPortrait()) {

            int width = CourseService.getInstance().getLandscapeBlank();
            LogHelper.i(TAG, "width:" + width);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, defaultMargin);
            // Insets the bottom progress bar by the blank width on both sides. With a width of 100
            // px it spans the parent minus 200 px.
            layoutParams.setMargins(width, 0, width, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams completedLayoutParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dp2px(getActivity(), 80), DisplayUtils.dp2px(getActivity(), 80));
            // The 80 dp badge sits top-left, 10 dp below the top and 10 dp plus the blank width
            // from the left edge.
            completedLayoutParams.setMargins(DisplayUtils.dp2px(getActivity(), 10) + width
                    , DisplayUtils.dp2px(getActivity(), 10), 0, 0);
            completedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            completedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vCompleted.setLayoutParams(completedLayoutParams);

            RelativeLayout.LayoutParams restCountLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Keeps the rest counter at the top end, 10 dp in from the top, with its end margin
            // widened by the blank width.
            restCountLayoutParams.setMargins(0, defaultMargin, defaultMargin + width, 0);
            restCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            restCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            pgcvRestCount.setLayoutParams(restCountLayoutParams);
        } else {
            int blank = CourseService.getInstance().getPortraitBlank();
            LogHelper.i(TAG, "blank:" + blank);
            //progress bar
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, defaultMargin);
            // In portrait the progress bar keeps the full width and is lifted above the bottom
            // blank.
            layoutParams.setMargins(0, 0, 0, blank);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressBar.setLayoutParams(layoutParams);

            //completed
            RelativeLayout.LayoutParams completedLayoutParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dp2px(getActivity(), 80), DisplayUtils.dp2px(getActivity(), 80));
            // The badge keeps a 10 dp left margin, and its top margin grows by the portrait blank.
            completedLayoutParams.setMargins(DisplayUtils.dp2px(getActivity(), 10)
                    , DisplayUtils.dp2px(getActivity(), 10) + blank, 0, 0);
            completedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            completedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vCompleted.setLayoutParams(completedLayoutParams);

            //rest count
            RelativeLayout.LayoutParams restCountLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The rest counter shifts down by the blank and keeps a 10 dp end margin.
            restCountLayoutParams.setMargins(0, defaultMargin + blank, defaultMargin, 0);
            restCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            restCountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            pgcvRestCount.setLayoutParams(restCountLayoutParams);
        }

        // Without motionBgm, no countdown, progress or music is started, so the motion never
        // advances through onFinish here.
        if (motionModel.motionBgm != null) {
            // motionBgm.duration is taken in seconds and converted to ms. A duration of 30 gives
            // max 30000, which is also the progress bar's maximum.
            final long max = motionModel.motionBgm.duration * 1000;
            progressBar.setMax((int) max);
            countDownHelper = new CountDownHelper();
            countDownHelper.start(max, 1, new CountDownHelper.CountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress is elapsed time. With max 30000 and 12000 ms left, the progress is
                    // 18000 and countdownLeft becomes 12000 / 1000 = 12.
                    progressBar.setProgress((int) (max - millisUntilFinished));
                    if (CourseService.getInstance().currentMotion() != null) {
                        CourseService.getInstance().currentMotion().countdownLeft = millisUntilFinished / 1000;
                    }
                }

                @Override
                public void onFinish() {
                    LogHelper.i(TAG, "countDownHelper onFinish");
                    CourseService.getInstance().currentMotion().countdownLeft = 0;
                    // Sets countdownLeft to 0 and then asks CourseService to move to the next
                    // motion.
                    CourseService.getInstance().enterNextMotion();
                }
            });
            // Plays the motion's music by its ossFileId and forwards position and completion to
            // CourseService's timeline callbacks.
            bgmMediaPlayer = new BizMediaPlayer();
            bgmMediaPlayer.startByFile(getContext(), motionModel.motionBgm.ossFileId,
                    new MediaProgressListener() {
                        @Override
                        public void onProgress(long currentPosMS, long durationMS) {
                            CourseService.getInstance().onTimelineProcess(currentPosMS, durationMS);
                        }

                        @Override
                        public void onCompletion() {
                            CourseService.getInstance().onTimelineComplete();
                        }
                    });
        }

    }

    @Subscribe
    public void onEvent(EventBusEvents.ContinueEvent event) {
    }

    /**
     * Pauses the countdown and the music together so that the progress bar stays matched to the
     * music position.
     */
    @Subscribe
    public void onEvent(EventBusEvents.MotionPauseEvent event) {
        if (countDownHelper != null) {
            countDownHelper.pause();
        }
        if (bgmMediaPlayer != null) {
            bgmMediaPlayer.pause();
        }
    }

    /**
     * Resumes both. Either one may be null if no motionBgm was set or if misses exceeded the
     * maximum.
     */
    @Subscribe
    public void onEvent(EventBusEvents.MotionResumeEvent event) {
        if (countDownHelper != null) {
            countDownHelper.resume();
        }

        if (bgmMediaPlayer != null) {
            bgmMediaPlayer.resume();
        }
    }

    /**
     * Stops the countdown and music, resets the notice throttle and finishes the activity through
     * release.
     */
    @Subscribe
    public void onEvent(EventBusEvents.MotionWillUnload unload) {
        release();
    }

    /**
     * Skips the tip when RobustParser disallows physical tips. Otherwise it fades the tip out over
     * 200 ms and then back in over 200 ms.
     */
    @Subscribe
    public void onEvent(EventBusEvents.TCTipsEvent event) {
        LogHelper.i(TAG, "TCTipsEvent " + event.tips);
        if(!RobustParser.getInstance().canShowPhysicalTip()){
            return;
        }

        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tip != null) {
                    ObjectAnimator tipAl = ObjectAnimator.ofFloat(tip, "Alpha", 1.0f, 0);
                    tipAl.setDuration(200);
                    tipAl.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ObjectAnimator tipAl = ObjectAnimator.ofFloat(tip, "Alpha", 0, 1.0f);
                            tipAl.setDuration(200);
                            tipAl.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The text changes when the fade-in starts, at alpha 0, so the
                                    // old text is never shown with the new content half-faded.
                                    tip.setText(event.tips);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            tipAl.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    tipAl.start();
                }
            }
        });
    }

    /**
     * Resets the shared notice counter and timestamp, so a later motion starts with three fresh
     * notices. The access and miss counts are not touched.
     */
    @Override
    public void release() {
        if (countDownHelper != null) {
            countDownHelper.stop();
        }
        if (bgmMediaPlayer != null) {
            bgmMediaPlayer.stop();
        }
        mMotionNoticeTriggerRulesCount = 0;
        mMotionLastNoticeTriggerRulesMS = 0;

        if(getActivity() != null){
            getActivity().finish();
        }

    }

    /**
     * Resumes the countdown whenever the fragment resumes, including the first resume right after
     * showContent started it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (countDownHelper != null) {
            countDownHelper.resume();
        }
    }

    /**
     * Animates the text colour of the given view over 500 ms, and scales tvCompleted from 1.2 to
     * 1.0 over the same time. Every caller in this class passes tvCompleted.
     */
    public void countAnimation(TextView textView){
        AnimatorSet set = new AnimatorSet();
        // ValueAnimator.ofInt values carry no alpha byte, so ArgbEvaluator yields colours with
        // alpha 0. getRGB keeps only the RGB bytes and rebuilds an opaque colour before
        // setTextColor.
        ValueAnimator textColorAnim = ValueAnimator.ofInt(0xDEFF24, 0xFFFFFF);
        textColorAnim.setEvaluator(new ArgbEvaluator());
        textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                textView.setTextColor(getRGB(value));

            }
        });
        textColorAnim.setDuration(500).start();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(tvCompleted, "scaleX", 1.2f, 1.00f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(tvCompleted, "scaleY", 1.2f, 1.00f);
        set.playTogether(scaleXAnim, scaleYAnim);
        set.setDuration(500).start();
    }

    private List<RangeModel> rangeList;
    /**
     * Shows the round count in large text and plays the count animation. It works like the
     * holding-time handler below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.FloaterTouchCountChangedEvent event) {
        LogHelper.i(TAG, "FloaterTouchCountChangedEvent roundTimes == " + event.roundTimes);
        tvCompleted.setTextSize(60f);
        tvCompleted.setText(String.valueOf(event.roundTimes));
        countAnimation(tvCompleted);
    }

    /**
     * Shows the holding time in place of a round count, with the same text size and animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.HoldingTimeChangedEvent event) {
        LogHelper.i(TAG, "HoldingTimeChangedEvent holdingTime == " + event.holdingTime);
        tvCompleted.setTextSize(60f);
        tvCompleted.setText(String.valueOf(event.holdingTime));
        countAnimation(tvCompleted);
    }

    /**
     * Both fields are shared by the trigger-rule and too-fast/too-slow handlers, so together they
     * allow at most three notices per motion. The timestamp starts at 0, which lets the first
     * notice pass the 7000 ms gap check at once.
     */
    private int mMotionNoticeTriggerRulesCount = 0;
    private long mMotionLastNoticeTriggerRulesMS = 0;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.TriggerRuleOccuredEvent event) {
        LogHelper.i(TAG, "TriggerRuleOccuredEvent");
        MotionModel.PoseRuleModel ruleModel = event.ruleModel;
        if (ruleModel != null) {
            // A notice passes only if fewer than three have fired and 7000 ms have passed since
            // the last one. Events at t=0, 3000, 7000, 14000 and 21000 ms fire at 0, 7000 and
            // 14000 only.
            if (mMotionNoticeTriggerRulesCount < 3 && (System.currentTimeMillis() - mMotionLastNoticeTriggerRulesMS >= 7000)) {
                //每个动作最多跳3次提醒音
                if (ruleModel.ruleAudio != null) {
                    // audioType 3 plays from the ossFileId through startByFile. Any other type
                    // plays a raw resource found by audioFileName.
                    if (ruleModel.ruleAudio.audioType == 3) {
                        MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), ruleModel.ruleAudio.ossFileId);
                    } else {
                        MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(),
                                CommonFactory.getRawId(BizApplication.getInstance(), ruleModel.ruleAudio.audioFileName));
                    }
                }

                // Counts the notice even when ruleAudio is null and nothing was played.
                mMotionLastNoticeTriggerRulesMS = System.currentTimeMillis();
                mMotionNoticeTriggerRulesCount++;
            }
        }
    }

    /**
     * Type 1 plays tooFastAudio and type 2 plays tooSlowAudio. Any other type plays nothing but
     * still uses up a notice slot and restarts the 7000 ms gap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.NoticeTooFastOrTooSlowEvent event) {
        MotionModel motionModel = event.motionModel;
        if (motionModel != null) {
            if (mMotionNoticeTriggerRulesCount < 3 && (System.currentTimeMillis() - mMotionLastNoticeTriggerRulesMS >= 7000)) {
                //每个动作最多跳3次提醒音
                if (event.type == 1) {
                    if (motionModel.tooFastAudio != null) {
                        if (motionModel.tooFastAudio.audioType == 3) {
                            MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), motionModel.tooFastAudio.ossFileId);
                        } else {
                            MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(),
                                    CommonFactory.getRawId(BizApplication.getInstance(), motionModel.tooFastAudio.audioFileName));
                        }
                    }
                } else if (event.type == 2) {
                    if (motionModel.tooSlowAudio != null) {
                        if (motionModel.tooSlowAudio.audioType == 3) {
                            MediaPlayerHelper.getInstance().startByFile(BizApplication.getInstance(), motionModel.tooSlowAudio.ossFileId);
                        } else {
                            MediaPlayerHelper.getInstance().startByRaw(BizApplication.getInstance(),
                                    CommonFactory.getRawId(BizApplication.getInstance(), motionModel.tooSlowAudio.audioFileName));
                        }
                    }
                }
                mMotionNoticeTriggerRulesCount++;
                mMotionLastNoticeTriggerRulesMS = System.currentTimeMillis();
            }
        }
    }

    /**
     * mAccessCount counts statuses 1 and 2 and is shown in tvCompleted. mMissCount counts status
     * 3, capped at 3, and drives the rest counter.
     */
    private int mAccessCount = 0;
    private int mMissCount = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.TCMotionEvent event) {
        LogHelper.i(TAG, "TCMotionEvent " + event.status);
        // Status 3 plays the miss animation, while statuses 1 and 2 play different success
        // animations and raise the completed count. Any other status only reaches the
        // missExceedsMaximum check.
        if (event.status == 3) {
            showAnim("lottie/json/lottie_physical_miss.json");
            mMissCount++;
            // Capping keeps leftCount from going below 0. After one miss the counter shows 2, and
            // after a fifth miss it shows 3 - 3 = 0.
            mMissCount = Math.min(mMissCount, 3);
            int leftCount = 3 - mMissCount;
            pgcvRestCount.setRestCount(leftCount);
        } else if (event.status == 1) {
            showAnim("lottie/json/lottie_physical_nb.json");
            mAccessCount++;
            tvCompleted.setTextSize(60f);
            tvCompleted.setText(String.valueOf(mAccessCount));
            countAnimation(tvCompleted);
        } else if (event.status == 2) {
            showAnim("lottie/json/lottie_physical_ok.json");
            mAccessCount++;
            tvCompleted.setTextSize(60f);
            tvCompleted.setText(String.valueOf(mAccessCount));
            countAnimation(tvCompleted);
        }
        // Stops the music and drops the reference, but the countdown keeps running, so the motion
        // can still end through onFinish.
        if (event.missExceedsMaximum) {
            if (bgmMediaPlayer != null) {
                bgmMediaPlayer.stop();
                bgmMediaPlayer = null;
            }
        }
    }

    /**
     * Cancels a running animation before loading the new file, so a fresh status always replaces
     * the old one. The view stays visible while playing, hides 2000 ms after the end, and hides at
     * once on cancel.
     */
    private void showAnim(final String path) {
        if (lavMotionStatus.isAnimating())
            lavMotionStatus.cancelAnimation();
        lavMotionStatus.setAnimation(path);
        lavMotionStatus.setVisibility(View.VISIBLE);
        lavMotionStatus.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lavMotionStatus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                UIHandler.postDelayed(2000, new Runnable() {
                    @Override
                    public void run() {
                        lavMotionStatus.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                lavMotionStatus.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lavMotionStatus.playAnimation();
    }

    /**
     * Extracts the three colour bytes and rebuilds an opaque colour. For example, 0xFF8000 gives R
     * 255, G 128 and B 0.
     */
    private int getRGB(int value) {
        int R = (value & 0xff0000) >> 16;
        int G = (value & 0x00ff00) >> 8;
        int B = (value & 0x0000ff);
        return Color.rgb(R, G, B);
    }

    /**
     * Returns 0 because this fragment inflates its own layout in onCreateView.
     */
    @Override
    public int getRootLayout() {
        return 0;
    }

}
