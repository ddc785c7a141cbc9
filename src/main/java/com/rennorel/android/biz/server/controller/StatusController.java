/*
 * Stores each player's status by token and combines it with PlayerController and BattleController
 * to answer room questions. A token counts as in the room only while PlayerController holds its
 * model; otherwise its stored status is ignored. The battle methods forward to BattleController,
 * and battleLocked also clears scores. back2Room unlocks the room, sends ready players back to
 * STATUS_USER_INFO and drops entries for players who left.
 */
package com.rennorel.android.biz.server.controller;

import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 玩家与房间的状态机
 * 玩家：1000 不在房间 1001 已连接 1002 已上传用户信息/取消准备 1003 已准备
 * 房间：1004 已满 1005 已锁定
 */
public class StatusController {

    public static final int STATUS_NOT_IN_ROOM = 1000;
    public static final int STATUS_CONNECTED = 1001;
    public static final int STATUS_USER_INFO = 1002;
    public static final int STATUS_READY = 1003;
    public static final int STATUS_ROOM_FULL = 1004;
    public static final int STATUS_ROOM_LOCKED = 1005;

    private static volatile StatusController mInstance;

    // key:token value:status
    private final Map<String, Integer> playerStatusMap = new ConcurrentHashMap<>();

    public static StatusController getInstance() {
        if (mInstance == null) {
            synchronized (StatusController.class) {
                if (mInstance == null) {
                    mInstance = new StatusController();
                }
            }
        }
        return mInstance;
    }

    public void setPlayerStatus(String token, int status) {
        if (token == null) {
            return;
        }
        playerStatusMap.put(token, status);
    }

    public int getPlayerStatus(String token) {
        // Seating is checked first, so a leftover entry for a player who left reads as
        // NOT_IN_ROOM.
        if (!isPlayerInRoom(token)) {
            return STATUS_NOT_IN_ROOM;
        }
        Integer status = playerStatusMap.get(token);
        // A seated player with no stored status defaults to CONNECTED.
        return status == null ? STATUS_CONNECTED : status;
    }

    public boolean isPlayerInRoom(String token) {
        return token != null && PlayerController.getInstance().getPlayerModel(token) != null;
    }

    /**
     * 房间里的玩家是否都已准备
     */
    public boolean isAllPlayerReady() {
        Map<String, PlayerController.PlayerModel> playerModelMap = PlayerController.getInstance().getPlayerModelMap();
        // An empty room returns false, so "all ready" needs at least one seated player.
        if (playerModelMap.isEmpty()) {
            return false;
        }
        // Iterates the live player map; any seated player whose status is not READY, including one
        // with no stored status, makes the result false.
        for (String token : playerModelMap.keySet()) {
            if (getPlayerStatus(token) != STATUS_READY) {
                return false;
            }
        }
        return true;
    }

    public int getMaxPlayerCount() {
        // Single-player mode limits the room to one seat; otherwise all four seats count.
        return YSBSCourseService.getInstance().isSinglePlayerMode() ? 1 : PlayerController.MAX_PLAYER_COUNT;
    }

    public boolean isRoomFull() {
        return PlayerController.getInstance().getPlayerCount() >= getMaxPlayerCount();
    }

    public boolean isRoomLocked() {
        return BattleController.getInstance().isBattleLocked();
    }

    public void battleLocked() {
        BattleController.getInstance().battleLocked();
        // Scores are cleared at the moment the room locks, so the new round starts from zero.
        PlayerController.getInstance().resetPlayerScore();
    }

    public void battlePlaying() {
        BattleController.getInstance().battlePlaying();
    }

    public void battleFinished() {
        BattleController.getInstance().battleFinished();
    }

    /**
     * 回到房间：解锁，已准备的玩家需要重新准备
     */
    public void back2Room() {
        BattleController.getInstance().reset();
        // Values are changed in place through the concurrent map's entry view, with no copy of the
        // map.
        for (Map.Entry<String, Integer> entry : playerStatusMap.entrySet()) {
            // The Integer value is unboxed for the comparison with the int constant, so values are
            // compared by number.
            if (entry.getValue() == STATUS_READY) {
                entry.setValue(STATUS_USER_INFO);
            }
        }
        // 清掉已离开房间的玩家
        playerStatusMap.keySet().retainAll(PlayerController.getInstance().getPlayerModelMap().keySet());
    }
}
