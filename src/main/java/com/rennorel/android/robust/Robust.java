/*
 * Keeps one shared client that, once init is called, fetches remote experiment data right away and
 * then every ten minutes on a Timer thread, and stores each good response in RobustCacheManager.
 * The typed getters read one variable of a named experiment from that cache and fall back to the
 * caller's default when the value is missing. A failed fetch is retried right away, up to three
 * times per scheduled run. release stops the timer, cancels calls, clears the cache and resets the
 * fields, so a later init starts a fresh schedule.
 */
package com.rennorel.android.robust;

import android.content.Context;
import android.text.TextUtils;

import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.robust.cache.RobustCacheManager;
import com.rennorel.android.robust.constans.RobustCommonFieldMap;
import com.rennorel.android.robust.http.CallManager;
import com.rennorel.android.robust.http.RobustRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Robust {
    public static final String TAG = Robust.class.getSimpleName();

    private String identifier;
    private String token;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts retries after failures in the current scheduled run, and is reset on each run.
     * Example: the run's request and three retries all fail, so four requests are made and the
     * fourth failure stops at the check against 3.
     */
    private int retryCount = 0;

    private static volatile Robust instance;

    private Context mAppContext;

    /**
     * Double-checked locking on the volatile field, so that threads racing on first use share one
     * instance.
     */
    public static Robust getInstance() {
        if (instance == null) {
            synchronized (Robust.class) {
                if (instance == null) {
                    instance = new Robust();
                }
            }
        }

        return instance;
    }

    public void init(Context context, String identifier, String token) {
        // Only the first init stores a context, and it stores the application context so no
        // Activity is held; later calls replace only identifier and token.
        if (this.mAppContext == null) {
            this.mAppContext = context.getApplicationContext();
        }
        this.identifier = identifier;
        this.token = token;

        // Has no effect while a timer is already running; a new token still reaches the server on
        // the next run, because the request fields are rebuilt for every request.
        startTimer();
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getToken() {
        // Turns both null and empty into "", so the token field is never null.
        return TextUtils.isEmpty(token) ? "" : token;
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    startRequestRobustData(false);
                }
            };
            // Delay 0 runs the first fetch at once; the period 10 * 60 * 1000 ms is 600000 ms, or
            // ten minutes.
            timer.schedule(timerTask, 0, 10 * 60 * 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Setting these to null lets a later startTimer build a new Timer, since a cancelled
            // Timer cannot take new tasks.
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Sends one fetch with the common fields; fromRetry tells a failure retry apart from a
     * scheduled run.
     */
    private void startRequestRobustData(boolean fromRetry) {
        if (fromRetry) {
            if (retryCount >= 3) {
                return;
            }

            retryCount++;
        } else {
            retryCount = 0;

            // A scheduled run starts a clean cycle: the retry budget is reset and calls already
            // tracked by CallManager are cancelled first.
            CallManager.getInstance().cancelAll();
        }

        Map<String, String> params = RobustCommonFieldMap.buildCommonFieldMap();
        RobustRequest.getInstance().fetchRobustData(params, new RequestListener<BaseModel<JsonElement>>() {
            @Override
            public void onResponse(BaseModel<JsonElement> response) {
                // A null, illegal or JSON-null response is dropped without a retry, and the
                // earlier cache stays in place; only onFailure leads to a retry.
                if (ObjectHelper.isIllegal(response) || response.isIllegal() || ObjectHelper.isIllegal(response.data) || response.data.isJsonNull()) {
                    return;
                }

                RobustCacheManager
                        .getInstance()
                        .cacheRobustData(response.data);
            }

            @Override
            public void onFailure(Throwable t) {
                LogHelper.i(TAG, "fetchRobustData onFailure " + t.toString());
                // The retry is sent right away with no delay.
                startRequestRobustData(true);
            }
        });
    }

    public HashMap<String, JsonObject> getRobustData() {
        return RobustCacheManager
                .getInstance()
                .getRobustData();
    }

    public JsonObject getRobustDataWithExperimentName(String expName) {
        return RobustCacheManager
                .getInstance()
                .getOnceData(expName);
    }

    /**
     * The default applies only when the experiment or the variable is missing or JSON null; a
     * value that is present goes through Gson's conversion, which can throw if it does not fit the
     * type.
     */
    public boolean getBooleanRobustData(String expName, String varName, boolean defaultValue) {
        JsonElement ret = parseOnceRobustData(expName, varName);
        return ret == null ? defaultValue : ret.getAsBoolean();
    }

    public int getIntRobustData(String expName, String varName, int defaultValue) {
        JsonElement ret = parseOnceRobustData(expName, varName);
        return ret == null ? defaultValue : ret.getAsInt();
    }

    public String getStringRobustData(String expName, String varName, String defaultValue) {
        JsonElement ret = parseOnceRobustData(expName, varName);
        return ret == null ? defaultValue : ret.getAsString();
    }

    public float getFloatRobustData(String expName, String varName, float defaultValue) {
        JsonElement ret = parseOnceRobustData(expName, varName);
        return ret == null ? defaultValue : ret.getAsFloat();
    }

    private JsonElement parseOnceRobustData(String expName, String varName) {
        JsonObject concreteData = Robust.getInstance().getRobustDataWithExperimentName(expName);
        if (ObjectHelper.isIllegal(concreteData)) {
            return null;
        }

        LogHelper.i("WRTAG", "parseOnceRobustData : " + concreteData.toString());
        JsonElement ret = concreteData.get(varName);
        // An explicit JSON null counts the same as a missing key.
        return ret == null || ret.isJsonNull() ? null : ret;
    }

    public void release() {
        stopTimer();

        CallManager.getInstance().cancelAll();
        RobustCacheManager.getInstance().clearData();

        identifier = null;
        token = null;

        retryCount = 0;
    }

    /**
     * True only for null or an empty Map; any other object, including an empty string, counts as
     * legal.
     */
    public static boolean isIllegal(Object object) {
        if (object == null) {
            return true;
        }

        if (object instanceof Map) {
            return (((Map) object).size() == 0);
        }

        return false;
    }
}
