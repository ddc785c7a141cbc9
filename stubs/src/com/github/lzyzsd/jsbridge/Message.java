// Stand-in for JsBridge 1.0.4 (com.github.lzyzsd:jsbridge, JitPack only, not served here): one bridge message and its
// JSON form {callbackId, responseId, responseData, data, handlerName}.
package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts bridge messages to and from JSON; keys that are absent or JSON null read back as null.
 */
class Message {
    String callbackId;
    String responseId;
    String responseData;
    String data;
    String handlerName;

    String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("callbackId", callbackId);
            object.putOpt("responseId", responseId);
            object.putOpt("responseData", responseData);
            object.putOpt("data", data);
            object.putOpt("handlerName", handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    static List<Message> toArrayList(String json) {
        List<Message> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Message m = new Message();
                m.callbackId = string(object, "callbackId");
                m.responseId = string(object, "responseId");
                m.responseData = string(object, "responseData");
                m.data = string(object, "data");
                m.handlerName = string(object, "handlerName");
                list.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static String string(JSONObject object, String key) {
        if (!object.has(key) || object.isNull(key)) {
            return null;
        }
        Object value = object.opt(key);
        return value == null ? null : value.toString();
    }
}
