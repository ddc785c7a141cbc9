/*
 * Prefixes each error line with the current user id, as "[id] msg", and passes it to LogHelper.e.
 * updateUserNick sets the id, storing null as empty.
 */
package com.rennorel.android.thirdparty.log;

import com.rennorel.android.core.LogHelper;

/**
 * 线上日志（阿里云日志服务）：日志带上当前用户标识，方便按用户查询
 */
public class AliLogManager {

    private static volatile String sUserNick = "";

    public static void loge(String tag, String msg) {
        LogHelper.e(tag, "[" + sUserNick + "] " + msg);
    }

    /**
     * 更新日志中的用户标识（uuid）
     */
    public static void updateUserNick(String uuid) {
        sUserNick = uuid == null ? "" : uuid;
    }
}
