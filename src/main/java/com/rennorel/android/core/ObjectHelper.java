/*
 * Null-tolerant helpers for emptiness tests, lenient integer parsing and deep copying through Java
 * serialization.
 */
package com.rennorel.android.core;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Map;

/**
 * 对象判空等工具
 */
public class ObjectHelper {

    /**
     * 是否为空（null、空字符串、空集合、空 Map、空 Json）
     */
    public static boolean isIllegal(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return TextUtils.isEmpty((CharSequence) object);
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Only object arrays are checked; a primitive array such as int[0] is not Object[] and
        // falls through to false.
        if (object instanceof Object[]) {
            return ((Object[]) object).length == 0;
        }
        if (object instanceof JsonElement) {
            JsonElement element = (JsonElement) object;
            // JSON null counts as empty; JSON primitives, even an empty string primitive, fall
            // through to false.
            if (element.isJsonNull()) {
                return true;
            }
            if (element instanceof JsonObject) {
                return ((JsonObject) element).size() == 0;
            }
            if (element instanceof JsonArray) {
                return ((JsonArray) element).size() == 0;
            }
        }
        return false;
    }

    /**
     * 安全转 int，失败返回 0
     */
    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Trimmed first so " 42 " parses as 42.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal text falls back to double and truncates toward zero: "12.7" gives 12,
                // "-3.9" gives -3; a value past the int range such as "3000000000" clamps to
                // Integer.MAX_VALUE.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException ignored) {
                // Text that is not a number at all yields 0, the same as empty input.
                return 0;
            }
        }
    }

    /**
     * 深拷贝（对象需实现 Serializable），失败返回 null
     */
    public static Object deepCopy(Object src) {
        if (src == null) {
            return null;
        }
        try {
            // Writes the whole object graph to an in-memory byte array and reads it back, so every
            // reachable object must be Serializable; a non-serializable member throws and the
            // method returns null.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(src);
            oos.flush();
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            Object copy = ois.readObject();
            ois.close();
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
