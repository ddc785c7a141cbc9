/*
 * Stand-in for Aliyun OSS (and its STS service): the object store the OSS Android SDK 2.9.5 talks to from
 * download/CloudDownLoadManager (GetObject) and download/upload/CloudUploadManager (multipart upload), and the
 * plain GETs of presigned and public media URLs. Objects come from stubs/server/data/oss/<bucket>/<key>; uploads
 * are kept in memory. Answers carry what the SDK reads: ETag, x-oss-request-id, x-oss-hash-crc64ecma (the SDK
 * checks it when CRC64 is on) and the XML bodies of InitiateMultipartUpload / CompleteMultipartUpload / Error.
 * For a custom (non-aliyuncs.com) endpoint the SDK sends "/<key>" without the bucket, so the key alone names an
 * object; a path-style "/<bucket>/<key>" is understood too.
 * It listens on its own port with a plain socket loop, because the SDK reads response headers case-sensitively
 * ("ETag", "x-oss-hash-crc64ecma", "Content-Type") and com.sun.net.httpserver rewrites header names ("Etag").
 * It also accepts proxy-form requests ("GET http://<bucket>.<endpoint>/<key>"), so as the JVM's HTTP proxy it serves
 * the OSS URLs of the data set, whose port download/tool/AnalyzeUtils drops.
 */
