/*
 * Parsed experiment config grouping the fast-start card and the novice card settings.
 */
package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * robust实验 android_tv_xj_config.config 的内容
 */
public class WSRobustConfigModel implements Serializable {
    public WSRobustFastStartModel fastStart;
    public WSRobustNoviceModel novice;
}
