/*
 * Wraps one shared Gson instance with lenient helpers. Parsing returns null on empty input or on a
 * parse error, which is logged. Field accessors on a JsonObject go through get, which treats a
 * missing key and a JSON null alike.
 */
package com.rennorel.android.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gson 封装
 */
public class GsonManager {

    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Empty or null text returns null without parsing; malformed JSON is logged and also gives
     * null, so a null result does not tell the two cases apart.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return sGson.fromJson(json, clazz);
        } catch (Exception e) {
            LogHelper.e("GsonManager", "fromJson error: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            return sGson.fromJson(json, clazz);
        } catch (Exception e) {
            LogHelper.e("GsonManager", "fromJson error: " + e.getMessage());
            return null;
        }
    }

    public static boolean getAsBoolean(JsonObject object, String key) {
        JsonElement element = get(object, key);
        if (element == null || !element.isJsonPrimitive()) {
            return false;
        }
        try {
            // A JSON boolean gives its value; other primitives are compared as text, so the string
            // "true" gives true and the number 1 gives false.
            return element.getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    public static JsonObject getAsJsonObject(JsonObject object, String key) {
        JsonElement element = get(object, key);
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        return element.getAsJsonObject();
    }

    public static String getAsString(JsonObject object, String key) {
        JsonElement element = get(object, key);
        if (element == null) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            // Primitives give their text, so the number 5 yields "5"; objects and arrays yield
            // their JSON text.
            return element.getAsString();
        }
        return element.toString();
    }

    private static JsonElement get(JsonObject object, String key) {
        if (object == null || key == null || !object.has(key)) {
            return null;
        }
        JsonElement element = object.get(key);
        // A key that is present but holds JSON null is reported as absent.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element;
    }
}
