/*
 * Stand-in for the servers the app talks to and that can't be had here: the company's API
 * (http/BizHttpService through BizRequest, and the TV's YSXJRequest endpoints), the A/B config server
 * (robust/http/RobustHttpService "config") and the Aliyun OSS object store (STS token, get and put of objects,
 * multipart upload). One small HTTP server, data from the plain files in stubs/server/data, writes kept in memory.
 *
 * Addresses (start(port) takes the API port; the object store takes a free port of its own):
 *   http://127.0.0.1:<port>/                 the API (baseUrl(), for DebugToolsManager.getDebugHost)
 *   http://127.0.0.1:<port>/robust-service/  the A/B config server (robustBaseUrl(), for getDebugRobustHost)
 *   localhost:<ossPort>                      the object store (ossEndpoint(), in presigned URLs); the resource URLs of
 *                                            the data (http://<bucket>.oss.rennorel.example/<key>) and the upload
 *                                            endpoint oss.rennorel.example (oss/getUploadConfig) reach it only with it
 *                                            as their HTTP proxy (routeObjectStoreHosts()), because
 *                                            download/tool/AnalyzeUtils keeps no port from a URL and the OSS SDK sends
 *                                            no Host header for a host it takes for an IP (Robolectric takes localhost).
 */
package com.rennorel.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** BaseModel codes: success, general error, and the token refused (BaseModel.isUserIllegal()). */
    public static final String CODE_OK = "00000";
    public static final String CODE_ERROR = "B0001";
    public static final String CODE_USER_ILLEGAL = "A0230";

    static final String API_HOST = "127.0.0.1";
    static final String ROBUST_PREFIX = "robust-service/";
    /** The host suffix of the OSS URLs in the data: http://<bucket>.oss.rennorel.example/<key>. */
    public static final String OSS_DOMAIN = "oss.rennorel.example";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final DataSet data;
    private final BizApi api;
    private final ObjectStore store;

    private BackendServer(HttpServer http, DataSet data) throws IOException {
        this.http = http;
        this.data = data;
        this.store = new ObjectStore(data, this, 0);
        this.api = new BizApi(data, this, store);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port), data from -Dstub.server.data or ./stubs/server/data. */
    public static BackendServer start(int port) throws IOException {
        String dir = System.getProperty("stub.server.data", "stubs/server/data");
        DataSet data = DataSet.load(new File(dir));
        HttpServer http = HttpServer.create(new InetSocketAddress(API_HOST, port), 50);
        final BackendServer server = new BackendServer(http, data);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + API_HOST + ":" + port() + "/";
    }

    public String robustBaseUrl() {
        return baseUrl() + ROBUST_PREFIX;
    }

    /** The object store's port: its own listener, and the HTTP proxy port that brings the data's OSS URLs here. */
    public int ossPort() {
        return store.port();
    }

    /** The object store's address (host:port, no scheme), in its presigned URLs. */
    public String ossEndpoint() {
        return "localhost:" + ossPort();
    }

    /**
     * What the stand-in keeps, for tests to look at as the outside world would (the user's SMS inbox, the
     * company's database): the SMS code last sent to a mobile (null if none is pending), a stored user by token
     * and the orders of a user, as copies.
     */
    public String sentSmsCode(String mobile) {
        return api.sentSmsCode(mobile);
    }

    public JsonObject storedUser(String token) {
        synchronized (data) {
            JsonObject u = data.userByToken(token);
            return u == null ? null : u.deepCopy();
        }
    }

    public List<JsonObject> storedOrders(long userId) {
        synchronized (data) {
            List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonObject o : data.orders.values()) {
                if (o.get("userId").getAsLong() == userId) {
                    list.add(o.deepCopy());
                }
            }
            return list;
        }
    }

    public void stop() {
        http.stop(0);
        store.stop();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in: API " + server.baseUrl() + "  A/B config " + server.robustBaseUrl()
                + "  OSS " + server.ossEndpoint() + " (also the HTTP proxy for the data's *." + OSS_DOMAIN + " URLs)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath().replaceFirst("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            if (path.equals("h5/physicalReport")) { // the H5 page of course/physical/complete's physicalReportUrl
                String page = api.physicalReportPage(params.get("id"));
                send(ex, page == null ? 404 : 200, "text/html;charset=UTF-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope;
            String sign = params.remove("sign");
            if (sign != null && !sign.equals(sign(params))) {
                envelope = error(CODE_ERROR, "签名错误");
            } else if (path.startsWith(ROBUST_PREFIX)) {
                envelope = api.robust(path.substring(ROBUST_PREFIX.length()), params);
            } else {
                envelope = api.call(ex.getRequestMethod(), path, params);
            }
            if (envelope == null) {
                send(ex, 404, "application/json;charset=UTF-8",
                        GSON.toJson(error(CODE_ERROR, "no such api: " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The request signature of core.http.BasicParamsInterceptor: MD5 of "k=v&k=v" sorted by key, lower-case hex. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends plain-http requests for the data's OSS hosts (oss.rennorel.example, which the OSS SDK calls with the
     * bucket dropped, and <bucket>.oss.rennorel.example for plain GETs) to the object store as their HTTP
     * proxy, everything else as before: installed as the JVM's default ProxySelector, read by every OkHttpClient
     * built afterwards (the OSS SDK builds one per OSSClient).
     */
    public void routeObjectStoreHosts() {
        final ProxySelector previous = ProxySelector.getDefault();
        final Proxy oss = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(API_HOST, ossPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if ("http".equals(uri.getScheme()) && host != null && (host.equals(OSS_DOMAIN) || host.endsWith("." + OSS_DOMAIN))) {
                    return Collections.singletonList(oss);
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                if (previous != null) {
                    previous.connectFailed(uri, sa, e);
                }
            }
        });
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", CODE_OK);
        o.addProperty("errorMessage", "");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("errorMessage", message);
        return o;
    }

    /** x-www-form-urlencoded; the first value of a name wins (the call's own fields come before the interceptor's). */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
