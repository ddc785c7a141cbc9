/*
 * Holds the state of one battle as a singleton: its id, a status and the multi-player report.
 * battleLocked starts a round, battlePlaying and battleFinished advance it, and reset returns
 * everything to idle. Access to the id, battleLocked and reset are synchronized. Status and report
 * are volatile fields that are also read and written without the lock.
 */
package com.rennorel.android.biz.server.controller;

import com.rennorel.android.biz.server.model.WSBattleReportModel;

/**
 * 对战（一局舞蹈）状态：对战id、对战状态、多人对战报告
 */
public class BattleController {

    private static volatile BattleController mInstance;

    public static final int BATTLE_STATUS_IDLE = 0;
    public static final int BATTLE_STATUS_LOCKED = 2000;
    public static final int BATTLE_STATUS_PLAYING = 3000;
    public static final int BATTLE_STATUS_FINISHED = 4000;

    /**
     * Zero means no id yet; battleLocked then stores the current clock value in milliseconds
     * instead.
     */
    private long currentBattleId;
    private volatile int battleStatus = BATTLE_STATUS_IDLE;
    private volatile WSBattleReportModel battleReportModel;

    public static BattleController getInstance() {
        if (mInstance == null) {
            synchronized (BattleController.class) {
                if (mInstance == null) {
                    mInstance = new BattleController();
                }
            }
        }
        return mInstance;
    }

    public synchronized long getCurrentBattleId() {
        return currentBattleId;
    }

    /**
     * 服务端创建房间后下发的对战id
     */
    public synchronized void setCurrentBattleId(long battleId) {
        this.currentBattleId = battleId;
    }

    public int getBattleStatus() {
        return battleStatus;
    }

    /**
     * 锁定：开始新的一局，没有服务端下发的对战id时本地生成
     */
    public synchronized void battleLocked() {
        // An id already set by the server is kept; only zero is replaced with the local time in
        // milliseconds.
        if (currentBattleId == 0) {
            currentBattleId = System.currentTimeMillis();
        }
        // The previous round's report is dropped, so getBattleReportModel returns null until the
        // new report is set.
        battleReportModel = null;
        battleStatus = BATTLE_STATUS_LOCKED;
    }

    public void battlePlaying() {
        battleStatus = BATTLE_STATUS_PLAYING;
    }

    public void battleFinished() {
        battleStatus = BATTLE_STATUS_FINISHED;
    }

    /**
     * Any status other than IDLE counts as locked, so PLAYING and FINISHED also keep the room
     * locked until reset.
     */
    public boolean isBattleLocked() {
        return battleStatus != BATTLE_STATUS_IDLE;
    }

    public WSBattleReportModel getBattleReportModel() {
        return battleReportModel;
    }

    public void setBattleReportModel(WSBattleReportModel battleReportModel) {
        this.battleReportModel = battleReportModel;
    }

    /**
     * 回到房间：结束当前对战
     */
    public synchronized void reset() {
        currentBattleId = 0;
        battleStatus = BATTLE_STATUS_IDLE;
        battleReportModel = null;
    }
}
