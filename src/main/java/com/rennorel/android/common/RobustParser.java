/*
 * Reads remote experiment settings from the Robust singleton and turns them into typed values with
 * fixed fallbacks. Most getters make one lookup by experiment name and key, with a default. The
 * phone-angle getter scans every key of its experiment for entries prefixed with this device's
 * model. The config getters parse one JSON string into WSRobustConfigModel on every call. Nothing
 * is cached here, so each call reflects what Robust holds at that moment.
 */
package com.rennorel.android.common;

import androidx.annotation.NonNull;

import com.rennorel.android.biz.server.model.WSRobustConfigModel;
import com.rennorel.android.biz.server.model.WSRobustFastStartModel;
import com.rennorel.android.biz.server.model.WSRobustNoviceModel;
import com.rennorel.android.core.DeviceManager;
import com.rennorel.android.core.GsonManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.robust.Robust;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * robust实验标签相关工具类
 */
public class RobustParser {

    private static final String TAG = RobustParser.class.getSimpleName();

    //运动放置手机角度实验
    private static final String EXPERIMENT_PHONE_DEGREE = "union_putting_phone_degree";
    private static final String PHONE_DEGREE_MAX_P = "_max_p";
    private static final String PHONE_DEGREE_MIN_P = "_min_p";
    private static final String PHONE_DEGREE_MAX_L = "_max_l";
    private static final String PHONE_DEGREE_MIN_L = "_min_l";
    /**
     * Matches whole names ending in _m, two lowercase letters, an underscore, and p or l, such as
     * "X_max_p". It only screens keys; the exact comparisons in parsePuttingData decide which
     * field is set.
     */
    private static final String BASE_PATTERN_DEGREE = ".*_m[a-z]{2}_[pl]";

    //引入体测相关实验
    private static final String EXPERIMENT_PHYSICAL_TIP = "union_physical_tip";
    private static final String KEY_SHOW_PHYSICAL_TIP = "show_physical_tip";

    //舞动相关实验
    //判定间隔时间的实验
    private static final String EXPERIMENT_DANCE_JUDGE_GAP = "union_dance_judge_gap";
    private static final String KEY_START_GAP = "start_gap";
    private static final String KEY_END_GAP = "end_gap";

    //判定优秀或者完美分值的实验
    private static final String EXPERIMENT_DANCE_JUDGE_LEVEL_SCORE = "union_dance_level_score";
    private static final String KEY_MIN_GOOD = "min_good";
    private static final String KEY_MIN_PERFECT = "min_perfect";

    private static final String EXPERIMENT_DANCE_PUT_ANGLE = "union_dance_put_angle";
    private static final String KEY_DANCE_MIN_ANGLE = "min_angle";
    private static final String KEY_DANCE_MAX_ANGLE = "max_angle";

    //TV端的xj配置
    private static final String EXPERIMENT_ANDROID_TV_XJ_CONFIG = "android_tv_xj_config";
    private static final String KEY_CONFIG = "config";

    private static final String EXPERIMENT_ANDROID_TV_XJ_BUGLY = "android_tv_xj_bugly";
    private static final String KEY_IS_OPEN = "isOpen";

    private static final String EXPERIMENT_ANDROID_LOG_FILTER = "android_log_filter";
    private static final String KEY_TAGS = "tags";

    //卡片视频预览
    private static final String EXPERIMENT_ANDROID_TV_CARD_VIDEO_PREVIEW = "android_tv_card_video_preview";

    private static final String EXPERIMENT_DANCE_REPORT_TODAYDATA = "dance_report_todaydata";
    private static final String KEY_SHOW_TODAY_DATA = "show_todaydata";

    //实验标签助手，单例：懒汉式
    private static volatile RobustParser instance = null;

    public static RobustParser getInstance() {
        if (instance == null) {
            synchronized (Robust.class) {
                if (instance == null) {
                    instance = new RobustParser();
                }
            }
        }
        return instance;
    }

