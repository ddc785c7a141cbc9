package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 本地WebSocket消息体 TV <-> 手机
 * messageType:
 * 1:groove 2:skeleton 3:userInfo 4:timeline 6:battleStatus 7:kickOut
 */
public class WSMessageModel<T> implements Serializable {
    public int messageType;
    public T data;
}
