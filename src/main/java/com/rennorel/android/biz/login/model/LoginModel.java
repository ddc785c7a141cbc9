package com.rennorel.android.biz.login.model;

import java.io.Serializable;

/**
 * 登录 / 用户信息（user/login、user/getInfo、user/modifyInfo 返回，手机端 postUserInfo 上传）
 */
public class LoginModel implements Serializable {
    public String token;
    public int userId;
    public String uuid;
    // 昵称（user/getInfo 返回 base64）
    public String userName;
    public String avatarUrl;
    public String mobile;
    // 性别 1 男 2 女
    public int gender;
    public int age;
    // cm
    public float height;
    // kg
    public float weight;
    // 新用户
    public boolean novice;
    // 新手课程已完成
    public boolean noviceCourseComplete;
    // 专属教练
    public VipCoach vipCoach;
    // 最近的订单
    public long latestOrderId;
    // 排课中
    public boolean scheduling;
    // 用户状态，1 已绑定教练
    public int userState;

    public static class VipCoach implements Serializable {
        public String coachName;
        public PortraitImage portraitImage;
    }

    public static class PortraitImage implements Serializable {
        public String url;
    }
}
