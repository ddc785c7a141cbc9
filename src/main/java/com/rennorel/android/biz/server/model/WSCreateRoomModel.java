/*
 * Room-creation response carrying the battle id used for the new match.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 创建房间 (room/create)
 */
public class WSCreateRoomModel extends BaseModel {
    public long battleId;
}
