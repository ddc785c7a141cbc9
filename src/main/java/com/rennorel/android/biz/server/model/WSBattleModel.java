package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 对战状态 (messageType 6, /dance/getBattleStatus)
 */
public class WSBattleModel implements Serializable {
    public long battleId;
    // 2000:已锁定 3000:进行中 4000:已结束
    public int battleStatus;
    public long ts;
}
