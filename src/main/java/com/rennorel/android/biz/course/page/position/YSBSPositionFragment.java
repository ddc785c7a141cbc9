/*
 * Runs the accompany-mode version of the position check, with the same event-driven flow as
 * PositionFragment. It differs in a few ways: the model comes from YSBSCourseService, and the
 * overlay views are switched to accompany mode. The unlocked image loads without checking the mask
 * layer, and there is no media player, tracking or portrait layout. A finished countdown calls
 * YSBSCourseService.coverLocateDidSuccess. Registration happens in onCreate and ends in onDestroy,
 * and view changes go through UIHandler.
 */
package com.rennorel.android.biz.course.page.position;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.controller.PositionUIController;
import com.rennorel.android.biz.course.model.MotionModel;
import com.rennorel.android.biz.course.view.RectView;
import com.rennorel.android.biz.course.view.SimpleCountDownView;
import com.rennorel.android.biz.course.view.SkeletonView;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.AppManager;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.skeleton.OriginalSkeletonJointModel;

import org.greenrobot.eventbus.Subscribe;

public class YSBSPositionFragment extends Fragment {
    private static final String TAG = "YSBSPositionFragment";

    /**
     * Takes no arguments; the motion is read from YSBSCourseService in onActivityCreated.
     */
    public static YSBSPositionFragment newInstance() {
        return new YSBSPositionFragment();
    }

    private View parentView;

    private TextView tvTips;

    /**
     * 定位示意图，校验成功显示锁定图，失败显示解锁图
     */
    private ImageView ivPosition;
    private SkeletonView skeletonView;

    private RectView rectView;
    private RectView rectViewUser;

    /**
     * 矫正成功后的倒数秒数
     */
    private int countDown = 3;

    /**
     * Once true, later success runnables return at their guard.
     */
    private boolean isDoingUserPositionIsLocated = false;
    private PositionUIController positionUIController;

    private MotionModel model;

    /**
     * Registering before onCreateView means events may arrive while the view fields are still
     * null, which the handlers check for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusManager.register(this);

        positionUIController = new PositionUIController();
        positionUIController.onCreate();
    }

    /**
     * Uses the accompany layout, which must provide the same view ids as the plain position
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle moduleSavedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_accompany_position, container, false);

        tvTips = parentView.findViewById(R.id.tv_position_tips);
        skeletonView = parentView.findViewById(R.id.skeletonView);
        ivPosition = parentView.findViewById(R.id.iv_position);
        simpleCountDownView = parentView.findViewById(R.id.cdv);
        rectView = parentView.findViewById(R.id.rectView);
        rectViewUser = parentView.findViewById(R.id.rectView_user);

        return parentView;
    }

    /**
     * These calls have no null checks, so fragment_accompany_position must contain all three ids.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rectView.setAccompany(true);
        rectViewUser.setAccompany(true);
        skeletonView.setAccompany(true);
    }

    /**
     * The model must be set before showContent, which returns early without it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        model = YSBSCourseService.getInstance().currentMotion();

        if (positionUIController != null) {
            positionUIController.setMotionModel(model);
        }

        showContent();
    }

    /**
     * Balances the EventBus registration made in onCreate.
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
     * Only logs; this fragment holds no player and does not stop the countdown here.
     */
    public void release() {
        LogHelper.i(TAG, "finish");
    }

    /**
     * Assigned in onCreateView together with the other views.
     */
    private SimpleCountDownView simpleCountDownView;

    /**
     * Loads the unlocked image whenever ObjectHelper accepts the model, with no mask-layer or
     * portrait handling.
     */
    public void showContent() {
        if (ObjectHelper.isIllegal(model)) {
            return;
        }

        ImageManager.loadFitCenter(this, model.getUnlockedImgUrl(), ivPosition);
    }

    /**
     * Same handling as the standard screen: null models are dropped, joints logged, and the user
     * rectangle drawn only in debug builds.
     */
    @Subscribe
    public void onEvent(EventBusEvents.OriginalSkeletonModelEvent event) {
        if (event.model == null) {
            return;
        }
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

    @Subscribe
    public void onEvent(EventBusEvents.StandardRectEvent event) {
        // The subscriber runs on the posting thread, so the rectangle update is posted through
        // UIHandler.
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

            if (tvTips != null) {
                tvTips.setText("5秒后开始动作");
            }
            doPositionSuccess();
        } else {
            if (event.success) {
                doPositionSuccess();
            } else {
                doPositionFail();
            }
        }
    }

    /**
     * Unlike the standard screen, failure leaves tvTips unchanged; it only restores the unlocked
     * image, stops and hides the countdown, and shows the skeleton.
     */
    private void doPositionFail() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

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
     * Same guards and view changes as the standard screen, without updating the tips text.
     */
    private void doPositionSuccess() {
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

                ImageManager.load(getActivity(), model.getLockedImgUrl(), ivPosition);

                simpleCountDownView.setVisibility(View.VISIBLE);
                // A countdown that is already running is left alone, so repeated success events do
                // not restart it.
                if (!simpleCountDownView.isRunning()) {
                    simpleCountDownView.startCountDown(countDown);
                    simpleCountDownView.setListener(new SimpleCountDownView.OnSimpleCountdownListener() {
                        @Override
                        public void onFinish() {
                            // The flag is set before the service call, so queued success work
                            // stops at its guard.
                            isDoingUserPositionIsLocated = true;
                            simpleCountDownView.stopCountDownTimer();
                            //【动作位置矫正】 倒计时结束，矫正完成
                            YSBSCourseService.getInstance().coverLocateDidSuccess();
                        }
                    });
                }

                if (skeletonView != null) {
                    skeletonView.setVisibility(View.GONE);
                }
            }
        });
    }
}