    public RobustPuttingDegree getPuttingPhoneDegree() {
        // Robust may hold no data for this experiment; ObjectHelper.isIllegal screens that case
        // before the JSON checks.
        JsonObject jsonObject = Robust.getInstance().getRobustDataWithExperimentName(EXPERIMENT_PHONE_DEGREE);
        // Missing, JSON-null or non-object data gives null. Otherwise a degree object is returned,
        // with 0 in every field whose key for this model is absent.
        if (ObjectHelper.isIllegal(jsonObject) || jsonObject.isJsonNull() || !jsonObject.isJsonObject())
            return null;

        String phoneModel = DeviceManager.getSystemModel();
        RobustPuttingDegree degree = new RobustPuttingDegree();
        Iterator<String> iterator = jsonObject.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            LogHelper.i(TAG, "getPuttingPhoneDegree name: " + name + " phoneModel : " + phoneModel);
            // Keys for other models fail the equality checks and are ignored: with model "A1",
            // only "A1_max_p" and its three sibling keys are read.
            parsePuttingData(degree, jsonObject, name, phoneModel);
        }

        return degree;
    }

    private void parsePuttingData(RobustPuttingDegree degree, JsonObject jsonObject, String name, String model) {
        // A passing regex alone sets nothing, since each branch compares against model plus
        // suffix. getAsInt throws for a non-numeric value and nothing here catches it. A JSON null
        // skips the branch and leaves the field at 0.
        if (Pattern.matches(BASE_PATTERN_DEGREE, name)) {
            JsonElement jsonElement;
            if (name.equals(model + PHONE_DEGREE_MAX_P)) {
                jsonElement = jsonObject.get(name);
                if (!jsonElement.isJsonNull()) {
                    degree.maxP = jsonElement.getAsInt();
                }
            } else if (name.equals(model + PHONE_DEGREE_MIN_P)) {
                jsonElement = jsonObject.get(name);
                if (!jsonElement.isJsonNull()) {
                    degree.minP = jsonElement.getAsInt();
                }
            } else if (name.equals(model + PHONE_DEGREE_MAX_L)) {
                jsonElement = jsonObject.get(name);
                if (!jsonElement.isJsonNull()) {
                    degree.maxL = jsonElement.getAsInt();
                }
            } else if (name.equals(model + PHONE_DEGREE_MIN_L)) {
                jsonElement = jsonObject.get(name);
                if (!jsonElement.isJsonNull()) {
                    degree.minL = jsonElement.getAsInt();
                }
            }
        }
    }

    /**
     * 是否显示体测提示
     *
     * @return
     */
    public boolean canShowPhysicalTip() {
        return Robust.getInstance().getBooleanRobustData(EXPERIMENT_PHYSICAL_TIP, KEY_SHOW_PHYSICAL_TIP, false);
    }

    /**
     * 获取判定的前延迟时间 ms
     *
     * @return
     */
    public float getJustDanceStartGap() {
        // The remote value is in seconds and is converted to ms: the 0.2 default gives 200, and a
        // configured 0.35 gives 350.
        return Robust.getInstance().getFloatRobustData(EXPERIMENT_DANCE_JUDGE_GAP, KEY_START_GAP, 0.2f) * 1000;
    }

    /**
     * 获取判定的后延迟时间 ms
     *
     * @return
     */
    public float getJustDanceEndGap() {
        // Uses the same seconds-to-ms conversion as the start gap.
        return Robust.getInstance().getFloatRobustData(EXPERIMENT_DANCE_JUDGE_GAP, KEY_END_GAP, 0.2f) * 1000;
    }

    /**
     * 判定优秀分值
     *
     * @return
     */
    public float getJustDanceMinGood() {
        // The defaults 9 and 64 apply when the experiment or the key is missing.
        return Robust.getInstance().getFloatRobustData(EXPERIMENT_DANCE_JUDGE_LEVEL_SCORE, KEY_MIN_GOOD, 9f);
    }

    /**
     * 判定完美分值
     *
     * @return
     */
    public float getJustDanceMinPerfect() {
        return Robust.getInstance().getFloatRobustData(EXPERIMENT_DANCE_JUDGE_LEVEL_SCORE, KEY_MIN_PERFECT, 64f);
    }

    /**
     * 获取最小放置角度
     *
     * @return
     */
    public float getJustDanceMinPutAngle() {
        // The defaults 73 and 75 bound the range when there is no experiment data.
        return Robust.getInstance().getFloatRobustData(EXPERIMENT_DANCE_PUT_ANGLE, KEY_DANCE_MIN_ANGLE, 73f);
    }

    /**
     * 获取最大放置角度
     *
     * @return
     */
    public float getJustDanceMaxPutAngle() {
        return Robust.getInstance().getFloatRobustData(EXPERIMENT_DANCE_PUT_ANGLE, KEY_DANCE_MAX_ANGLE, 75f);
    }

    /**
     * 获取xj配置
     */
    public WSRobustConfigModel getRobustConfig() {
        String value =
                Robust.getInstance().getStringRobustData(EXPERIMENT_ANDROID_TV_XJ_CONFIG, KEY_CONFIG, "");
        // The config is stored as a JSON string and parsed anew on each call, so every getter
        // below re-reads and re-parses it.
        return GsonManager.fromJson(value, WSRobustConfigModel.class);
    }

    /**
     * 获取新手的课程id
     */
    public int getRobustFastStartCourseId() {
        // Falls back to course 4057 only when the config or its fastStart section is missing. A
        // present section returns its courseId even when that is 0.
        RobustParser parser = RobustParser.getInstance();
        WSRobustConfigModel model = parser.getRobustConfig();
        if (model != null) {
            WSRobustFastStartModel fastStart = model.fastStart;
            if (fastStart != null) {
                return fastStart.courseId;
            }
        }

        return 4057;
    }

    /**
     * 获取快速开始界面的图片url
     *
     * @return
     */
    public String getRobustFastStartImageUrl() {
        String url =
                "https://cdn.example/tv/ysxj_quick_start.gif";
        RobustParser parser = RobustParser.getInstance();
        WSRobustConfigModel model = parser.getRobustConfig();
        // The built-in url is used only when the config or section is missing; a present section's
        // url is returned as it stands, even if null or empty. The two novice url getters follow
        // the same rule.
        if (model != null && model.fastStart != null) {
            return model.fastStart.imageUrl;
        }

        return url;
    }

    /**
     * 获取新手界面的视频url
     *
     * @return
     */
    public String getRobustNoviceVideoUrl() {
        String url =
                "https://cdn.example/tv/ysxj_novice.mp4";
        RobustParser parser = RobustParser.getInstance();
        WSRobustConfigModel model = parser.getRobustConfig();
        if (model != null && model.novice != null) {
            return model.novice.videoUrl;
        }

        return url;
    }

    /**
     * 获取新手界面的图片url
     *
     * @return
     */
    public String getRobustNoviceImageUrl() {
        String url =
                "https://cdn.example/tv/ysxj_novice.png";
        RobustParser parser = RobustParser.getInstance();
        WSRobustConfigModel model = parser.getRobustConfig();
        if (model != null && model.novice != null) {
            return model.novice.imageUrl;
        }

        return url;
    }

    /**
     * 获取新手提示次数
     *
     * @return
     */
    public int getRobustNoviceCount() {
        RobustParser parser = RobustParser.getInstance();
        WSRobustConfigModel model = parser.getRobustConfig();
        if (model != null) {
            WSRobustNoviceModel novice = model.novice;
            if (novice != null) {
                // The default of 3 applies only when there is no config or no novice section.
                return novice.noticeCount;
            }
        }

        return 3;
    }

    /**
     * 是否开启bugly
     *
     * @return
     */
    public boolean isBuglyOpen() {
        // Only an int of exactly 1 turns these flags on; 0, 2 or a missing key all read as off.
        return Robust.getInstance().getIntRobustData(EXPERIMENT_ANDROID_TV_XJ_BUGLY, KEY_IS_OPEN, 0) == 1;
    }

    public boolean isCardVideoPreview() {
        return Robust.getInstance().getIntRobustData(EXPERIMENT_ANDROID_TV_CARD_VIDEO_PREVIEW,
                KEY_IS_OPEN, 0) == 1;
    }

    public boolean getDanceReportTodayDataIsOpen(){
        return Robust.getInstance().getIntRobustData(EXPERIMENT_DANCE_REPORT_TODAYDATA,KEY_SHOW_TODAY_DATA,0) == 1;
    }


    /**
     * 获取robust过滤debug的日志tags
     *
     * @return
     */
    public String getLogFilter() {
        // Returned unsplit, as one string; it is empty when the experiment has no tags.
        String tags = Robust.getInstance().getStringRobustData(EXPERIMENT_ANDROID_LOG_FILTER, KEY_TAGS, "");
        return tags;
    }

    /**
     * Plain holder for the four limits filled by getPuttingPhoneDegree. Each field starts at 0 and
     * keeps it when no matching key exists.
     */
    public static class RobustPuttingDegree {
        public int maxP;
        public int minP;
        public int maxL;
        public int minL;

        @Override
        public
        @NonNull
        String toString() {
            return "maxP = " + maxP + " minP = " + minP + " maxL = " + maxL + " minL = " + minL;
        }
    }
}
