package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 玩家信息 (/dance/getPlayerInfo)
 */
public class WSPlayerModel implements Serializable {
    // 玩家颜色 例如 f63269
    public String playerColor;
}
