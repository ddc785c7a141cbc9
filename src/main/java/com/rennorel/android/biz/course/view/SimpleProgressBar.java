/*
 * Builds a horizontal row of ProgressBar segments, one per motion in a CourseModel, each as wide
 * as that motion's share of the course time. SetCourseModel takes the course end time from the
 * last motion, then init inflates the segments and starts a one-second Timer. On each tick the
 * timer task advances the shared progress counter for the motion at index num. When a segment
 * fills, a runnable posted through UIHandler fades out that segment's hook image, then advances
 * num and resets progress. onDetachedFromWindow cancels the timer and its task.
 */
package com.rennorel.android.biz.course.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.UIHandler;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实现逻辑是这样的一节课分成几个动作,每个动作是个progressbar条，关于每个
 * 进度条的宽度是以动作的时间长度来定的。
 */

public class SimpleProgressBar extends LinearLayout {
    private int progressbarMax;
    private Context mcontext;
    private LinearLayout rl;
    private CourseModel courseModel;
    private MotionModel motionModel;
    private int width;
    private int progress = 0;//每一次动作进度条的进度
    private int nowTime;//这节课进行到多长时间了
    private float startTime;//开始时间,在motionModel的参数有
    private float finishTime;//这节里课总时间
    /**
     * Index-aligned with viewList and courseModel.motionList: entry i is the bar inside the view
     * inflated for motion i.
     */
    private List<ProgressBar> bar = new ArrayList<>();
    private int num;//当前进行到第几个动作
    /**
     * Holds the current motion's finish time for the log line; test also increments it.
     */
    private int number = 0;
    /**
     * Caps how many times test restarts the ticker, at five.
     */
    private int restartCount = 0;
    private int motionNum;//这节课有多少动作
    private Timer timer;
    private TimerTask timerTask;
    private List<View> viewList = new ArrayList<>();

    private AlphaAnimation mHideAnimation = null;
    private AlphaAnimation mShowAnimation = null;

    /**
     * 每个进度条的宽度
     */
    private int progressbarWidth;

    public SimpleProgressBar(Context context) {
        super(context);
        mcontext = context;
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }

