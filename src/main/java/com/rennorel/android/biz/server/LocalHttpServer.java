/*
 * Runs an embedded HTTP and WebSocket server on port 5000 that lets client devices join a shared
 * dance session, post readiness, user info and scores, and query room, battle, status and report
 * data. Connected sockets are kept per token in webSocketMap, and the request handlers, socket
 * callbacks and EventBus subscribers all read and write it. Incoming data is mostly turned into
 * EventBus events for the rest of the app, while app-side events are broadcast back to every
 * socket. Room and player bookkeeping is delegated to the StatusController, PlayerController and
 * RoomController singletons. A once-per-second sweep closes sockets whose pings have stopped.
 */
package com.rennorel.android.biz.server;

import android.text.TextUtils;

import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.DanceReportModel;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.biz.server.controller.BattleController;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.controller.RoomController;
import com.rennorel.android.biz.server.controller.StatusController;
import com.rennorel.android.biz.server.model.WSBattleModel;
import com.rennorel.android.biz.server.model.WSBattleReportModel;
import com.rennorel.android.biz.server.model.WSGrooveModel;
import com.rennorel.android.biz.server.model.WSKickOutModel;
import com.rennorel.android.biz.server.model.WSMessageModel;
import com.rennorel.android.biz.server.model.WSPlayerModel;
import com.rennorel.android.biz.server.model.WSRoomModel;
import com.rennorel.android.biz.server.model.WSStatusModel;
import com.rennorel.android.biz.server.model.YSJDNextDanceInfo;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the catch-all POST handler through onRequest and as an EventBus subscriber, so one
 * instance handles HTTP requests, socket messages and app events.
 */
public class LocalHttpServer implements HttpServerRequestCallback {

    private static final String TAG = "LocalHttpServer";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LocalHttpServer mInstance;

    /**
     * Fixed port passed to listen in startServer.
     */
    public static final int PORT_LISTEN_DEFALT = 5000;

    /**
     * Handles both the HTTP routes and the "/push" WebSocket endpoint; stopServer stops it.
     */
    private final AsyncHttpServer server = new AsyncHttpServer();
    /**
     * Maps a player's token to its live socket; the broadcast handlers send to every value, and a
     * reconnect with the same token overwrites the entry.
     */
    private final ConcurrentHashMap<String, WebSocket> webSocketMap = new ConcurrentHashMap<>();
    // key:token value:LoginModel
    private final Map<String, LoginModel> loginModelMap = new HashMap<>();
    /**
     * Holds the time in milliseconds of the last ping per token; only tokens that have pinged at
     * least once are checked by the timeout sweep.
     */
    private final ConcurrentHashMap<String, Long> pingMap = new ConcurrentHashMap<>();
    /**
     * Playback position and length, set by handleTimeline and sent in reply to socket message type
     * 4; WSFinishedEvent resets both to 0.
     */
    private long current;
    private long total;
    /**
     * Set to the current time on every skeleton message (type 2).
     */
    private long lastMsgTimestamp;
    private Gson gson = new Gson();

