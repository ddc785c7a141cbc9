/*
 * Keeps experiment settings, keyed by experiment name, in memory and mirrors them to a JSON file
 * named after the Robust identifier inside an external files directory. cacheRobustData wipes
 * memory and that directory, keeps only the object-valued top-level entries of a response, then
 * writes them back out. getRobustData reads memory first and falls back to the file. getOnceData
 * memoizes each name's answer, misses included, until clearData nulls both maps. All of this state
 * lives on a lazily created singleton.
 */
package com.rennorel.android.robust.cache;

import android.text.TextUtils;

import com.rennorel.android.core.FileManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.robust.Robust;
import com.rennorel.android.robust.constans.RobustConstants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RobustCacheManager {

    private static final String TAG = RobustCacheManager.class.getSimpleName();

    /**
     * Volatile together with the second null check inside the lock stops two threads from each
     * creating an instance, and lets readers see it fully built.
     */
    private static volatile RobustCacheManager mInstance;
    /**
     * Holds the last parsed response. It is null after clearData until cacheRobustData runs again.
     */
    private HashMap<String, JsonObject> robustDatas;
    /**
     * Memo for getOnceData. A key mapped to null records a name that was looked up and not found.
     */
    private Map<String, JsonObject> mCachedOnceDatas;

    public static RobustCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (RobustCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new RobustCacheManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * The fields always start out null here, so both maps begin empty.
     */
    public RobustCacheManager() {
        if (robustDatas == null) {
            robustDatas = new HashMap<>();
        }

        if (mCachedOnceDatas == null) {
            mCachedOnceDatas = new HashMap<>();
        }
    }

    public void clearData() {
        clearDefault();
        clearLocal();
    }

    /**
     * The maps are set to null, not just emptied, so later callers must recreate them.
     * cacheRobustData and getOnceData both do so.
     */
    private void clearDefault() {
        if (robustDatas != null) {
            robustDatas.clear();
            robustDatas = null;
        }

        if (mCachedOnceDatas != null) {
            mCachedOnceDatas.clear();
            mCachedOnceDatas = null;
        }
    }

    private void clearLocal() {
        // Deletes the whole data directory, so files for every identifier go, not only the current
        // one.
        File file = new File(getRobustDataPath());
        FileManager.deleteDir(file);
    }

    /**
     * 接口数据解析并缓存
     *
     * @param jo jo
     */
    public void cacheRobustData(JsonElement jo) {

        if (robustDatas == null) {
            robustDatas = new HashMap<>();
        } else {
            robustDatas.clear();
        }

        /**
         * 保存缓存
         * 同时清理本地不需要的数据
         */
        clearLocal();
        // Memory and disk are already cleared at this point. If the element is not a JSON object,
        // Gson throws here and both stay empty.
        JsonObject root = jo.getAsJsonObject();
        robustDatas.putAll(parseRobustData(root));
        // Example: a root of {"a":{"v":1},"b":2} leaves only "a", which is written as
        // {"a":{"v":1}}. Memoized getOnceData answers are not reset here.
        cacheLocal(robustDatas);
    }

    /**
     * @param robustData 缓存本地数据
     */
    private void cacheLocal(HashMap<String, JsonObject> robustData) {
        // An empty map or a missing identifier writes nothing, leaving the directory deleted above
        // gone.
        if (robustData == null || robustData.isEmpty()) {
            return;
        }

        String id = Robust.getInstance().getIdentifier();
        if (TextUtils.isEmpty(id)) {
            return;
        }

        File dir = new File(getRobustDataPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // getRobustDataPath ends with a separator, so appending the id names a file inside that
        // directory.
        File file = new File(getRobustDataPath() + id);
        if (!file.exists()) {
            try {
                // A failed create is only printed, and the write below is still attempted.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileManager.writeSDFile(file, new Gson().toJson(robustData));
    }

    /**
     * @return 读取内存缓存数据
     */
    private HashMap<String, JsonObject> getDefaultData() {
        return robustDatas;
    }

    /**
     * @return 读取本地缓存数据
     */
    private HashMap<String, JsonObject> getLocalData() {
        // Returns null when there is no identifier or file, when the text does not parse, or when
        // the root is not an object.
        String id = Robust.getInstance().getIdentifier();
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        File file = new File(getRobustDataPath() + id);
        if (file.exists()) {
            String json = FileManager.readSDFile(file);
            JsonParser parser = new JsonParser();
            JsonElement jo;
            try {
                jo = parser.parse(json);
            } catch (JsonParseException e) {
                LogHelper.i(TAG, "local robust cache unreadable: " + e.getMessage());
                return null;
            }
            if (jo == null || jo.isJsonNull() || !jo.isJsonObject()) {
                return null;
            }

            JsonObject rootJsonObject = jo.getAsJsonObject();
            if (rootJsonObject == null) {
                return null;
            }

            HashMap<String, JsonObject> ret = new HashMap<>();
            // Uses the same filter as parseRobustData, so a file written by cacheLocal reads back
            // to an equal map.
            for (String expName : rootJsonObject.keySet()) {
                JsonElement temp = rootJsonObject.get(expName);
                if (temp == null || temp.isJsonNull() || !temp.isJsonObject()) {
                    continue;
                }

                ret.put(expName, temp.getAsJsonObject());
            }

            return ret;
        }

        return null;
    }

    /**
     * 索引所有公有数据
     *
     * @param root jo
     */
    private HashMap<String, JsonObject> parseRobustData(JsonObject root) {
        // A null root yields an empty map, never null.
        HashMap<String, JsonObject> ret = new HashMap<>();

        if (root != null) {
            for (String expName : root.keySet()) {
                LogHelper.i(TAG, "cacheRobustData experiment name: " + expName);

                JsonElement temp = root.get(expName);
                if (temp != null && !temp.isJsonNull() && temp.isJsonObject()) {
                    ret.put(expName, temp.getAsJsonObject());
                }
            }
        }

        return ret;
    }

    /**
     * @return 获得缓存对象，内存中没有时读取本地缓存
     */
    public HashMap<String, JsonObject> getRobustData() {
        // Reads through the singleton, so it returns singleton state whichever instance it is
        // called on. The file fallback is not stored in memory, so each fallback reads the file
        // again.
        HashMap<String, JsonObject> defaultData = RobustCacheManager.getInstance().getDefaultData();
        if (Robust.isIllegal(defaultData)) {
            return RobustCacheManager.getInstance().getLocalData();
        }

        return defaultData;
    }

    /**
     * expName must not be null. Example: with memory {a:{...}}, "a" is stored and returned, while
     * "z" stores z→null. Later calls for "z" return null from the memo even after new data is
     * cached, until clearData runs.
     */
    public JsonObject getOnceData(String expName) {
        if (checkIfOnceDataCached(expName)) {
            return getOnceDataCached(expName);
        }

        HashMap<String, JsonObject> datas = getRobustData();
        if (datas != null && !datas.isEmpty()) {
            for (String key : datas.keySet()) {
                JsonObject object = datas.get(key);
                if (expName.equals(key)) {
                    if (mCachedOnceDatas == null) {
                        mCachedOnceDatas = new HashMap<>();
                    }
                    mCachedOnceDatas.put(expName, object);
                    return datas.get(key);
                }
            }

            // a miss is remembered as null as well
            if (mCachedOnceDatas == null) {
                mCachedOnceDatas = new HashMap<>();
            }
            mCachedOnceDatas.put(expName, null);
            return null;
        }

        if (mCachedOnceDatas == null) {
            mCachedOnceDatas = new HashMap<>();
        }
        mCachedOnceDatas.put(expName, null);
        return null;
    }

    /**
     * Compares keys with equals, as containsKey would, and also returns true for remembered
     * misses.
     */
    private boolean checkIfOnceDataCached(String expName) {
        if (mCachedOnceDatas == null || mCachedOnceDatas.isEmpty()) {
            return false;
        }

        for (String key : mCachedOnceDatas.keySet()) {
            if (expName.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null both for a remembered miss and for an absent key, so callers check presence
     * first.
     */
    private JsonObject getOnceDataCached(String expName) {
        if (mCachedOnceDatas == null || mCachedOnceDatas.isEmpty()) {
            return null;
        }

        for (String key : mCachedOnceDatas.keySet()) {
            JsonObject value = mCachedOnceDatas.get(key);
            if (expName.equals(key)) {
                return value;
            }
        }

        return null;
    }

    private String getRobustDataPath() {
        // Without a context the path is empty, so file names reduce to the bare identifier, a
        // relative path.
        if (Robust.getInstance().getApplicationContext() == null) {
            return "";
        }

        final String sharedPath = FileManager.getExternalFilesDir(Robust.getInstance().getApplicationContext(), RobustConstants.ROBUST) + File.separator;
        return sharedPath;
    }
}
