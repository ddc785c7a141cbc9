/*
 * Stand-in for the phone app's side of the TV connection: plays the phone against the TV's local
 * server (biz/server/LocalHttpServer, port 5000) for the README and for tests.
 * WebSocket GET /push?token=&courseId=&danceMenuId=&mode= (messages: 1 groove, 2 skeleton, 3 user info,
 * 4 timeline request; from the TV: 4 timeline, 6 battle status, 7 kick out) and the form POST routes
 * /dance/* (postReady, postUserInfo, postGroove, exitDance, exitReportPage and the getters).
 * Built on OkHttp 3 (its WebSocket client); every message the TV sends is kept in order.
 */
package com.rennorel.stub.phone;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class PhoneClient {

    public static final int MESSAGE_GROOVE = 1;
    public static final int MESSAGE_SKELETON = 2;
    public static final int MESSAGE_USER_INFO = 3;
    public static final int MESSAGE_TIMELINE = 4;
    public static final int MESSAGE_BATTLE_STATUS = 6;
    public static final int MESSAGE_KICK_OUT = 7;

    public static final String MODE_MULTI_PLAYER = "0";
    public static final String MODE_SINGLE_PLAYER = "1";

    private final Gson gson = new Gson();
    private final OkHttpClient client;
    private final List<String> receivedMessages = new CopyOnWriteArrayList<>();
    private final Object messageLock = new Object();

    private String host;
    private int port;
    private String token;
    private WebSocket webSocket;
    private volatile boolean open;
    private volatile boolean closed;
    private volatile int closeCode;
    private volatile Throwable failure;
    private CountDownLatch openLatch = new CountDownLatch(1);
    private CountDownLatch closeLatch = new CountDownLatch(1);

    /**
     * @param pingIntervalMs WebSocket ping interval (the TV drops sockets whose last ping is older than 5 s);
     *                       0 sends no pings
     */
    public PhoneClient(long pingIntervalMs) {
        client = new OkHttpClient.Builder()
                .pingInterval(pingIntervalMs, TimeUnit.MILLISECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public PhoneClient() {
        this(1000);
    }

    /**
     * Opens ws://host:port/push with the phone user's token; waits until the socket is open (or fails).
     *
     * @return true when the socket is open
     */
    public boolean connect(String host, int port, String token, String courseId, String danceMenuId, String mode) {
        this.host = host;
        this.port = port;
        this.token = token;
        open = false;
        closed = false;
        failure = null;
        openLatch = new CountDownLatch(1);
        closeLatch = new CountDownLatch(1);
        HttpUrl.Builder url = new HttpUrl.Builder().scheme("http").host(host).port(port).addPathSegment("push")
                .addQueryParameter("token", token);
        if (courseId != null) {
            url.addQueryParameter("courseId", courseId);
        }
        if (danceMenuId != null) {
            url.addQueryParameter("danceMenuId", danceMenuId);
        }
        if (mode != null) {
            url.addQueryParameter("mode", mode);
        }
        Request request = new Request.Builder().url(url.build()).build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open = true;
                openLatch.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (messageLock) {
                    receivedMessages.add(text);
                    messageLock.notifyAll();
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                closeCode = code;
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                markClosed(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                markClosed(closeCode, t);
            }
        });
        try {
            openLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return open;
    }

    public boolean connect(String host, int port, String token, String mode) {
        return connect(host, port, token, null, null, mode);
    }

    private void markClosed(int code, Throwable t) {
        open = false;
        closed = true;
        closeCode = code;
        failure = t;
        openLatch.countDown();
        closeLatch.countDown();
        synchronized (messageLock) {
            messageLock.notifyAll();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isClosed() {
        return closed;
    }

    public Throwable getFailure() {
        return failure;
    }

    /**
     * Waits until the TV closes the socket.
     */
    public boolean awaitClosed(long timeoutMs) throws InterruptedException {
        return closeLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public String getToken() {
        return token;
    }

    // ---------------------------------------------------------------- received messages

    public List<String> getReceivedMessages() {
        return new ArrayList<>(receivedMessages);
    }

    public List<JsonObject> getReceivedMessages(int messageType) {
        List<JsonObject> list = new ArrayList<>();
        for (String message : receivedMessages) {
            JsonObject object = parse(message);
            if (object != null && object.has("messageType") && object.get("messageType").getAsInt() == messageType) {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * Waits for the count-th (1-based) message of a type; null on timeout.
     */
    public JsonObject awaitMessage(int messageType, int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (messageLock) {
            while (true) {
                List<JsonObject> list = getReceivedMessages(messageType);
                if (list.size() >= count) {
                    return list.get(count - 1);
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                messageLock.wait(left);
            }
        }
    }

    public JsonObject awaitMessage(int messageType, long timeoutMs) throws InterruptedException {
        return awaitMessage(messageType, 1, timeoutMs);
    }

    /**
     * Waits for a battle status broadcast (messageType 6): 2000 locked, 3000 playing, 4000 finished.
     */
    public JsonObject awaitBattleStatus(int battleStatus, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (messageLock) {
            while (true) {
                for (JsonObject object : getReceivedMessages(MESSAGE_BATTLE_STATUS)) {
                    JsonObject data = object.getAsJsonObject("data");
                    if (data != null && data.has("battleStatus") && data.get("battleStatus").getAsInt() == battleStatus) {
                        return object;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                messageLock.wait(left);
            }
        }
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = new JsonParser().parse(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- WebSocket messages

    private boolean sendMessage(int messageType, Object data) {
        if (webSocket == null) {
            return false;
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("messageType", messageType);
        message.put("statusCode", "00000");
        message.put("data", data);
        return webSocket.send(gson.toJson(message));
    }

    /**
     * messageType 1: the phone's judgement of one groove (status 1 perfect, 2 good, 3 miss;
     * totalScore is the running total).
     */
    public boolean sendGroove(int grooveIndex, int status, float totalScore, int comboCount, boolean isDancer, boolean isDanceQueen) {
        return sendMessage(MESSAGE_GROOVE, groove(grooveIndex, status, totalScore, comboCount, isDancer, isDanceQueen));
    }

    /**
     * messageType 2: one skeleton of 14 joints, each {x, y} in a picture of maxWidth x maxHeight
     * (null joint = not detected).
     */
    public boolean sendSkeleton(float[][] joints, float maxWidth, float maxHeight) {
        List<Map<String, Object>> jointList = new ArrayList<>();
        for (int i = 0; i < joints.length; i++) {
            Map<String, Object> joint = new LinkedHashMap<>();
            if (joints[i] == null) {
                joint.put("x", 0);
                joint.put("y", 0);
                joint.put("type", -1);
            } else {
                joint.put("x", joints[i][0]);
                joint.put("y", joints[i][1]);
                joint.put("type", i);
            }
            jointList.add(joint);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("joints", jointList);
        data.put("maxWidth", maxWidth);
        data.put("maxHeight", maxHeight);
        return sendMessage(MESSAGE_SKELETON, data);
    }

    /**
     * messageType 3: the phone user's profile (a LoginModel JSON object; must carry the token).
     */
    public boolean sendUserInfo(Map<String, Object> userInfo) {
        return sendMessage(MESSAGE_USER_INFO, userInfo);
    }

    /**
     * messageType 4: asks the TV for the video timeline; the reply is a messageType 4 {current, total}.
     */
    public boolean requestTimeline() {
        return sendMessage(MESSAGE_TIMELINE, null);
    }

    private static Map<String, Object> groove(int grooveIndex, int status, float totalScore, int comboCount, boolean isDancer, boolean isDanceQueen) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("grooveIndex", grooveIndex);
        data.put("status", status);
        data.put("totalScore", totalScore);
        data.put("comboCount", comboCount);
        data.put("isDancer", isDancer);
        data.put("isDanceQueen", isDanceQueen);
        return data;
    }

    // ---------------------------------------------------------------- HTTP routes

    /**
     * POSTs a form to /dance/<route> with the token; returns the response body (BaseModel JSON).
     */
    public String post(String route, Map<String, String> fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        form.add("token", token == null ? "" : token);
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).port(port)
                .addPathSegment("dance").addPathSegment(route).build();
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }

    public JsonObject postJson(String route, Map<String, String> fields) throws IOException {
        return parse(post(route, fields));
    }

    public JsonObject postReady() throws IOException {
        return postReady(null, null, false);
    }

    public JsonObject postReady(String courseId, String danceMenuId, boolean continuous) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("courseId", courseId);
        fields.put("danceMenuId", danceMenuId);
        fields.put("isContinuous", continuous ? "1" : "0");
        return postJson("postReady", fields);
    }

    public JsonObject cancelReady() throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("cancelReady", "1");
        return postJson("postReady", fields);
    }

    public JsonObject postUserInfo(Map<String, Object> userInfo) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("userInfo", gson.toJson(userInfo));
        return postJson("postUserInfo", fields);
    }

    public JsonObject postGroove(int grooveIndex, int status, float totalScore, int comboCount, boolean isDancer, boolean isDanceQueen) throws IOException {
        Map<String, Object> grooveInfo = new LinkedHashMap<>();
        grooveInfo.put("statusCode", "00000");
        grooveInfo.put("data", groove(grooveIndex, status, totalScore, comboCount, isDancer, isDanceQueen));
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("grooveInfo", gson.toJson(grooveInfo));
        return postJson("postGroove", fields);
    }

    public JsonObject exitDance() throws IOException {
        return postJson("exitDance", null);
    }

    public JsonObject exitReportPage() throws IOException {
        return postJson("exitReportPage", null);
    }

    public JsonObject getStatus() throws IOException {
        return postJson("getStatus", null);
    }

    public JsonObject getRoomStatus() throws IOException {
        return postJson("getRoomStatus", null);
    }

    public JsonObject getBattleStatus() throws IOException {
        return postJson("getBattleStatus", null);
    }

    public JsonObject getPlayerInfo() throws IOException {
        return postJson("getPlayerInfo", null);
    }

    public JsonObject getCourseModel() throws IOException {
        return postJson("getCourseModel", null);
    }

    public JsonObject getGamoraReportModel() throws IOException {
        return postJson("getGamoraReportModel", null);
    }

    public JsonObject getReportModel() throws IOException {
        return postJson("getReportModel", null);
    }

    public JsonObject getDanceNextModel() throws IOException {
        return postJson("getDanceNextModel", null);
    }

    /**
     * Closes the WebSocket (the TV then removes the player).
     */
    public void close() {
        if (webSocket != null) {
            webSocket.close(1000, "bye");
        }
    }

    /**
     * Closes the socket and releases the HTTP client's threads.
     */
    public void shutdown() {
        close();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }

    // ---------------------------------------------------------------- scripted phone

    private int printed;

    private void printReceived() {
        List<String> list = getReceivedMessages();
        for (; printed < list.size(); printed++) {
            System.out.println("phone <- TV ws: " + list.get(printed));
        }
    }

    private void step(String what, Object result) {
        System.out.println("phone -> TV " + what + ": " + result);
        printReceived();
    }

    /**
     * Plays one scripted single-player dance against a TV: connect, ready, a few grooves, exit the dance,
     * read the report, leave the report page, disconnect; prints what the TV answers and sends.
     * Arguments: host [port (5000)] [token (token-alice)].
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5000;
        String token = args.length > 2 ? args[2] : "token-alice";
        PhoneClient phone = new PhoneClient();
        try {
            phone.step("connect ws://" + host + ":" + port + "/push token=" + token,
                    phone.connect(host, port, token, MODE_SINGLE_PLAYER));
            if (!phone.isOpen()) {
                return;
            }
            Thread.sleep(2000);
            phone.step("postReady", phone.postReady());
            phone.step("battle status 3000 (playing)", phone.awaitBattleStatus(3000, 20000) != null);
            float total = 0;
            int combo = 0;
            int[] statuses = {1, 1, 2, 1, 3, 1};
            for (int i = 0; i < statuses.length; i++) {
                Thread.sleep(1000);
                total += statuses[i] == 1 ? 100 : statuses[i] == 2 ? 60 : 0;
                combo = statuses[i] == 3 ? 0 : combo + 1;
                phone.step("groove " + i + " status " + statuses[i] + " total " + total + " combo " + combo,
                        phone.sendGroove(i, statuses[i], total, combo, i == 3, false));
            }
            Thread.sleep(1000);
            phone.step("exitDance", phone.exitDance());
            Thread.sleep(4000);
            phone.step("getGamoraReportModel", phone.getGamoraReportModel());
            phone.step("exitReportPage", phone.exitReportPage());
            Thread.sleep(2000);
            phone.step("close", "bye");
        } finally {
            phone.shutdown();
        }
        Thread.sleep(500);
        phone.printReceived();
    }
}
