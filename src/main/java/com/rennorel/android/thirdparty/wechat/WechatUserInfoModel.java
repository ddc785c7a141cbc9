/*
 * Serializable data holder with public fields for a WeChat user: ids, nickname, sex code,
 * location, avatar URL and privilege list.
 */
package com.rennorel.android.thirdparty.wechat;

import java.io.Serializable;
import java.util.List;

/**
 * 微信用户信息（微信 sns/userinfo 接口返回）
 */
public class WechatUserInfoModel implements Serializable {
    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public List<String> privilege;
    public String unionid;
}
