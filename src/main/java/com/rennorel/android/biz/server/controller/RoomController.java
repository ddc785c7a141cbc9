/*
 * Derives one room status from other singletons. The checks run in order: LOCKED while a battle
 * holds the room, else FULL when the player count reaches the limit, else NOT_IN_ROOM when no one
 * is seated, else CONNECTED. Because of this order, a full room during a battle reports LOCKED.
 */
package com.rennorel.android.biz.server.controller;

/**
 * 房间状态：1000 空 1001 有玩家 1004 已满 1005 已锁定
 */
public class RoomController {

    private static volatile RoomController mInstance;

    public static RoomController getInstance() {
        if (mInstance == null) {
            synchronized (RoomController.class) {
                if (mInstance == null) {
                    mInstance = new RoomController();
                }
            }
        }
        return mInstance;
    }

    public int getRoomStatus() {
        if (StatusController.getInstance().isRoomLocked()) {
            return StatusController.STATUS_ROOM_LOCKED;
        }
        if (StatusController.getInstance().isRoomFull()) {
            return StatusController.STATUS_ROOM_FULL;
        }
        if (isRoomEmpty()) {
            return StatusController.STATUS_NOT_IN_ROOM;
        }
        return StatusController.STATUS_CONNECTED;
    }

    public boolean isRoomEmpty() {
        return PlayerController.getInstance().getPlayerCount() == 0;
    }
}
