/*
 * Adds the common parameters to GET queries and to form-style request bodies, then signs the
 * merged set. Both paths collect the existing parameters into a sorted map, leaving out any
 * incoming sign. They fill in missing common keys through addAbsent, rebuild the query or form in
 * key order and append the value from sign. Requests with other bodies, such as JSON, pass through
 * unchanged, and so does every request when no common parameters were configured.
 */
package com.rennorel.android.core.http;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 公共参数拦截器：
 * 1. 把 signPrivateParams 给的公共参数补进每个请求（表单 body 或 GET 的 query），请求里已有的同名参数优先；
 * 2. 对补全后的全部参数签名：sign = MD5(按 key 升序的 key=value 用 & 连接)，小写十六进制，作为 sign 参数一起发送。
 * 没有公共参数时不改动请求。
 */
public class BasicParamsInterceptor implements Interceptor {

    public static final String SIGN = "sign";

    private final Map<String, String> mPrivateParams = new HashMap<>();

    private BasicParamsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mPrivateParams.isEmpty()) {
            return chain.proceed(request);
        }

        RequestBody body = request.body();
        // For GET the whole query is rebuilt, so a repeated parameter keeps only its first value
        // and an old sign is replaced.
        if ("GET".equals(request.method())) {
            HttpUrl url = request.url();
            TreeMap<String, String> params = new TreeMap<>();
            for (String name : url.queryParameterNames()) {
                if (!SIGN.equals(name)) {
                    // A name given without a value yields null and is signed as an empty string.
                    params.put(name, nullToEmpty(url.queryParameter(name)));
                }
            }
            addAbsent(params);
            HttpUrl.Builder builder = url.newBuilder();
            for (String name : url.queryParameterNames()) {
                builder.removeAllQueryParameters(name);
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.addQueryParameter(SIGN, sign(params));
            request = request.newBuilder().url(builder.build()).build();
        } else if (body == null || body instanceof FormBody || body.contentLength() == 0) {
            TreeMap<String, String> params = new TreeMap<>();
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    if (!SIGN.equals(formBody.name(i))) {
                        params.put(formBody.name(i), formBody.value(i));
                    }
                }
            }
            addAbsent(params);
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            builder.add(SIGN, sign(params));
            request = request.newBuilder().method(request.method(), builder.build()).build();
        }
        return chain.proceed(request);
    }

    /**
     * Request values win: a common key is only added when the request lacks it, so a caller can
     * override any common parameter.
     */
    private void addAbsent(Map<String, String> params) {
        for (Map.Entry<String, String> entry : mPrivateParams.entrySet()) {
            if (!params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), nullToEmpty(entry.getValue()));
            }
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Joins the sorted entries as key=value with '&', without URL encoding, and hashes the UTF-8
     * bytes with MD5; for {b=2, a=1} the input is a=1&b=2. %032x zero-pads to 32 lowercase hex
     * digits, because the BigInteger form drops leading zero digits.
     */
    static String sign(TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Repeated signPrivateParams calls merge, with later values replacing earlier ones for the
     * same key, and a null map is ignored; build returns the same instance every time.
     */
    public static class Builder {

        private final BasicParamsInterceptor interceptor = new BasicParamsInterceptor();

        public Builder signPrivateParams(Map<String, String> params) {
            if (params != null) {
                interceptor.mPrivateParams.putAll(params);
            }
            return this;
        }

        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }
}
