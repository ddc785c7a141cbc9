/*
 * Runs the position-check screen shown before a course motion. onCreate registers the fragment
 * with EventBus and creates the PositionUIController. onActivityCreated then loads the current
 * MotionModel from CourseService and lays out the guide image and tips. Skeleton and rectangle
 * events redraw the live overlays. A PositionEngineEvent either restores the unlocked state, or
 * shows the locked image and starts a countdown whose finish calls
 * CourseService.userPositionIsLocated. Every view change is posted through UIHandler. Event
 * handlers check for null views because the subscription starts before onCreateView.
 */
package com.rennorel.android.biz.course.page.position;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.controller.PositionUIController;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.view.RectView;
import com.rennorel.android.biz.course.view.SimpleCountDownView;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.common.BizMediaPlayer;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.common.ViewHelper;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;
import com.rennorel.android.thirdparty.growingio.GIOManager;

import org.greenrobot.eventbus.Subscribe;

/**
 * 校验位置页面
 */
public class PositionFragment extends BaseFragment {
    private static final String TAG = "PositionFragment";

    private View parentView;

    public TextView tvTips;

    /**
     * 定位示意图，校验成功显示锁定图，失败显示解锁图
     */
    private ImageView ivPosition;

    private SkeletonView skeletonView;

    /**
     * Created in onCreate and stopped in release; the shown code never starts it.
     */
    public BizMediaPlayer mediaPlayer;

    /**
     * 矫正成功后的倒数秒数
     */
    public int countDown = 3;

    /**
     * The view is built in onCreateView from fragment_position, not from this value.
     */
    @Override
    public int getRootLayout() {
        return 0;
    }

    /**
     * Set when the countdown finishes and never cleared here. After that, any success runnable
     * still queued returns at its guard without touching the views again.
     */
    private boolean isDoingUserPositionIsLocated = false;
    private PositionUIController positionUIController;

    private MotionModel model;

    /**
     * Registering here means events can arrive before onCreateView has assigned the views, which
     * is why the handlers check the view fields for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusManager.register(this);

        mediaPlayer = new BizMediaPlayer();
        positionUIController = new PositionUIController();
        positionUIController.onCreate();
        trackGIO();
    }

    /**
     * Sends one of two tracking event names, chosen by CourseService.isWuKong().
     */
    public void trackGIO() {
        if (CourseService.getInstance().isWuKong()) {
            GIOManager.track("client_rookie_locked_sw");
        } else {
            GIOManager.track("client_maincourse_locked_sw");
        }
    }

    /**
     * simpleCountDownView, rectView and rectViewUser are declared further down but assigned here
     * together with the other views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle moduleSavedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_position, container, false);
        tvTips = parentView.findViewById(R.id.tv_position_tips);
        skeletonView = parentView.findViewById(R.id.skeletonView);
        ivPosition = parentView.findViewById(R.id.iv_position);
        simpleCountDownView = parentView.findViewById(R.id.cdv);
        rectView = parentView.findViewById(R.id.rectView);
        rectViewUser = parentView.findViewById(R.id.rectView_user);
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewHelper.resize2BestViewIn916(skeletonView);
        ViewHelper.resize2BestViewIn916(ivPosition);
        ViewHelper.resize2BestViewIn916(rectView);
        ViewHelper.resize2BestViewIn916(rectViewUser);
    }

    /**
     * The model is fetched after the views exist, so showContent can use ivPosition and tvTips;
     * the controller is given the same model.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        model = CourseService.getInstance().currentMotion();

        if (positionUIController != null) {
            positionUIController.setMotionModel(model);
        }

        showContent();
    }

    /**
     * Unregistering balances the register call in onCreate; EventBus would otherwise keep
     * delivering events to this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        if (positionUIController != null) {
            positionUIController.onDestroy();
        }
    }

    /**
     * The null checks let this run even if the player or the countdown view was never created.
     */
    @Override
    public void release() {
        LogHelper.i(TAG, "finish");

        //停止播放
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        //倒数关闭
        if (simpleCountDownView != null) {
            simpleCountDownView.stopCountDownTimer();
        }
    }

    /**
     * Returns early when ObjectHelper rejects the model. The unlocked guide image is loaded only
     * when the mask layer exists and enables dynamic lock.
     */
    public void showContent() {
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        if (!ObjectHelper.isIllegal(model.maskLayer) && model.maskLayer.enableDynamicLock) {
            ImageManager.loadFitCenter(this, model.getUnlockedImgUrl(), ivPosition);
        }

        if (CourseService.getInstance().isCurrentMotionPortrait()) {
            int portraitBlank = CourseService.getInstance().getPortraitBlank();
            LogHelper.i(TAG, "blank:" + portraitBlank);
            // A fresh LayoutParams replaces the tips layout from XML with bottom-centre placement.
            // The bottom margin is portraitBlank plus 25dp: with a blank of 100px and dp2px giving
            // 50px for 25dp, the margin is 150px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, portraitBlank + DisplayUtils.dp2px(getActivity(), 25));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvTips.setLayoutParams(layoutParams);
        }
        startAudio();
    }

