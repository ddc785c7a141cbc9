/*
 * Runs the TV lobby for multiplayer mode. Creating it registers for bus events, switches the
 * course service to multiplayer and starts the local HTTP server. A QR code carries a deep link
 * plus this device's IP and port so phones can join. Seat rows are redrawn from PlayerController
 * and StatusController on each event. Websocket events trigger a user-info fetch per token. Once a
 * ready event finds every player ready, it runs fetchCourse → createRoom → startDance, which locks
 * the battle and counts down before starting the course. A player leaving during the countdown, or
 * a back-to-room event, cancels and resets. isStarting keeps the start chain from running twice.
 */
package com.rennorel.android.biz.server.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.biz.server.LocalHttpServer;
import com.rennorel.android.biz.server.controller.BattleController;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.controller.StatusController;
import com.rennorel.android.biz.server.model.WSCreateRoomModel;
import com.rennorel.android.biz.server.utils.ZxingManager;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseActivity;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.NetworkManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.deeplink.DeeplinkManager;
import com.rennorel.android.thirdparty.log.AliLogManager;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 电视多人模式房间（StarLord，mode 0）：二维码、座位（玩家颜色），全部玩家准备后锁定房间、倒计时开始舞蹈
 */
public class StarLordMainActivity extends BaseActivity {

    private static final String TAG = "StarLordMainActivity";

    /**
     * Course used when no websocket or ready event has supplied a course id.
     */
    private static final String DEFAULT_COURSE_ID = "4048";

    private ImageView ivQRCode;
    private TextView tvStatus;
    /**
     * Seat views, indexed by seat number as used in the player color map.
     */
    private final ImageView[] ivSeatAvatars = new ImageView[PlayerController.MAX_PLAYER_COUNT];
    private final TextView[] tvSeatNames = new TextView[PlayerController.MAX_PLAYER_COUNT];
    private String ysxjDeepLink;
    private String curCourseId;
    private String curDanceMenuId;
    private CountDownTimer countDownTimer;
    /**
     * True from the moment all players are ready until a fetch failure or back2Room. It makes
     * later ready events no-ops and keeps refreshSeats from overwriting the countdown text.
     */
    private boolean isStarting;

