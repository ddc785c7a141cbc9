/*
 * Keeps the logged-in user's token and profile in a private SharedPreferences file and answers
 * login questions from it. save writes a whole LoginModel at once, while each setter updates one
 * key; every write uses apply. isLogin depends only on a non-empty token. isNeedUserInfoSetting
 * treats gender, age, height or weight at or below zero as missing, and zero is also what each of
 * them reads as after clear. processVerify combines the two to send a logged-in user either to the
 * profile editor or back to the main page.
 */
package com.rennorel.android.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rennorel.android.BizApplication;
import com.rennorel.android.biz.login.model.LoginModel;

import java.io.File;

/**
 * 登录信息，保存在 SharedPreferences
 */
public class LoginController {

    private static final String SP_NAME = "login_info";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_PHONE_NUM = "phone_num";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_AGE = "age";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_NOVICE = "novice";
    private static final String KEY_NOVICE_COURSE_COMPLETE = "novice_course_complete";
    private static final String KEY_VIP_COACH_NAME = "vip_coach_name";
    private static final String KEY_COACH_IMAGE_URL = "coach_image_url";

    // 登录后的页面和资料设置页（按类名启动）
    private static final String MAIN_ACTIVITY = "com.rennorel.android.biz.main.MainActivity";
    private static final String USER_INFO_EDIT_ACTIVITY = "com.rennorel.android.biz.me.UserInfoEditActivity";

    private static SharedPreferences sp() {
        // Fetched on every call rather than held in a field, so each getter reads the current
        // contents of the file.
        return BizApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存登录信息
     */
    public static void save(LoginModel model) {
        if (model == null) {
            return;
        }
        // userId is stored as text, so a model with id 0 makes getUserId return "0" rather than
        // ""; numbers and booleans are written even when they are zero or false.
        SharedPreferences.Editor editor = sp().edit()
                .putString(KEY_TOKEN, model.token)
                .putString(KEY_USER_ID, String.valueOf(model.userId))
                .putString(KEY_UUID, model.uuid)
                .putString(KEY_USER_NAME, model.userName)
                .putString(KEY_AVATAR, model.avatarUrl)
                .putString(KEY_PHONE_NUM, model.mobile)
                .putInt(KEY_GENDER, model.gender)
                .putInt(KEY_AGE, model.age)
                .putFloat(KEY_HEIGHT, model.height)
                .putFloat(KEY_WEIGHT, model.weight)
                .putBoolean(KEY_NOVICE, model.novice)
                .putBoolean(KEY_NOVICE_COURSE_COMPLETE, model.noviceCourseComplete);
        // The coach keys are written only when a coach is present; a model without one leaves any
        // coach name and image URL from an earlier save in place.
        if (model.vipCoach != null) {
            editor.putString(KEY_VIP_COACH_NAME, model.vipCoach.coachName);
            if (model.vipCoach.portraitImage != null) {
                editor.putString(KEY_COACH_IMAGE_URL, model.vipCoach.portraitImage.url);
            }
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new values.
        editor.apply();
    }

    /**
     * 清空登录信息
     */
    public static void clear() {
        sp().edit().clear().apply();
    }

    /**
     * 退出登录：清空登录信息和本地头像
     */
    public static void logout(Context context) {
        // The path is built from the current user id, so it has to be computed before clear; after
        // clear the id is empty and the name would become avatar_.jpg.
        File avatar = new File(getAvatarLocalPath());
        if (avatar.exists()) {
            avatar.delete();
        }
        clear();
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 新用户还没有填写性别、年龄、身高、体重
     */
    public static boolean isNeedUserInfoSetting() {
        // Example: gender 1, age 30, height 170 and weight 0 still returns true, because a single
        // missing value is enough.
        return getGender() <= 0 || getAge() <= 0 || getHeight() <= 0 || getWeight() <= 0;
    }

    /**
     * 已登录且资料完整
     */
    public static boolean verify() {
        return isLogin() && !isNeedUserInfoSetting();
    }

    /**
     * 登录或资料保存之后：资料不完整时去填写资料，完整时回到首页并关闭当前页
     */
    public static void processVerify(Activity activity) {
        if (activity == null || !isLogin()) {
            return;
        }
        Intent intent = new Intent();
        // An incomplete profile opens the editor without finishing the current page, so pressing
        // back returns to it.
        if (isNeedUserInfoSetting()) {
            intent.setClassName(activity, USER_INFO_EDIT_ACTIVITY);
            activity.startActivity(intent);
            return;
        }
        intent.setClassName(activity, MAIN_ACTIVITY);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
        // pages above it, instead of stacking a second main page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean hasMobile() {
        return !TextUtils.isEmpty(getPhoneNum());
    }

    public static String getToken() {
        return sp().getString(KEY_TOKEN, "");
    }

    public static String getUserId() {
        return sp().getString(KEY_USER_ID, "");
    }

    public static String getUserName() {
        return sp().getString(KEY_USER_NAME, "");
    }

    public static String getPhoneNum() {
        return sp().getString(KEY_PHONE_NUM, "");
    }

    public static String getAvatar() {
        return sp().getString(KEY_AVATAR, "");
    }

    public static void setAvatar(String avatar) {
        sp().edit().putString(KEY_AVATAR, avatar).apply();
    }

    /**
     * 本地头像文件（裁剪后保存的位置），每个用户一个
     */
    public static String getAvatarLocalPath() {
        File dir = new File(BizApplication.getInstance().getFilesDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // One file per user id, so user 42 gets avatar_42.jpg; the avatar directory is created on
        // first use.
        return new File(dir, "avatar_" + getUserId() + ".jpg").getAbsolutePath();
    }

    public static int getGender() {
        return sp().getInt(KEY_GENDER, 0);
    }

    public static void setGender(int gender) {
        sp().edit().putInt(KEY_GENDER, gender).apply();
    }

    public static int getAge() {
        return sp().getInt(KEY_AGE, 0);
    }

    public static void setAge(int age) {
        sp().edit().putInt(KEY_AGE, age).apply();
    }

    public static float getHeight() {
        return sp().getFloat(KEY_HEIGHT, 0f);
    }

    public static void setHeight(float height) {
        sp().edit().putFloat(KEY_HEIGHT, height).apply();
    }

    public static float getWeight() {
        return sp().getFloat(KEY_WEIGHT, 0f);
    }

    public static void setWeight(float weight) {
        sp().edit().putFloat(KEY_WEIGHT, weight).apply();
    }

    public static boolean isNovice() {
        return sp().getBoolean(KEY_NOVICE, false);
    }

    public static void setNovice(boolean novice) {
        sp().edit().putBoolean(KEY_NOVICE, novice).apply();
    }

    public static void setNoviceCourseComplete(boolean complete) {
        sp().edit().putBoolean(KEY_NOVICE_COURSE_COMPLETE, complete).apply();
    }

    public static String getVipCoachName() {
        return sp().getString(KEY_VIP_COACH_NAME, "");
    }

    public static void setVipCoachName(String name) {
        sp().edit().putString(KEY_VIP_COACH_NAME, name).apply();
    }

    public static void setCoachImageUrl(String url) {
        sp().edit().putString(KEY_COACH_IMAGE_URL, url).apply();
    }
}
