package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 踢出房间 (messageType 7)
 */
public class WSKickOutModel implements Serializable {
    // 1004:房间已满 1005:房间已锁定 1006:模式不匹配
    public int reason;
}