    public SimpleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mcontext = context;
    }

    /**
     * motionNum is set before the null checks, so a null first or last motion returns without init
     * yet leaves motionNum set. Example: motions 0–10 and 10–30 give startTime 0 and finishTime
     * 30.
     */
    public void SetCourseModel(CourseModel courseModel) {
        if (courseModel == null)
            return;
        this.courseModel = courseModel;
        if (courseModel.motionList == null)
            return;
        motionNum = courseModel.motionList.size();
        for (int i = 0; i < courseModel.motionList.size(); i++) {
            if (i == 0) {
                if (courseModel.motionList.get(i) == null)
                    return;
                motionModel = courseModel.motionList.get(i);
                startTime = motionModel.motionStartTime;
            }
            if (i == courseModel.motionList.size() - 1) {
                if (courseModel.motionList.get(i) == null)
                    return;
                //得到这节课整个的时间
                motionModel = courseModel.motionList.get(i);
                finishTime = motionModel.motionFinishTime;
            }
        }
        //初始化
        init();
    }

    /**
     * Each segment width is the motion's share of finishTime times the screen width minus one
     * pixel per motion. Example: 1080 px screen, three motions, motion 0–10 of a 30-unit course
     * gives (10/30)*(1080-3) = 359 px.
     */
    public void init() {
        width = getScreenWidth(mcontext);//屏幕宽度
        nowTime = 0;
        num = 0;
        int progressbarHeight = DisplayUtils.dp2px(getContext(), 2);//设置开的和完成过后的进度条高度
        int iv_height = DisplayUtils.dp2px(getContext(), 40);//每个条目的高度
        int viewWidth = DisplayUtils.dp2px(getContext(), 1);//和下个条目的间距
        for (int i = 0; i < motionNum; i++) {
            motionModel = courseModel.motionList.get(i);
            progressbarWidth = (int) (((motionModel.motionFinishTime - motionModel.motionStartTime)
                    / finishTime) * (width - courseModel.motionList.size() * 1));

            // Requires courseModel to be set and every motion non-null, since the loop reads all
            // motionNum entries without checks.
            View view = LayoutInflater.from(mcontext).inflate(R.layout.progressbar, null);
            ProgressBar progressBar = view.findViewById(R.id.progressbar);
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.width = progressbarWidth;
            layoutParams.height = progressbarHeight;
            progressBar.setLayoutParams(layoutParams);
            // The max is the motion length truncated to int, so one progress step per tick equals
            // one unit of motion time.
            progressbarMax = (int) (motionModel.motionFinishTime - motionModel.motionStartTime);
            progressBar.setMax(progressbarMax);
            viewList.add(view);
            bar.add(progressBar);
            LayoutParams linLayoutParam = new LayoutParams(progressbarWidth, iv_height);
            // Only later segments get the 1 dp left margin, so gaps fall between segments and not
            // before the first.
            if (i == 0) {
                linLayoutParam.leftMargin = 0;
            } else {
                linLayoutParam.leftMargin = viewWidth;
            }
            view.setLayoutParams(linLayoutParam);
            addView(view);
        }
        startTimer();
    }

    //startTimer() 方法：定时器    ps：定时器 参数二：多少毫秒后开始 参数三：每次间隔多少毫秒
    public void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The body always ends in return, so each tick does at most one step; the
                // condition only stops work once nowTime passes finishTime.
                while (nowTime <= finishTime) {
                    if (num >= courseModel.motionList.size())
                        return;
                    motionModel = courseModel.motionList.get(num);
                    number = (int) courseModel.motionList.get(num).motionFinishTime;//当前动作完成时间
                    // For the first motion progress counts from course time zero, so the bar stays
                    // empty until progress reaches motionStartTime and then shows the offset.
                    // Example: motion 3–10, at progress 5 the bar shows 2; at 10 it is set to 10,
                    // which ProgressBar clamps to its max of 7.
                    if (num == 0) {
                        progress++;
                        if (progress >= motionModel.motionStartTime) {
                            bar.get(0).setProgress(progress - (int) motionModel.motionStartTime);
                            if (progress == motionModel.motionFinishTime) {
                                bar.get(0).setProgress(progress);
                                bar.get(0).setSecondaryProgress(progress);
                                LogHelper.i("SimpleProgressBar","UIHandler num : "+ num);
                                // num and progress change only inside this runnable on the UI
                                // thread, so ticks that run before it is handled still see the old
                                // num and progress.
                                UIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHook(num);
                                        num++;
                                        progress = 0;
                                    }
                                });
                            }
                        }
                    } else {
                        // Later motions count from zero up to their length, and the cap keeps
                        // progress from passing the segment max. Example: motion 10–30 has max 20
                        // and fills after 20 ticks.
                        if (progress < (motionModel.motionFinishTime - motionModel.motionStartTime)) {
                            progress++;
                            bar.get(num).setProgress(progress);
                        }
                        if (progress == (motionModel.motionFinishTime - motionModel.motionStartTime)) {
                            LogHelper.i("SimpleProgressBar", "start showHook");
                            UIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showHook(num);
                                    bar.get(num).setProgress(progress);
                                    bar.get(num).setSecondaryProgress(progress);
                                    num++;
                                    progress = 0;
                                }
                            });
                        }
                    }
                    // nowTime counts ticks run, not course time, and ends the work once it exceeds
                    // finishTime.
                    nowTime++;
                    LogHelper.i("progressTime1" + number + "      " + nowTime + "    " + progress);
                    return;
                }
            }
        };
        // No delay, one-second period; the task runs on the Timer's own thread, which is why the
        // view work that changes num is posted through UIHandler.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * timerTask is read from the field, so calling this after it was cleared throws
     * NullPointerException.
     */
    public void EndTimer(Timer l_timer) {

        l_timer.cancel(); //关闭定时器

        timerTask.cancel(); //关闭定时器处理的任务

        timerTask = null;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Returns the default display's width in pixels, which init divides among the segments.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Every ten seconds, up to five times, calls startTimer, which replaces the timer and
     * timerTask fields each time, so only the latest pair is reachable from this class for
     * cancellation.
     */
    public void test() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (restartCount < 5) {
                    startTimer();
                    number++;
                    restartCount++;
                }
            }
        };
        timer.schedule(timerTask, 0, 10000);
    }

    /**
     * 为防止内存泄露在这个View被移除时停止相关操作
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // purge removes cancelled tasks from the timer's queue; the field is left set, so a later
        // EndTimer or detach still finds it.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Must run on the UI thread with a valid position into viewList; both callers post through
     * UIHandler. Shows the segment's hook, fades its alpha from 1 to 0 over 300 ms, and on end or
     * cancel passes that hook to removeView on this layout.
     */
    private void showHook(final int position) {
        LogHelper.i("SimpleProgressBar", "showHook position : " + position);
        View viewById = viewList.get(position).findViewById(R.id.iv_hook);
        viewById.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(viewById, VISIBLE);
        // The "Alpha" property name is resolved to the view's setAlpha setter.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(viewList.get(position).findViewById(R.id.iv_hook), "Alpha",
                new float[]{1, 0});
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alpha);
        animSet.setDuration(300);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(viewList.get(position).findViewById(R.id.iv_hook));
                LogHelper.i("SimpleProgressBar", "showHook,alpha,end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeView(viewList.get(position).findViewById(R.id.iv_hook));
                LogHelper.i("SimpleProgressBar", "showHook,alpha,end");
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        animSet.start();
    }
}
