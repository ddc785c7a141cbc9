/*
 * Room status response holding a single status code.
 */
package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 房间状态 (/dance/getRoomStatus)
 */
public class WSRoomModel implements Serializable {
    public int roomStatus;
}
