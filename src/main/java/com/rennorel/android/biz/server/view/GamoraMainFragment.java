/*
 * Runs a single-player TV screen: it shows a QR code a phone can scan, reacts to bus events as a
 * user connects, picks a dance and is locked in, and then starts the course after a countdown.
 * Creating the fragment clears any login, switches the course service to single-player mode and
 * starts the local HTTP server. A WSWebSocketEvent fetches the user by token and then posts
 * WSUserInfoPostSuccessEvent, which this fragment also handles to show the connected panel. A
 * WSReadyEvent resolves a course, and startDance posts WSLockedEvent, whose handler runs the
 * countdown. The fields curCourseId, curDanceMenuId and curCourseModel carry state between these
 * handlers.
 */
package com.rennorel.android.biz.server.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.DanceMenuDetailModel;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.biz.server.LocalHttpServer;
import com.rennorel.android.biz.server.controller.BattleController;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.controller.StatusController;
import com.rennorel.android.biz.server.utils.ZxingManager;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.AlertManager;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.NetworkManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.robust.Robust;
import com.rennorel.android.thirdparty.deeplink.DeeplinkManager;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamoraMainFragment extends BaseFragment {

    private static final String TAG = "GamoraMainFragment";
    private ImageView ivQRCode;
    private View vConnected;
    private View vQRCode;
    private ImageView ivAvatar;
    private TextView tvDanceName;
    private TextView tvDanceDescription;
    private View vLocked;
    private TextView tvLockedDanceName;
    private TextView tvLockedDanceDescription;
    /**
     * Deep link used as the base of the QR code; it is set by the creation callback or filled with
     * the default in showQRCode.
     */
    private String ysxjDeepLink;
    /**
     * Set with curCourseId for each connecting user in the WSWebSocketEvent handler; a non-empty
     * menu id takes priority over the course id when the connected panel is filled.
     */
    private String curDanceMenuId;
    private String curCourseId;
    /**
     * Course detail cache shared by the connect handler and handleStartDance, so a matching course
     * id skips a second fetch.
     */
    private CourseModel curCourseModel;
    /**
     * The active lock countdown, or null when none runs; it is replaced only through
     * cancelCountDown so two timers never tick at once.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getRootLayout() {
        return R.layout.fragment_tv_single_player_mode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any handler can fire; the matching unregister is in
        // onDestroy.
        EventBusManager.register(this);
        // 单用户清空登录信息
        LoginController.clear();
        // 切换为单用户模式
        YSBSCourseService.getInstance().setDanceMode(YSBSCourseService.MODE_SINGLE_PLAYER);
        // 启动本地服务器
        LocalHttpServer.getInstance().startServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        // Stops a pending countdown so onFinish cannot start a course after the screen is gone.
        cancelCountDown();
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        initViews(rootView);
    }

    private void initViews(View rootView) {
        ivQRCode = rootView.findViewById(R.id.iv_qr_code);
        vConnected = rootView.findViewById(R.id.v_connected);
        vQRCode = rootView.findViewById(R.id.v_qrcode);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvDanceName = rootView.findViewById(R.id.tv_dance_name);
        tvDanceDescription = rootView.findViewById(R.id.tv_dance_description);
        vLocked = rootView.findViewById(R.id.v_locked);
        tvLockedDanceName = rootView.findViewById(R.id.tv_locked_dance_name);
        tvLockedDanceDescription = rootView.findViewById(R.id.tv_locked_dance_description);
        rootView.findViewById(R.id.tv_multi_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Leaving for multi-player mode drops every player and the saved login before the
                // other activity starts, then this activity finishes so it is not left on the back
                // stack.
                LocalHttpServer.getInstance().removeAllPlayer();
                LoginController.clear();
                StarLordMainActivity.start(getContext());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // The callback may arrive before or after the five-second fallback below; if it arrives
        // after, showQRCode runs again and redraws the code with the created link.
        DeeplinkManager.getInstance().createYSXJDeepLink(1, new DeeplinkManager.OnLinkCreateListener() {
            @Override
            public void onCreated(String url) {
                AliLogManager.loge(TAG, "createYSXJDeepLink onCreated");
                ysxjDeepLink = url;
                showQRCode();
            }
        });
        // 如果五秒内没有生成二维码出来，则使用默认的链接
        UIHandler.postDelayed(5000, new Runnable() {
            @Override
            public void run() {
                // The fallback acts only while no link has arrived; an empty link makes showQRCode
                // use the default.
                if (TextUtils.isEmpty(ysxjDeepLink)) {
                    AliLogManager.loge(TAG, "createYSXJDeepLink 5000");
                    showQRCode();
                }
            }
        });
    }

    private void showQRCode() {
        // An empty link never reaches the bitmap: it is replaced here, so the fallback path still
        // yields a scannable code.
        if (TextUtils.isEmpty(ysxjDeepLink)) {
            ysxjDeepLink = "https://deeplink.example/ysxj";
        }

        // Posted to the UI handler because the creation callback may come from another thread, and
        // the ImageView must be updated on the main thread.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                String ip = NetworkManager.getIpAddress(getContext());
                // Links with this prefix are replaced by the default before encoding.
                if (!TextUtils.isEmpty(ysxjDeepLink) && ysxjDeepLink.startsWith("https://lkme.cc")) {
                    ysxjDeepLink = "https://deeplink.example/ysxj";
                }
                String qrCodeString = ysxjDeepLink + "?ip=" + ip + "&port=5000&source=xj&mode=1";
                AliLogManager.loge(TAG, "qrCodeString " + qrCodeString);
                Bitmap bitmap = ZxingManager.createQRCodeBitmap(getContext(), qrCodeString);
                ivQRCode.setImageBitmap(bitmap);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSUserInfoPostSuccessEvent wsUserInfoPostSuccessEvent) {
        AliLogManager.loge(TAG, "WSUserInfoPostSuccessEvent");
        // 如果当前有上一次跳的用户，更新对应的user信息
        PlayerController.getInstance().updatePlayerUserInfo(wsUserInfoPostSuccessEvent.loginModel.token, wsUserInfoPostSuccessEvent.loginModel);
        LoginController.save(wsUserInfoPostSuccessEvent.loginModel);
        AliLogManager.updateUserNick(wsUserInfoPostSuccessEvent.loginModel.uuid);
        // The Robust instance is released and then initialized again with the new user id and
        // token, so it always runs under the user who just joined.
        Robust.getInstance().release();
        Robust.getInstance().init(BizApplication.getInstance(), String.valueOf(wsUserInfoPostSuccessEvent.loginModel.userId), wsUserInfoPostSuccessEvent.loginModel.token);
        MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysxj_join_room);
        AnimatorSet animatorSet = new AnimatorSet();
        // The QR panel slides 100 px right while fading out over 500 ms; the connected panel then
        // fades in over another 500 ms, so the hand-over takes about one second.
        ObjectAnimator qrcodeOb = ObjectAnimator.ofFloat(vQRCode, "translationX", 0, 100);
        ObjectAnimator alphaQrcodeOb = ObjectAnimator.ofFloat(vQRCode, "alpha", 1, 0);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.playTogether(qrcodeOb, alphaQrcodeOb);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vConnected.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(vConnected, View.VISIBLE);
                vQRCode.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vQRCode, View.GONE);
                // Translation and alpha are restored after hiding, so the QR panel looks normal
                // when a removed player brings it back.
                vQRCode.setTranslationX(0);
                vQRCode.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator alphaConnectedOb = ObjectAnimator.ofFloat(vConnected, "alpha", 0, 1);
        alphaConnectedOb.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaConnectedOb.setDuration(500);
        AnimatorSet connectedAnimatorSet = new AnimatorSet();
        // Sequential play makes the connected panel fade in only after onAnimationEnd above has
        // made it visible.
        connectedAnimatorSet.playSequentially(animatorSet, alphaConnectedOb);
        connectedAnimatorSet.start();
        // A dance menu wins over a single course; with neither id set, the panel shows the user's
        // avatar and generic prompt text instead.
        if (!TextUtils.isEmpty(curDanceMenuId)) {
            ivAvatar.setImageResource(R.drawable.gamora_music_big);
            Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
            fields.put("danceMenuId", this.curDanceMenuId);
            BizRequest.getInstance().fetchDanceMenuDetail(fields, new RequestListener<BaseModel<DanceMenuDetailModel>>() {
                @Override
                public void onResponse(BaseModel<DanceMenuDetailModel> flowDetailModelBaseModel) {
                    if (flowDetailModelBaseModel.data != null && flowDetailModelBaseModel.data.danceMenu != null) {
                        tvDanceName.setText(flowDetailModelBaseModel.data.danceMenu.danceMenuName);
                        tvDanceDescription.setText("舞单已确认！摆好手机，准备跳舞吧");
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        } else if (!TextUtils.isEmpty(curCourseId)) {
            ivAvatar.setImageResource(R.drawable.gamora_music_big);
            Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
            fields.put("courseId", this.curCourseId);
            BizRequest.getInstance().fetchCourseDetail(fields, new RequestListener<BaseModel<CourseModel>>() {
                @Override
                public void onResponse(BaseModel<CourseModel> courseDetailBaseModel) {
                    // Caching the course here lets handleStartDance reuse it when the ready event
                    // names the same course.
                    curCourseModel = courseDetailBaseModel.data;
                    if (curCourseModel != null) {
                        tvDanceName.setText(curCourseModel.courseName);
                        tvDanceDescription.setText("舞蹈已确认！摆好手机，准备跳舞吧");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    AliLogManager.loge(TAG, "fetchCourseDetail onFailure " + t.toString());
                }
            });
        } else {
            showDefaultConnectStatus();
        }
    }

    private void showDefaultConnectStatus() {
        ImageManager.load(getActivity(), LoginController.getAvatar(), ivAvatar, R.drawable.avatar_male);
        tvDanceName.setText("连接好啦，选支舞吧");
        tvDanceDescription.setText("在手机中选择舞蹈或舞单，使用【扫码连接电视】模式开始\n就可以对着电视跳舞啦");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSWebSocketEvent wsWebSocketEvent) {
        AliLogManager.loge(TAG, "WSWebSocketEvent");
        // token获取用户信息
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("token", wsWebSocketEvent.token);
        // Success does not update the screen directly; it hands off to the
        // WSUserInfoPostSuccessEvent handler by posting that event.
        BizRequest.getInstance().getInfo(fields, new RequestListener<BaseModel<LoginModel>>() {
            @Override
            public void onResponse(BaseModel<LoginModel> baseModel) {
                AliLogManager.loge(TAG, GsonManager.toJson(baseModel.data));
                LoginModel loginModel = baseModel.data;
                if (loginModel == null) {
                    return;
                }
                // The user name is stored Base64-encoded by the server and is decoded before the
                // model is shared.
                loginModel.userName = CommonFactory.base64Decode(loginModel.userName);
                // The response is not relied on for the token; the one from the socket event is
                // kept so later lookups by token match.
                loginModel.token = wsWebSocketEvent.token;
                LocalHttpServer.getInstance().updateLoginModelMap(loginModel);
                curCourseId = wsWebSocketEvent.courseId;
                // Both ids are stored before the success event is posted, because its handler
                // reads them to choose what to show.
                curDanceMenuId = wsWebSocketEvent.danceMenuId;
                // 发布获取用户信息完成事件
                EventBusEvents.WSUserInfoPostSuccessEvent releaseEvent = new EventBusEvents.WSUserInfoPostSuccessEvent();
                releaseEvent.loginModel = loginModel;
                EventBusManager.post(releaseEvent);
            }

            @Override
            public void onFailure(Throwable t) {
                AliLogManager.loge(TAG, "getInfo t " + t.getMessage());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSReadyEvent wsReadyEvent) {
        AliLogManager.loge(TAG, "WSReadyEvent");
        // A cancelled ready is ignored, so no sound, service state or lock is triggered.
        if (wsReadyEvent.cancelReady) {
            return;
        }
        MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysxj_ready);
        // The dance menu id string is converted by ObjectHelper.parseInt before it is stored.
        YSBSCourseService.getInstance().setDanceMenuId(ObjectHelper.parseInt(wsReadyEvent.danceMenuId));
        YSBSCourseService.getInstance().setDanceMenuContinuous(wsReadyEvent.isContinuous);
        if (TextUtils.isEmpty(wsReadyEvent.courseId)) {
            // 没有指定课程时使用默认课程
            handleStartDance("4048");
        } else {
            handleStartDance(wsReadyEvent.courseId);
        }
    }

    /**
     * Order matters: the course model is set before the status becomes locked, and WSLockedEvent
     * is posted last, so the countdown handler sees both.
     */
    private void startDance(CourseModel courseModel) {
        // 设置当前选中的课程信息
        YSBSCourseService.getInstance().setCourseModel(courseModel);
        // 进入锁定状态并通知
        StatusController.getInstance().battleLocked();
        EventBusManager.post(new EventBusEvents.WSLockedEvent());
    }

    private void handleStartDance(String courseId) {
        // 当前课程是先前选中的课程，则直接用，不需要再次请求
        if (curCourseModel != null && String.valueOf(curCourseModel.courseId).equals(courseId)) {
            startDance(curCourseModel);
        } else {
            // 先将当前课程课程信息获取下来
            Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
            fields.put("courseId", courseId);
            BizRequest.getInstance().fetchCourseDetail(fields, new RequestListener<BaseModel<CourseModel>>() {
                @Override
                public void onResponse(BaseModel<CourseModel> courseDetailBaseModel) {
                    curCourseModel = courseDetailBaseModel.data;
                    // Empty data only logs the failure, so the screen stays on the connected panel
                    // and never locks.
                    if (curCourseModel == null) {
                        AliLogManager.loge(TAG, "fetchCourseDetail empty data");
                        return;
                    }
                    startDance(curCourseModel);
                }

                @Override
                public void onFailure(Throwable t) {
                    AlertManager.show(getActivity(), "资源获取失败，请重试", "重试", new AlertManager.AlertListener() {
                        @Override
                        public void onPositive() {
                            // Retry re-enters this method with the same id, so a success after
                            // retry still goes through startDance.
                            handleStartDance(courseId);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.LoadingEvent loadingEvent) {
        AliLogManager.loge(TAG, "LoadingEvent");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSLockedEvent wsLockedEvent) {
        AliLogManager.loge(TAG, "WSLockedEvent");
        AnimatorSet animatorSet = new AnimatorSet();
        // Same 500 ms slide and fade as the QR hand-over, here moving from the connected panel to
        // the locked panel.
        ObjectAnimator qrcodeOb = ObjectAnimator.ofFloat(vConnected, "translationX", 0, 100);
        ObjectAnimator alphaQrcodeOb = ObjectAnimator.ofFloat(vConnected, "alpha", 1, 0);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.playTogether(qrcodeOb, alphaQrcodeOb);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vConnected.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vConnected, View.GONE);
                vLocked.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(vLocked, View.VISIBLE);
                vConnected.setTranslationX(0);
                vConnected.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
        if (curCourseModel != null) {
            tvLockedDanceName.setText(curCourseModel.courseName);
            tvLockedDanceDescription.setText("舞蹈即将开始 3");
            // The description blinks 1 to 0 to 1 once per second and repeats without end while the
            // locked panel is shown.
            ObjectAnimator alphaOb = ObjectAnimator.ofFloat(tvLockedDanceDescription, "alpha", 1.0F, 0.0F, 1.0F);
            alphaOb.setDuration(1000);
            alphaOb.setRepeatCount(ObjectAnimator.INFINITE);
            alphaOb.setRepeatMode(ObjectAnimator.RESTART);
            alphaOb.start();
        }
        // A second lock event would otherwise leave an earlier timer running and start the course
        // twice.
        cancelCountDown();
        // Four seconds with one-second ticks covers "3", "2" and "1" plus a final "GO" second. The
        // cast truncates: a tick at 2999 ms shows 2, and any tick under 1000 ms shows GO.
        countDownTimer = new CountDownTimer(3000 + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000) {
                    tvLockedDanceDescription.setText("舞蹈即将开始 GO");
                } else {
                    tvLockedDanceDescription.setText(String.format(Locale.getDefault(), "舞蹈即将开始 %d", (int) millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // The course starts only when the countdown ends, and WSPlayingEvent is posted
                // after the service has been told to start.
                YSBSCourseService.getInstance().handleCourseStart();
                EventBusManager.post(new EventBusEvents.WSPlayingEvent());
            }
        };
        countDownTimer.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSRemovePlayerEvent wsRemovePlayerEvent) {
        AliLogManager.loge(TAG, "WSRemovePlayerEvent event.playerColor " + wsRemovePlayerEvent.playerColor);
        // Removing the player puts the screen back to the QR code, hiding both other panels, so
        // the next phone can scan.
        vLocked.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vLocked, View.GONE);
        vConnected.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vConnected, View.GONE);
        vQRCode.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vQRCode, View.VISIBLE);
        resetProcessStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSBack2RoomEvent wsBack2RoomEvent) {
        AliLogManager.loge(TAG, "WSBack2RoomEvent");
        vLocked.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(vLocked, View.GONE);
        vConnected.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vConnected, View.VISIBLE);
        // Returning to the room keeps the user connected but drops the chosen dance, so the
        // connected panel falls back to the avatar and generic prompt.
        showDefaultConnectStatus();
        resetProcessStatus();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shared teardown for both return paths: it stops the countdown, resets battle and status
     * state to the room, and then starts GamoraMainActivity.
     */
    private void resetProcessStatus() {
        cancelCountDown();
        BattleController.getInstance().reset();
        StatusController.getInstance().back2Room();
        GamoraMainActivity.start(getContext());
    }
}