    public LocalHttpServer() {
        EventBusManager.register(this);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once created, and the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static LocalHttpServer getInstance() {
        if (mInstance == null) {
            synchronized (LocalHttpServer.class) {
                if (mInstance == null) {
                    mInstance = new LocalHttpServer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stops the HTTP server only; the ping sweep executor created in startServer keeps its
     * schedule.
     */
    public void stopServer() {
        server.stop();
    }

    /**
     * Registers the routes, starts listening and starts the ping sweep; each call creates a new
     * sweep executor.
     */
    public void startServer() {
        // The pattern matches any path, so every POST goes to onRequest, which dispatches on the
        // path itself.
        server.post("[\\d\\D]*", this);
        server.listen(AsyncServer.getDefault(), PORT_LISTEN_DEFALT);
        // Admits a socket only after a fixed sequence of checks; each rejection sends a message of
        // type 7 carrying a reason, then closes, so the client gets the reason before the
        // connection drops.
        server.websocket("/push", new AsyncHttpServer.WebSocketRequestCallback() {
            @Override
            public void onConnected(WebSocket webSocket, AsyncHttpServerRequest request) {
                // Connection parameters come from the query string of the upgrade request;
                // courseId and danceMenuId are only passed on in the connected event.
                Multimap mQueryMap = request.getQuery();
                final String token = mQueryMap.getString("token");
                final String courseId = mQueryMap.getString("courseId");
                final String danceMenuId = mQueryMap.getString("danceMenuId");
                final String mode = mQueryMap.getString("mode");
                // Without a token there is no key for webSocketMap, so the socket is closed with
                // no message.
                if (TextUtils.isEmpty(token)) {
                    AliLogManager.loge(TAG, "onConnected token is empty");
                    webSocket.close();
                    return;
                }
                // Mode "1" is accepted only in single-player mode and "0" only outside it; a
                // missing or other mode value passes this check.
                if (YSBSCourseService.getInstance().isSinglePlayerMode() && TextUtils.equals(mode, "0")
                        || !YSBSCourseService.getInstance().isSinglePlayerMode() && TextUtils.equals(mode, "1")) {
                    AliLogManager.loge(TAG, "isSinglePlayerMode mode error token " + token);
                    WSMessageModel<WSKickOutModel> messageModel = new WSMessageModel<>();
                    messageModel.messageType = 7;
                    WSKickOutModel kickOutModel = new WSKickOutModel();
                    kickOutModel.reason = 1006;
                    messageModel.data = kickOutModel;
                    webSocket.send(gson.toJson(messageModel));
                    webSocket.close();
                    return;
                }

                // In single-player mode any existing occupant rejects a newcomer, reported with
                // the room-full reason even if the room is not full.
                if (YSBSCourseService.getInstance().isSinglePlayerMode()) {
                    if (!RoomController.getInstance().isRoomEmpty()) {
                        AliLogManager.loge(TAG, "isSinglePlayerMode isRoomEmpty false token " + token);
                        WSMessageModel<WSKickOutModel> messageModel = new WSMessageModel<>();
                        messageModel.messageType = 7;
                        WSKickOutModel kickOutModel = new WSKickOutModel();
                        kickOutModel.reason = StatusController.STATUS_ROOM_FULL;
                        messageModel.data = kickOutModel;
                        webSocket.send(gson.toJson(messageModel));
                        webSocket.close();
                        return;
                    }
                }

                // Full is checked before locked, so a room that is both reports the full reason.
                if (StatusController.getInstance().isRoomFull()) {
                    AliLogManager.loge(TAG, "onConnected isRoomFull token " + token);
                    WSMessageModel<WSKickOutModel> messageModel = new WSMessageModel<>();
                    messageModel.messageType = 7;
                    WSKickOutModel kickOutModel = new WSKickOutModel();
                    kickOutModel.reason = StatusController.STATUS_ROOM_FULL;
                    messageModel.data = kickOutModel;
                    webSocket.send(gson.toJson(messageModel));
                    webSocket.close();
                    return;
                }

                // A locked room rejects new sockets; players already connected stay.
                if (StatusController.getInstance().isRoomLocked()) {
                    AliLogManager.loge(TAG, "onConnected isRoomLocked token " + token);
                    WSMessageModel<WSKickOutModel> messageModel = new WSMessageModel<>();
                    messageModel.messageType = 7;
                    WSKickOutModel kickOutModel = new WSKickOutModel();
                    kickOutModel.reason = StatusController.STATUS_ROOM_LOCKED;
                    messageModel.data = kickOutModel;
                    webSocket.send(gson.toJson(messageModel));
                    webSocket.close();
                    return;
                }
                // The player is registered and marked connected before the socket is stored and
                // the event posted, so subscribers to the connected event already see the player.
                PlayerController.getInstance().addPlayer(token);
                StatusController.getInstance().setPlayerStatus(token, StatusController.STATUS_CONNECTED);
                // Overwrites any earlier socket for the same token without closing it; the
                // identity check in the closed callback relies on this.
                webSocketMap.put(token, webSocket);
                AliLogManager.loge(TAG, "onConnected token " + token);
                EventBusEvents.WSWebSocketEvent webSocketEvent = new EventBusEvents.WSWebSocketEvent();
                webSocketEvent.isConnected = true;
                webSocketEvent.token = token;
                webSocketEvent.courseId = courseId;
                webSocketEvent.danceMenuId = danceMenuId;
                EventBusManager.post(webSocketEvent);
                // The closed callback fires for the client closing, the ping sweep,
                // removeAllPlayer, and the kick paths above.
                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        AliLogManager.loge(TAG, "onCompleted token " + token);
                        // Only removes the player if this socket is still the one stored; when a
                        // reconnect has replaced it, the old socket's close must not remove the
                        // new session.
                        if (webSocketMap.get(token) == webSocket) {
                            removePlayer(token);
                        }
                    }
                });
                // Each ping refreshes the token's timestamp, which keeps the sweep below from
                // closing the socket.
                webSocket.setPingCallback(new WebSocket.PingCallback() {
                    @Override
                    public void onPingReceived(String s) {
                        AliLogManager.loge(TAG, "onPingReceived token " + token + " s " + s);
                        pingMap.put(token, System.currentTimeMillis());
                    }
                });
                // Dispatches text frames on their "messageType" field; unknown types are ignored.
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        // Stays 0 when the frame is not JSON or has no integer messageType, so
                        // such frames match no branch and are dropped.
                        int messageType = 0;
                        // 1:groove
                        // 2:joint
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            messageType = jsonObject.getInt("messageType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Skeleton frames are forwarded as raw text; they are posted only once a
                        // login model is known for this token, through message type 3,
                        // postUserInfo or updateLoginModelMap.
                        if (messageType == 2) {
                            lastMsgTimestamp = System.currentTimeMillis();
                            EventBusEvents.WSSkeletonEvent skeletonEvent = new EventBusEvents.WSSkeletonEvent();
                            skeletonEvent.loginModel = loginModelMap.get(token);
                            skeletonEvent.data = s;
                            if (skeletonEvent.loginModel != null) {
                                EventBusManager.post(skeletonEvent);
                            }
                        } else if (messageType == 1) {
                            // Unlike type 2, the score event is posted even when no login model is
                            // stored, leaving loginModel null.
                            Type type = new TypeToken<BaseModel<WSGrooveModel>>() {
                            }.getType();
                            BaseModel<WSGrooveModel> baseModel = gson.fromJson(s, type);
                            EventBusEvents.YSJDScoreEvent ysjdScoreEvent = new EventBusEvents.YSJDScoreEvent();
                            ysjdScoreEvent.wsGrooveModel = baseModel.data;
                            ysjdScoreEvent.loginModel = loginModelMap.get(token);
                            EventBusManager.post(ysjdScoreEvent);
                        } else if (messageType == 3) {
                            // Stores the login model under the socket's token, whereas
                            // postUserInfo keys it by the token inside the model.
                            Type type = new TypeToken<BaseModel<LoginModel>>() {
                            }.getType();
                            BaseModel<LoginModel> baseModel = gson.fromJson(s, type);
                            loginModelMap.put(token, baseModel.data);
                            EventBusEvents.WSUserInfoPostSuccessEvent WSUserInfoPostSuccessEvent = new EventBusEvents.WSUserInfoPostSuccessEvent();
                            WSUserInfoPostSuccessEvent.loginModel = baseModel.data;
                            EventBusManager.post(WSUserInfoPostSuccessEvent);
                        } else if (messageType == 4) {
                            // Replies only to the asking socket with the position stored by
                            // handleTimeline, e.g. after handleTimeline(30000, 180000) it sends
                            // data {current:30000,total:180000}, statusCode "00000", messageType
                            // 4.
                            JSONObject jsonObject = new JSONObject();
                            JSONObject dataJsonObject = new JSONObject();
                            try {
                                dataJsonObject.put("current", current);
                                dataJsonObject.put("total", total);
                                jsonObject.put("data", dataJsonObject);
                                jsonObject.put("statusCode", "00000");
                                jsonObject.put("messageType", 4);
                                webSocket.send(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        // Close sockets whose last ping is older than 5 seconds
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // Runs every 1000 ms after a 1000 ms delay; with the 5000 ms limit, a socket whose pings
        // stop is closed between 5 and 6 seconds after the last one.
        scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    AliLogManager.loge(TAG, "pingMap " + String.valueOf(pingMap));
                    // Removing entries while iterating is allowed because the ConcurrentHashMap
                    // key-set iterator is weakly consistent and throws no
                    // ConcurrentModificationException.
                    Set<String> set = pingMap.keySet();
                    Iterator<String> iterator = set.iterator();
                    long lastPingTime = 0;
                    while (iterator.hasNext()) {
                        String token = iterator.next();
                        // Reset for each token; the value comes straight from the map for the
                        // current key.
                        lastPingTime = pingMap.get(token);
                        // Example: last ping at 10000 ms, sweep at 15001 ms gives 5001 > 5000, so
                        // the token is dropped from pingMap and its socket closed.
                        if (System.currentTimeMillis() - lastPingTime > 5000) {
                            pingMap.remove(token);
                            // A ping entry can outlive its socket; the containsKey check skips
                            // tokens whose socket was already removed.
                            if (webSocketMap.containsKey(token)) {
                                webSocketMap.get(token).end();
                                webSocketMap.get(token).close();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AliLogManager.loge(TAG, "pingMap Exception " + e.getMessage());
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * Ends and closes every stored socket; each close runs that socket's closed callback, which
     * calls removePlayer and removes the map entry.
     */
    public void removeAllPlayer() {
        Set<String> keySet = webSocketMap.keySet();
        for (String key : keySet) {
            webSocketMap.get(key).end();
            webSocketMap.get(key).close();
        }
    }

    /**
     * Posts the removal event before clearing state; the color is read while the player is still
     * registered in PlayerController.
     */
    private void removePlayer(String token) {
        AliLogManager.loge(TAG, "removePlayer token " + token);
        EventBusEvents.WSRemovePlayerEvent wsRemovePlayerEvent = new EventBusEvents.WSRemovePlayerEvent();
        // Read before PlayerController.removePlayer runs below, so the event carries the color the
        // player held.
        wsRemovePlayerEvent.playerColor = PlayerController.getInstance().getPlayerColor(token);
        wsRemovePlayerEvent.token = token;
        EventBusManager.post(wsRemovePlayerEvent);
        webSocketMap.remove(token);
        PlayerController.getInstance().removePlayer(token);
    }

    /**
     * Any exception in a handler is caught below and answered as a B0001 error with the exception
     * message, so each request gets a response.
     */
    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        try {
            String path = request.getPath();
            Multimap mQueryMap;
            // A POST body is cast to Multimap, which fits form-encoded bodies; any other body type
            // throws here and ends in the B0001 error reply.
            if ("POST".equals(request.getMethod())) {
                mQueryMap = (Multimap) request.getBody().get();
            } else {
                mQueryMap = request.getQuery();
            }
            // Read for every route; it is null when absent, which the route handlers pass on
            // unchanged.
            String token = mQueryMap.getString("token");
            // Each case sends exactly one response and then breaks; paths not listed get a
            // BaseModel from the no-arg constructor.
            switch (path) {
                case "/dance/postReady": {
                    String cancelReady = mQueryMap.getString("cancelReady");
                    String courseId = mQueryMap.getString("courseId");
                    String danceMenuId = mQueryMap.getString("danceMenuId");
                    String isContinuous = mQueryMap.getString("isContinuous");
                    AliLogManager.loge(TAG, "postReady token " + token + " cancelReady " + cancelReady + " courseId " + courseId);
                    EventBusEvents.WSReadyEvent wsReadyEvent = new EventBusEvents.WSReadyEvent();
                    wsReadyEvent.token = token;
                    wsReadyEvent.courseId = courseId;
                    wsReadyEvent.danceMenuId = danceMenuId;
                    wsReadyEvent.isContinuous = isContinuous;
                    // Only the exact value "1" cancels, moving the player back to the user-info
                    // status; any other value, or none, marks the player ready.
                    if (!TextUtils.isEmpty(cancelReady) && cancelReady.equals("1")) {
                        StatusController.getInstance().setPlayerStatus(token, StatusController.STATUS_USER_INFO);
                        wsReadyEvent.cancelReady = true;
                    } else {
                        StatusController.getInstance().setPlayerStatus(token, StatusController.STATUS_READY);
                    }
                    // The success reply is sent before the ready event is posted, so the client is
                    // answered without waiting on subscribers.
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    response.send(gson.toJson(baseModel));
                    EventBusManager.post(wsReadyEvent);
                }
                break;
                case "/dance/postUserInfo": {
                    AliLogManager.loge(TAG, "postUserInfo start");
                    String userInfo = mQueryMap.getString("userInfo");
                    AliLogManager.loge(TAG, "postUserInfo userInfo " + userInfo);
                    // An empty or missing userInfo gets a BaseModel from the no-arg constructor
                    // instead of buildSuccessModel.
                    if (TextUtils.isEmpty(userInfo)) {
                        BaseModel baseModel = new BaseModel();
                        response.send(gson.toJson(baseModel));
                    } else {
                        // Gson returns null for a JSON null, handled below; malformed JSON throws
                        // and ends in the B0001 catch.
                        LoginModel loginModel = gson.fromJson(userInfo, LoginModel.class);
                        if (loginModel == null) {
                            AliLogManager.loge(TAG, "postUserInfo model error");
                            BaseModel baseModel = new BaseModel();
                            response.send(gson.toJson(baseModel));
                            break;
                        }
                        // Keyed by the token inside the posted model, not the request's token
                        // parameter.
                        loginModelMap.put(loginModel.token, loginModel);
                        StatusController.getInstance().setPlayerStatus(loginModel.token, StatusController.STATUS_USER_INFO);
                        BaseModel baseModel = BaseModel.buildSuccessModel();
                        response.send(gson.toJson(baseModel));
                        EventBusEvents.WSUserInfoPostSuccessEvent WSUserInfoPostSuccessEvent = new EventBusEvents.WSUserInfoPostSuccessEvent();
                        WSUserInfoPostSuccessEvent.loginModel = loginModel;
                        EventBusManager.post(WSUserInfoPostSuccessEvent);
                        AliLogManager.loge(TAG, "postUserInfo userName " + loginModel.userName);
                    }
                }
                break;
                // Returns the room status from RoomController wrapped in a success model; nothing
                // in the request is read.
                case "/dance/getRoomStatus": {
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    WSRoomModel wsRoomModel = new WSRoomModel();
                    wsRoomModel.roomStatus = RoomController.getInstance().getRoomStatus();
                    baseModel.data = wsRoomModel;
                    String json = gson.toJson(baseModel);
                    response.send(json);
                    AliLogManager.loge(TAG, "getRoomStatus token " + token + " data " + json);
                }
                break;
                // Includes the server time in ts so the client can tell when the battle id and
                // status were read.
                case "/dance/getBattleStatus": {
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    WSBattleModel wsBattleModel = new WSBattleModel();
                    wsBattleModel.battleId = BattleController.getInstance().getCurrentBattleId();
                    wsBattleModel.battleStatus = BattleController.getInstance().getBattleStatus();
                    wsBattleModel.ts = System.currentTimeMillis();
                    baseModel.data = wsBattleModel;
                    String json = gson.toJson(baseModel);
                    response.send(json);
                    AliLogManager.loge(TAG, "getBattleStatus token " + token + " data " + json);
                }
                break;
                // Each of the three null checks answers B0001 with a message naming the missing
                // part; only a report with course and courseReportList set is sent as success.
                case "/dance/getReportModel": {
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    WSBattleReportModel wsBattleReportModel = BattleController.getInstance().getBattleReportModel();
                    // The success model built above is discarded on these error paths.
                    if (wsBattleReportModel == null) {
                        BaseModel baseModelError = new BaseModel();
                        baseModelError.statusCode = "B0001";
                        baseModelError.errorMessage = "wsBattleReportModel == null";
                        response.send(gson.toJson(baseModelError));
                        break;
                    }
                    if (wsBattleReportModel.course == null) {
                        BaseModel baseModelError = new BaseModel();
                        baseModelError.statusCode = "B0001";
                        baseModelError.errorMessage = "wsBattleReportModel.course == null";
                        response.send(gson.toJson(baseModelError));
                        break;
                    }
                    if (wsBattleReportModel.courseReportList == null) {
                        BaseModel baseModelError = new BaseModel();
                        baseModelError.statusCode = "B0001";
                        baseModelError.errorMessage = "wsBattleReportModel.courseReportList == null";
                        response.send(gson.toJson(baseModelError));
                        break;
                    }
                    baseModel.data = wsBattleReportModel;
                    String result = gson.toJson(baseModel);
                    AliLogManager.loge(TAG, "getReportModel token " + token + " list " + gson.toJson(wsBattleReportModel));
                    response.send(result);
                }
                break;
                // Returns the next-dance info from the course service, or B0001 when none is set.
                case "/dance/getDanceNextModel": {
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    YSJDNextDanceInfo model = YSBSCourseService.getInstance().getNextDanceInfoModel();
                    if (model == null) {
                        BaseModel baseModelError = new BaseModel();
                        baseModelError.statusCode = "B0001";
                        baseModelError.errorMessage = "YSJDNextDanceInfo == null";
                        response.send(gson.toJson(baseModelError));
                        break;
                    }
                    baseModel.data = model;
                    String result = gson.toJson(baseModel);
                    AliLogManager.loge(TAG, "getDanceNextModel token " + token + " list " + gson.toJson(model));
                    response.send(result);
                }
                break;
                // Returns the dance report from the course service, or B0001 when none is set.
                case "/dance/getGamoraReportModel": {
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    DanceReportModel model = YSBSCourseService.getInstance().getDanceReportModel();
                    if (model == null) {
                        BaseModel baseModelError = new BaseModel();
                        baseModelError.statusCode = "B0001";
                        baseModelError.errorMessage = "DanceReportModel == null";
                        response.send(gson.toJson(baseModelError));
                        break;
                    }
                    baseModel.data = model;
                    String result = gson.toJson(baseModel);
                    AliLogManager.loge(TAG, "getGamoraReportModel token " + token + " list " + gson.toJson(model));
                    response.send(result);
                }
                break;
                // No null check here: a null current course is still sent as a success model with
                // null data.
                case "/dance/getCourseModel": {
                    CourseModel model = YSBSCourseService.getInstance().currentCourse();
                    BaseModel baseModel = BaseModel.buildSuccessModel();
                    baseModel.data = model;
                    String data = gson.toJson(baseModel);
                    response.send(data);
                }
                break;
                // grooveInfo must hold a whole BaseModel JSON with the groove in its data field;
                // if it is missing, Gson returns null and reading data throws into the B0001
                // catch.
                case "/dance/postGroove": {
                    String grooveInfo = mQueryMap.getString("grooveInfo");
                    AliLogManager.loge(TAG, "postGroove " + token + " grooveInfo " + grooveInfo);
                    Type type = new TypeToken<BaseModel<WSGrooveModel>>() {
                    }.getType();
                    // Same parsing as socket message type 1, so scores can arrive over HTTP or the
                    // socket.
                    BaseModel<WSGrooveModel> baseModel = gson.fromJson(grooveInfo, type);
                    EventBusEvents.YSJDScoreEvent ysjdScoreEvent = new EventBusEvents.YSJDScoreEvent();
                    ysjdScoreEvent.wsGrooveModel = baseModel.data;
                    ysjdScoreEvent.loginModel = loginModelMap.get(token);
                    EventBusManager.post(ysjdScoreEvent);
                    BaseModel baseModelSuccess = BaseModel.buildSuccessModel();
                    response.send(gson.toJson(baseModelSuccess));
                }
                break;
                // A player not in the room gets a room-level status instead of a player one, with
                // full taking precedence over locked.
                case "/dance/getStatus": {
                    if (!StatusController.getInstance().isPlayerInRoom(token)) {
                        int status = StatusController.STATUS_NOT_IN_ROOM;
                        // Example: a token not in the room while the room is both full and locked
                        // gets STATUS_ROOM_FULL; neither gives STATUS_NOT_IN_ROOM.
                        if (StatusController.getInstance().isRoomFull()) {
                            status = StatusController.STATUS_ROOM_FULL;
                        } else if (StatusController.getInstance().isRoomLocked()) {
                            status = StatusController.STATUS_ROOM_LOCKED;
                        }
                        AliLogManager.loge(TAG, "getStatus token " + token + " status " + status);
                        BaseModel statusModel = WSStatusModel.build(status);
                        response.send(gson.toJson(statusModel));
                        break;
                    }
                    // For a player in the room, returns whatever status StatusController holds,
                    // such as connected, user info or ready.
                    int status = StatusController.getInstance().getPlayerStatus(token);
                    AliLogManager.loge(TAG, "getStatus token " + token + " status " + status);
                    BaseModel statusModel = WSStatusModel.build(status);
                    response.send(gson.toJson(statusModel));
                }
                break;
                // The color comes from PlayerController; the route does not check that the token
                // is connected.
                case "/dance/getPlayerInfo": {
                    AliLogManager.loge(TAG, "getPlayerColor token " + token);
                    BaseModel playerInfoBaseModel = BaseModel.buildSuccessModel();
                    WSPlayerModel wsPlayerModel = new WSPlayerModel();
                    wsPlayerModel.playerColor = PlayerController.getInstance().getPlayerColor(token);
                    playerInfoBaseModel.data = wsPlayerModel;
                    response.send(gson.toJson(playerInfoBaseModel));
                }
                break;
                // Only posts the back-to-room event and answers success; the token is passed on
                // unchecked.
                case "/dance/exitReportPage": {
                    AliLogManager.loge(TAG, "exitReportPage " + token);
                    EventBusEvents.WSBack2RoomEvent wsBack2RoomEvent = new EventBusEvents.WSBack2RoomEvent();
                    wsBack2RoomEvent.token = token;
                    EventBusManager.post(wsBack2RoomEvent);
                    BaseModel baseModelSuccess = BaseModel.buildSuccessModel();
                    response.send(gson.toJson(baseModelSuccess));
                }
                break;
                // Only posts the exit event and answers success; closing the socket is left to the
                // event's subscribers.
                case "/dance/exitDance": {
                    AliLogManager.loge(TAG, "exitDance " + token);
                    EventBusEvents.WSExitDanceEvent exitDanceEvent = new EventBusEvents.WSExitDanceEvent();
                    exitDanceEvent.token = token;
                    EventBusManager.post(exitDanceEvent);
                    BaseModel baseModelSuccess = BaseModel.buildSuccessModel();
                    response.send(gson.toJson(baseModelSuccess));
                }
                break;
                // The default BaseModel is the same reply as an invalid postUserInfo.
                default:
                    response.send(gson.toJson(new BaseModel()));
                    break;
            }
        } catch (Exception e) {
            // Covers parse failures, cast errors and null dereferences in any route; the message
            // may be null when the exception has none.
            e.printStackTrace();
            BaseModel baseModel = new BaseModel();
            baseModel.statusCode = "B0001";
            baseModel.errorMessage = e.getMessage();
            response.send(gson.toJson(baseModel));
        }
    }

    /**
     * Stores the latest position for replies to socket message type 4; broadcasts go through
     * WSTimeLineEvent.
     */
    public void handleTimeline(long current, long total) {
        this.current = current;
        this.total = total;
    }

    /**
     * Broadcasts the locked battle status as message type 6 to every stored socket, without
     * changing StatusController.
     */
    @Subscribe
    public void onEvent(EventBusEvents.WSLockedEvent eventObj) {
        WSMessageModel<WSBattleModel> messageModel = new WSMessageModel<>();
        messageModel.messageType = 6;
        WSBattleModel wsBattleModel = new WSBattleModel();
        wsBattleModel.battleId = BattleController.getInstance().getCurrentBattleId();
        wsBattleModel.battleStatus = BattleController.BATTLE_STATUS_LOCKED;
        wsBattleModel.ts = System.currentTimeMillis();
        messageModel.data = wsBattleModel;
        for (WebSocket socket : webSocketMap.values()) {
            socket.send(gson.toJson(messageModel));
        }
    }

    /**
     * Updates StatusController first, then broadcasts the playing status as message type 6 to
     * every socket.
     */
    @Subscribe
    public void onEvent(EventBusEvents.WSPlayingEvent eventObj) {
        StatusController.getInstance().battlePlaying();
        WSMessageModel<WSBattleModel> messageModel = new WSMessageModel<>();
        messageModel.messageType = 6;
        WSBattleModel wsBattleModel = new WSBattleModel();
        wsBattleModel.battleId = BattleController.getInstance().getCurrentBattleId();
        wsBattleModel.battleStatus = BattleController.BATTLE_STATUS_PLAYING;
        wsBattleModel.ts = System.currentTimeMillis();
        messageModel.data = wsBattleModel;
        for (WebSocket socket : webSocketMap.values()) {
            socket.send(gson.toJson(messageModel));
        }
    }

    /**
     * Updates StatusController, broadcasts the finished status as message type 6, then clears the
     * stored position.
     */
    @Subscribe
    public void onEvent(EventBusEvents.WSFinishedEvent eventObj) {
        StatusController.getInstance().battleFinished();
        WSMessageModel<WSBattleModel> messageModel = new WSMessageModel<>();
        messageModel.messageType = 6;
        WSBattleModel wsBattleModel = new WSBattleModel();
        wsBattleModel.battleId = BattleController.getInstance().getCurrentBattleId();
        wsBattleModel.battleStatus = BattleController.BATTLE_STATUS_FINISHED;
        wsBattleModel.ts = System.currentTimeMillis();
        messageModel.data = wsBattleModel;
        for (WebSocket socket : webSocketMap.values()) {
            socket.send(gson.toJson(messageModel));
        }
        // After a finish, a type 4 query answers 0 and 0 until handleTimeline is called again.
        current = 0L;
        total = 0L;
    }

    /**
     * Pushes the event's position to every socket; unlike the type 4 reply, this message has no
     * statusCode.
     */
    @Subscribe
    public void onEvent(EventBusEvents.WSTimeLineEvent eventObj) {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.put("current", eventObj.current);
            dataJsonObject.put("total", eventObj.total);
            jsonObject.put("data", dataJsonObject);
            // A JSONException from the puts skips the whole broadcast, since the send loop sits
            // inside the same try.
            jsonObject.put("messageType", 4);
            for (WebSocket socket : webSocketMap.values()) {
                socket.send(jsonObject.toString());
            }
            AliLogManager.loge(TAG, "WSTimeLineEvent " + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by the model's own token; a later type 3 message or postUserInfo for that token
     * replaces it.
     */
    public void updateLoginModelMap(LoginModel loginModel) {
        loginModelMap.put(loginModel.token, loginModel);
    }
}