    public static void start(Context context) {
        Intent intent = new Intent(context, StarLordMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing lobby back to the front instead of stacking
        // a new one, which back2Room relies on. NEW_TASK allows starting from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getRootLayout() {
        return R.layout.activity_star_lord_main;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBusManager.register(this);
        // 切换为多人模式
        YSBSCourseService.getInstance().setDanceMode(YSBSCourseService.MODE_MULTI_PLAYER);
        LocalHttpServer.getInstance().startServer();
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        ivQRCode = findViewById(R.id.iv_qr_code);
        tvStatus = findViewById(R.id.tv_star_lord_status);
        int[] avatarIds = {R.id.iv_seat_avatar_0, R.id.iv_seat_avatar_1, R.id.iv_seat_avatar_2, R.id.iv_seat_avatar_3};
        int[] nameIds = {R.id.tv_seat_name_0, R.id.tv_seat_name_1, R.id.tv_seat_name_2, R.id.tv_seat_name_3};
        for (int i = 0; i < PlayerController.MAX_PLAYER_COUNT; i++) {
            ivSeatAvatars[i] = findViewById(avatarIds[i]);
            tvSeatNames[i] = findViewById(nameIds[i]);
        }
        // The link callback may arrive on any thread, so showQRCode posts its work to the UI
        // thread.
        DeeplinkManager.getInstance().createYSXJDeepLink(0, new DeeplinkManager.OnLinkCreateListener() {
            @Override
            public void onCreated(String url) {
                ysxjDeepLink = url;
                showQRCode();
            }
        });
        // Fallback after 5 s if no link arrived. If the link arrives later, the callback rebuilds
        // the QR code with it.
        UIHandler.postDelayed(5000, new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ysxjDeepLink)) {
                    showQRCode();
                }
            }
        });
        refreshSeats();
    }

    private void showQRCode() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // An empty link, or one with that specific prefix, is replaced with a fixed
                // fallback link.
                if (TextUtils.isEmpty(ysxjDeepLink) || ysxjDeepLink.startsWith("https://lkme.cc")) {
                    ysxjDeepLink = "https://deeplink.example/ysxj";
                }
                String ip = NetworkManager.getIpAddress(StarLordMainActivity.this);
                // The phone reads ip and port to reach the local server. mode=0 matches this
                // lobby's mode.
                String qrCodeString = ysxjDeepLink + "?ip=" + ip + "&port=" + LocalHttpServer.PORT_LISTEN_DEFALT + "&source=xj&mode=0";
                AliLogManager.loge(TAG, "qrCodeString " + qrCodeString);
                Bitmap bitmap = ZxingManager.createQRCodeBitmap(StarLordMainActivity.this, qrCodeString);
                ivQRCode.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 按座位显示玩家：头像、名字，文字用座位颜色
     */
    private void refreshSeats() {
        Map<Integer, String> colorMap = PlayerController.getInstance().getPlayerColorMap();
        for (int seat = 0; seat < PlayerController.MAX_PLAYER_COUNT; seat++) {
            // The color map gives each seat's player token. A seat whose token has no player model
            // is drawn dimmed as empty.
            String token = colorMap.get(seat);
            PlayerController.PlayerModel playerModel = PlayerController.getInstance().getPlayerModel(token);
            if (playerModel == null) {
                ivSeatAvatars[seat].setImageResource(R.drawable.avatar_male);
                ivSeatAvatars[seat].setAlpha(0.3f);
                tvSeatNames[seat].setText(R.string.tv_star_lord_seat_empty);
                tvSeatNames[seat].setTextColor(Color.WHITE);
                continue;
            }
            ivSeatAvatars[seat].setAlpha(1f);
            LoginModel loginModel = playerModel.loginModel;
            // A null login model or avatar falls back to the default avatar drawable.
            ImageManager.load(this, loginModel == null ? null : loginModel.avatarUrl, ivSeatAvatars[seat], R.drawable.avatar_male);
            String name = loginModel == null || TextUtils.isEmpty(loginModel.userName) ? getString(R.string.tv_star_lord_seat_joined) : loginModel.userName;
            if (StatusController.getInstance().getPlayerStatus(token) == StatusController.STATUS_READY) {
                name = name + " " + getString(R.string.tv_star_lord_seat_ready);
            }
            tvSeatNames[seat].setText(name);
            // The stored color has no leading '#', so "f63269" becomes "#f63269". parseColor
            // throws IllegalArgumentException on a malformed value.
            tvSeatNames[seat].setTextColor(Color.parseColor("#" + playerModel.color));
        }
        // The waiting/ready text is skipped while starting, so the countdown and failure text
        // survive refreshes.
        if (!isStarting) {
            tvStatus.setText(PlayerController.getInstance().getPlayerCount() == 0
                    ? R.string.tv_star_lord_status_waiting : R.string.tv_star_lord_status_ready);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventBusEvents.WSWebSocketEvent wsWebSocketEvent) {
        // Seats are drawn now with what is known, then again once the user info for this token
        // arrives.
        refreshSeats();
        // Only non-empty ids overwrite, so the last id any event supplied is kept.
        if (!TextUtils.isEmpty(wsWebSocketEvent.courseId)) {
            curCourseId = wsWebSocketEvent.courseId;
        }
        if (!TextUtils.isEmpty(wsWebSocketEvent.danceMenuId)) {
            curDanceMenuId = wsWebSocketEvent.danceMenuId;
        }
        // token获取用户信息
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("token", wsWebSocketEvent.token);
        BizRequest.getInstance().getInfo(fields, new RequestListener<BaseModel<LoginModel>>() {
            @Override
            public void onResponse(BaseModel<LoginModel> baseModel) {
                if (baseModel == null || baseModel.data == null) {
                    return;
                }
                LoginModel loginModel = baseModel.data;
                // The nickname arrives base64-encoded and is decoded before display. The token
                // comes from the event, not the response.
                loginModel.userName = CommonFactory.base64Decode(loginModel.userName);
                loginModel.token = wsWebSocketEvent.token;
                // The user info is stored in both the local server's map and the player
                // controller.
                LocalHttpServer.getInstance().updateLoginModelMap(loginModel);
                PlayerController.getInstance().updatePlayerUserInfo(loginModel.token, loginModel);
                refreshSeats();
            }

            @Override
            public void onFailure(Throwable t) {
                AliLogManager.loge(TAG, "getInfo onFailure " + t.getMessage());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSUserInfoPostSuccessEvent event) {
        if (event.loginModel != null) {
            PlayerController.getInstance().updatePlayerUserInfo(event.loginModel.token, event.loginModel);
        }
        refreshSeats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSReadyEvent wsReadyEvent) {
        refreshSeats();
        // Cancelling ready, or a start already in progress, only redraws the seats.
        if (wsReadyEvent.cancelReady || isStarting) {
            return;
        }
        if (!TextUtils.isEmpty(wsReadyEvent.courseId)) {
            curCourseId = wsReadyEvent.courseId;
        }
        if (!TextUtils.isEmpty(wsReadyEvent.danceMenuId)) {
            curDanceMenuId = wsReadyEvent.danceMenuId;
        }
        // The continuous flag is applied on every non-cancel ready event, even before everyone is
        // ready.
        YSBSCourseService.getInstance().setDanceMenuContinuous(wsReadyEvent.isContinuous);
        // 所有玩家都准备好才开始
        if (!StatusController.getInstance().isAllPlayerReady()) {
            return;
        }
        // Set before the async requests, so further ready events cannot launch a second fetch.
        isStarting = true;
        YSBSCourseService.getInstance().setDanceMenuId(ObjectHelper.parseInt(curDanceMenuId));
        fetchCourse(TextUtils.isEmpty(curCourseId) ? DEFAULT_COURSE_ID : curCourseId);
    }

    private void fetchCourse(final String courseId) {
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("courseId", courseId);
        BizRequest.getInstance().fetchCourseDetail(fields, new RequestListener<BaseModel<CourseModel>>() {
            @Override
            public void onResponse(BaseModel<CourseModel> baseModel) {
                // A failure clears isStarting, so a later ready event can retry the whole start
                // chain.
                if (baseModel == null || baseModel.data == null) {
                    isStarting = false;
                    tvStatus.setText(R.string.tv_star_lord_status_failed);
                    return;
                }
                createRoom(baseModel.data);
            }

            @Override
            public void onFailure(Throwable t) {
                isStarting = false;
                tvStatus.setText(R.string.tv_star_lord_status_failed);
            }
        });
    }

    /**
     * 服务端创建对战房间拿到对战id，失败时使用本地对战id
     */
    private void createRoom(final CourseModel courseModel) {
        Map<String, String> fields = BizCommonFieldMap.buildCommonFieldMap();
        fields.put("courseId", String.valueOf(courseModel.courseId));
        // The player count is taken at room creation time.
        fields.put("playerCount", String.valueOf(PlayerController.getInstance().getPlayerCount()));
        BizRequest.getInstance().createRoom(fields, new RequestListener<BaseModel<WSCreateRoomModel>>() {
            @Override
            public void onResponse(BaseModel<WSCreateRoomModel> baseModel) {
                // The battle id is set only on success. Both failure paths still start the dance.
                if (baseModel != null && baseModel.data != null) {
                    BattleController.getInstance().setCurrentBattleId(baseModel.data.battleId);
                }
                startDance(courseModel);
            }

            @Override
            public void onFailure(Throwable t) {
                startDance(courseModel);
            }
        });
    }

    private void startDance(CourseModel courseModel) {
        // Skipping when finishing means the battle is never locked for a lobby that is going away.
        if (isFinishing()) {
            return;
        }
        YSBSCourseService.getInstance().setCourseModel(courseModel);
        // The battle is locked first, then WSLockedEvent is posted.
        StatusController.getInstance().battleLocked();
        EventBusManager.post(new EventBusEvents.WSLockedEvent());
        final String danceName = courseModel.courseName == null ? "" : courseModel.courseName;
        // 4000 ms total with 1000 ms ticks. (int) millisUntilFinished / 1000 truncates, so 2500 ms
        // left shows 2, and under 1000 ms shows GO.
        countDownTimer = new CountDownTimer(3000 + 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000) {
                    tvStatus.setText(String.format(Locale.getDefault(), "%s 舞蹈即将开始 GO", danceName));
                } else {
                    tvStatus.setText(String.format(Locale.getDefault(), "%s 舞蹈即将开始 %d", danceName, (int) millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Cleared, so a player leaving after the start is not treated as a countdown
                // cancel.
                countDownTimer = null;
                YSBSCourseService.getInstance().handleCourseStart();
                EventBusManager.post(new EventBusEvents.WSPlayingEvent());
            }
        };
        countDownTimer.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSRemovePlayerEvent event) {
        refreshSeats();
        // 开始前有人离开：取消开始
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            back2Room();
        } else if (PlayerController.getInstance().getPlayerCount() == 0 && StatusController.getInstance().isRoomLocked()) {
            back2Room();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSBack2RoomEvent event) {
        back2Room();
    }

    private void back2Room() {
        // Clears the start guard and battle/room state, redraws the seats, then brings this lobby
        // back to the front through start.
        isStarting = false;
        BattleController.getInstance().reset();
        StatusController.getInstance().back2Room();
        refreshSeats();
        StarLordMainActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        // Cancelling keeps a pending onFinish from starting the course after the lobby is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