    public void startAudio() {
        if (model == null) {
            return;
        }
        if (model.maskLayer == null) {
            return;
        }
    }


    /**
     * Assigned in onCreateView; may still be null when events arrive early.
     */
    private SimpleCountDownView simpleCountDownView;

    private RectView rectView;
    private RectView rectViewUser;

    /**
     * A null model is dropped before anything is posted. Each non-null joint is logged, then the
     * whole model is handed to skeletonView. The user rectangle is drawn only when
     * AppManager.isDebug() is true.
     */
    @Subscribe
    public void onEvent(EventBusEvents.OriginalSkeletonModelEvent event) {
        if (event.model == null) {
            return;
        }
        // With no threadMode set, EventBus calls this on the posting thread, so the view work is
        // handed to UIHandler.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (skeletonView != null) {
                    if (event.model.joints != null) {
                        for (OriginalSkeletonJointModel joint : event.model.joints) {
                            if (joint == null) {
                                continue;
                            }
                            LogHelper.i(TAG, "joint x " + joint.x + " y " + joint.y + " type " + joint.type);
                        }
                    }
                    skeletonView.update(event.model);
                }

                if (rectViewUser != null && AppManager.isDebug()) {
                    rectViewUser.update(event.userRect);
                }
            }
        });

    }

    /**
     * Draws the reference rectangle. Unlike the user rectangle, it is not limited to debug builds.
     */
    @Subscribe
    public void onEvent(EventBusEvents.StandardRectEvent event) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rectView != null) {
                    rectView.update(event.rectF);
                }
            }
        });
    }

    /**
     * 处理位置校验结果
     */
    @Subscribe
    public void onEvent(EventBusEvents.PositionEngineEvent event) {
        if (!event.enableDynamicLock) {
            countDown = 5;
            doPositionSuccess(event.enableDynamicLock);
        } else {
            if (event.success) {
                doPositionSuccess(event.enableDynamicLock);
            } else {
                doPositionFail();
            }
        }
    }

    /**
     * Skips the work if the fragment has no activity or no tips view. Otherwise it resets the tips
     * text, swaps back to the unlocked image, hides and stops any running countdown, and shows the
     * live skeleton again.
     */
    private void doPositionFail() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (tvTips == null) {
                    return;
                }

                tvTips.setText(R.string.position_tips);
                if (model != null) {
                    ImageManager.load(getActivity(), model.getUnlockedImgUrl(), ivPosition);
                }

                if (simpleCountDownView != null) {
                    simpleCountDownView.setVisibility(View.GONE);
                    simpleCountDownView.stopCountDownTimer();
                }

                if (skeletonView != null) {
                    skeletonView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing once the countdown has finished, or when there is no activity or model.
     * Otherwise it updates the tips, loads the locked image, shows the countdown and hides the
     * live skeleton.
     */
    private void doPositionSuccess(boolean enableDynamicLock) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "PositionEngineEvent run");
                if (getActivity() == null) {
                    return;
                }

                if (model == null) {
                    return;
                }

                if (isDoingUserPositionIsLocated) {
                    return;
                }

                updateSuccessTvTips(enableDynamicLock);

                ImageManager.load(getActivity(), model.getLockedImgUrl(), ivPosition);

                simpleCountDownView.setVisibility(View.VISIBLE);
                // Repeated success events while the timer runs keep the current countdown instead
                // of restarting it.
                if (!simpleCountDownView.isRunning()) {
                    simpleCountDownView.startCountDown(countDown);
                    simpleCountDownView.setListener(new SimpleCountDownView.OnSimpleCountdownListener() {
                        @Override
                        public void onFinish() {
                            // The flag is set before the service call, so success work queued
                            // after this point stops at its guard.
                            isDoingUserPositionIsLocated = true;
                            simpleCountDownView.stopCountDownTimer();
                            //【动作位置矫正】 倒计时结束，矫正完成
                            CourseService.getInstance().userPositionIsLocated();
                        }
                    });
                }

                if (skeletonView != null) {
                    skeletonView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both branches use text size 32. Only the string differs: the locked text when dynamic lock
     * is on, and the other string when it is off.
     */
    public void updateSuccessTvTips(boolean enableDynamicLock) {
        if (tvTips == null) {
            return;
        }
        if (enableDynamicLock) {
            tvTips.setTextSize(32);
            tvTips.setText(R.string.position_tips_locked);
        } else {
            tvTips.setTextSize(32);
            tvTips.setText(R.string.position_tips_enableDynamicLock);
        }
    }
}