package com.rennorel.stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class ObjectStore {

    static final long TOKEN_LIFETIME_MS = 3600_000L;

    private final DataSet data;
    private final BackendServer server;
    /** STS credentials handed out by oss/assumeRole: accessKeyId -> {secret, securityToken, expiresAtMs}. */
    private final Map<String, String[]> sts = new ConcurrentHashMap<>();
    /** multipart uploads in progress: uploadId -> (partNumber -> bytes); uploadId -> key. */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> uploadKeys = new ConcurrentHashMap<>();
    private final String presignKeyId = "LTAI" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private final String presignSecret = UUID.randomUUID().toString();

    private final ServerSocket socket;

    ObjectStore(DataSet data, BackendServer server, int port) throws IOException {
        this.data = data;
        this.server = server;
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket s = socket.accept();
                    Thread t = new Thread(() -> serve(s), "oss-stub-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "oss-stub");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------------------------------------ STS

    /** Issues temporary credentials: {accessKeyId, accessKeySecret, securityToken, expiration (ISO 8601 UTC)}. */
    String[] assumeRole() {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        sts.put(id, new String[]{secret, token, String.valueOf(expires)});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new String[]{id, secret, token, iso.format(new Date(expires))};
    }

    /** A URL that plays/downloads the object straight from this store, signed with Expires/Signature like OSS. */
    String presign(String bucket, String key, long seconds) {
        long expires = System.currentTimeMillis() / 1000 + seconds;
        String sig = hmac(presignSecret, "GET\n\n\n" + expires + "\n/" + bucket + "/" + key);
        return "http://" + server.ossEndpoint() + "/" + key + "?Expires=" + expires + "&OSSAccessKeyId=" + presignKeyId
                + "&Signature=" + java.net.URLEncoder.encode(sig, StandardCharsets.UTF_8);
    }

    boolean exists(String key) {
        return data.objects.containsKey(key);
    }

    // ------------------------------------------------------------------------------------------------ HTTP

    /** One HTTP/1.1 request on a socket, answered with the header names exactly as written. */
    static class Exchange {
        String method, target;
        final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        byte[] body = new byte[0];
        OutputStream out;

        String header(String name) {
            return requestHeaders.get(name);
        }

        void send(int status, String type, byte[] content) throws IOException {
            if (type != null) {
                responseHeaders.put("Content-Type", type);
            }
            responseHeaders.put("Content-Length", String.valueOf(content.length));
            responseHeaders.put("Connection", "close");
            StringBuilder sb = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\n");
            responseHeaders.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
            out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(method)) {
                out.write(content);
            }
            out.flush();
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            Exchange ex = new Exchange();
            String[] line = readLine(in).split(" ");
            if (line.length < 3) {
                return;
            }
            ex.method = line[0];
            ex.target = line[1];
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) {
                    ex.requestHeaders.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(ex.header("Transfer-Encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(readN(in, n));
                }
                readLine(in);
            } else if (ex.header("Content-Length") != null) {
                body.write(readN(in, Integer.parseInt(ex.header("Content-Length"))));
            }
            ex.body = body.toByteArray();
            ex.out = sock.getOutputStream();
            URI uri = URI.create(ex.target);
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.header("Host")).replaceFirst(":\\d+$", "");
            handle(ex, host, uri.getRawPath(), uri.getRawQuery());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) {
                throw new IOException("body cut short");
            }
        }
        return b;
    }

    void handle(Exchange ex, String host, String rawPath, String rawQuery) throws IOException {
        String key = BackendServer.decode(rawPath == null ? "" : rawPath.replace("+", "%2B")).replaceFirst("^/+", "");
        int slash = key.indexOf('/');
        if (!data.objects.containsKey(key) && slash > 0 && data.objects.containsKey(key.substring(slash + 1))) {
            key = key.substring(slash + 1); // path-style /<bucket>/<key>
        }
        Map<String, String> q = new LinkedHashMap<>();
        BackendServer.parseForm(rawQuery, q);
        String method = ex.method;
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US).substring(0, 24);
        ex.responseHeaders.put("x-oss-request-id", requestId);
        ex.responseHeaders.put("Server", "AliyunOSS");
        try {
            // Any Range header is ignored and the whole object always comes back with 200, unlike
            // OSS, which answers a satisfiable Range GET with 206 and only the requested bytes.
            if ("GET".equals(method) || "HEAD".equals(method)) {
                String denied = checkPresigned(q, key);
                if (denied != null) {
                    error(ex, 403, "AccessDenied", denied, requestId);
                    return;
                }
                byte[] body = data.objects.get(key);
                if (body == null) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.", requestId);
                    return;
                }
                objectHeaders(ex, body);
                ex.send(200, contentType(key), body);
                return;
            }
            // checkSigned looks up only the access key id, the security token and its expiry, and
            // never verifies the signature after the colon. OSS, by contrast, rejects a mismatched
            // signature with SignatureDoesNotMatch.
            String denied = checkSigned(ex);
            if (denied != null) {
                error(ex, 403, "InvalidAccessKeyId", denied, requestId);
                return;
            }
            byte[] body = ex.body;
            if ("POST".equals(method) && q.containsKey("uploads")) {
                String uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
                uploads.put(uploadId, new TreeMap<>());
                uploadKeys.put(uploadId, key);
                xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + bucketOf(host, key) + "</Bucket><Key>"
                        + esc(key) + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
            } else if ("PUT".equals(method) && q.containsKey("uploadId")) {
                TreeMap<Integer, byte[]> parts = uploads.get(q.get("uploadId"));
                if (parts == null) {
                    error(ex, 404, "NoSuchUpload", "The specified upload does not exist.", requestId);
                    return;
                }
                parts.put(Integer.parseInt(q.get("partNumber")), body);
                objectHeaders(ex, body);
                ex.send(200, null, new byte[0]);
            } else if ("POST".equals(method) && q.containsKey("uploadId")) {
                complete(ex, host, key, q.get("uploadId"), new String(body, StandardCharsets.UTF_8), requestId);
            } else if ("DELETE".equals(method) && q.containsKey("uploadId")) {
                uploads.remove(q.get("uploadId"));
                uploadKeys.remove(q.get("uploadId"));
                ex.send(204, null, new byte[0]);
            } else if ("PUT".equals(method)) {
                store(host, key, body);
                objectHeaders(ex, body);
                ex.send(200, null, new byte[0]);
            } else if ("DELETE".equals(method)) {
                data.objects.remove(key);
                ex.send(204, null, new byte[0]);
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "InvalidArgument", String.valueOf(e.getMessage()), requestId);
        }
    }

    private void complete(Exchange ex, String host, String key, String uploadId, String xmlBody, String requestId)
            throws IOException {
        TreeMap<Integer, byte[]> parts = uploads.get(uploadId);
        if (parts == null || !key.equals(uploadKeys.get(uploadId))) {
            error(ex, 404, "NoSuchUpload", "The specified upload does not exist.", requestId);
            return;
        }
        Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([^<\"]*)\"?</ETag>").matcher(xmlBody);
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        StringBuilder md5s = new StringBuilder();
        int count = 0;
        while (m.find()) {
            byte[] part = parts.get(Integer.parseInt(m.group(1)));
            if (part == null || !md5Hex(part).equals(m.group(2))) {
                error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.", requestId);
                return;
            }
            whole.write(part);
            md5s.append(md5Hex(part));
            count++;
        }
        if (count == 0) {
            error(ex, 400, "MalformedXML", "The XML you provided was not well-formed.", requestId);
            return;
        }
        uploads.remove(uploadId);
        uploadKeys.remove(uploadId);
        byte[] body = whole.toByteArray();
        store(host, key, body);
        String etag = md5Hex(md5s.toString().getBytes(StandardCharsets.UTF_8)) + "-" + count;
        ex.responseHeaders.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
        xml(ex, 200, "<CompleteMultipartUploadResult><Location>http://" + server.ossEndpoint() + "/" + esc(key)
                + "</Location><Bucket>" + bucketOf(host, key) + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + etag
                + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private void store(String host, String key, byte[] body) {
        data.objects.put(key, body);
        data.objectBucket.put(key, bucketOf(host, key));
    }

    private String bucketOf(String host, String key) {
        String b = data.objectBucket.get(key);
        if (b != null) {
            return b;
        }
        int dot = host.indexOf('.');
        return dot > 0 && !host.matches("[\\d.]+") && !host.equals(BackendServer.OSS_DOMAIN) ? host.substring(0, dot)
                : "rennorel-user";
    }

    /** Writes need STS credentials from oss/assumeRole: "Authorization: OSS <id>:<sig>" + x-oss-security-token. */
    private String checkSigned(Exchange ex) {
        String auth = ex.header("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "Anonymous access is forbidden for this operation.";
        }
        String id = auth.substring(4, auth.indexOf(':')).trim();
        String[] cred = sts.get(id);
        if (cred == null) {
            return "The OSS Access Key Id you provided does not exist in our records.";
        }
        if (!cred[1].equals(ex.header("x-oss-security-token"))) {
            return "The security token you provided is invalid.";
        }
        if (Long.parseLong(cred[2]) < System.currentTimeMillis()) {
            return "The security token you provided has expired.";
        }
        return null;
    }

    /** Reads are public (a CDN-fronted media bucket); a presigned URL is checked for its expiry and signature. */
    private String checkPresigned(Map<String, String> q, String key) {
        if (!q.containsKey("Signature")) {
            return null;
        }
        long expires = Long.parseLong(q.getOrDefault("Expires", "0"));
        if (expires < System.currentTimeMillis() / 1000) {
            return "Request has expired.";
        }
        String bucket = data.objectBucket.getOrDefault(key, "");
        String expected = hmac(presignSecret, "GET\n\n\n" + expires + "\n/" + bucket + "/" + key);
        if (!presignKeyId.equals(q.get("OSSAccessKeyId")) || !expected.equals(q.get("Signature"))) {
            return "The request signature we calculated does not match the signature you provided.";
        }
        return null;
    }

    private void objectHeaders(Exchange ex, byte[] body) {
        ex.responseHeaders.put("ETag", "\"" + md5Hex(body) + "\"");
        ex.responseHeaders.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.responseHeaders.put("Last-Modified", rfc.format(new Date()));
        ex.responseHeaders.put("x-oss-object-type", "Normal");
    }

    private static void xml(Exchange ex, int status, String body) throws IOException {
        ex.send(status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(Exchange ex, int status, String code, String message, String requestId) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>" + requestId
                + "</RequestId><HostId>" + server.ossEndpoint() + "</HostId></Error>");
    }

    static String contentType(String key) {
        String k = key.toLowerCase(Locale.US);
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".mp3")) return "audio/mpeg";
        if (k.endsWith(".wav")) return "audio/wav";
        if (k.endsWith(".html")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // CRC-64/ECMA-182 as OSS computes it (reflected, polynomial 0xC96C5795D7870F42, init and xorout all ones)
    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    static long crc64(byte[] b) {
        long crc = ~0L;
        for (byte x : b) {
            crc = CRC_TABLE[(int) ((crc ^ x) & 0xff)] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
