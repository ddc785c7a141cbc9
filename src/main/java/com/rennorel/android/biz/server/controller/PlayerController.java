/*
 * Tracks connected players as a singleton. Each token gets a seat from 0 to MAX_PLAYER_COUNT - 1,
 * and the seat index picks its color in SEAT_COLORS. Two maps are kept in step, token to
 * PlayerModel and seat to token, and seating and removal change both under the object lock. Score
 * and info updates look up the shared PlayerModel and change its fields without the lock.
 */
package com.rennorel.android.biz.server.controller;

import com.rennorel.android.biz.login.model.LoginModel;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 玩家（座位）管理：每个连接的手机占一个座位，座位决定玩家颜色
 */
public class PlayerController {

    private static volatile PlayerController mInstance;

    /**
     * 座位颜色，下标即座位号
     */
    public static final String[] SEAT_COLORS = {"f63269", "76c452", "ff7700", "2d81eb"};

    /**
     * One seat per color, so the seat limit is four and follows the length of SEAT_COLORS.
     */
    public static final int MAX_PLAYER_COUNT = SEAT_COLORS.length;

    // key:token value:玩家信息
    private final Map<String, PlayerModel> playerModelMap = new ConcurrentHashMap<>();
    // key:座位号 value:token
    private final Map<Integer, String> playerColorMap = new TreeMap<>();

    public static PlayerController getInstance() {
        if (mInstance == null) {
            synchronized (PlayerController.class) {
                if (mInstance == null) {
                    mInstance = new PlayerController();
                }
            }
        }
        return mInstance;
    }

    /**
     * 玩家入座：已在座位上的直接返回，否则占用最小的空座位
     */
    public synchronized void addPlayer(String token) {
        // Null tokens are ignored. A token that is already seated keeps its existing seat and
        // color.
        if (token == null || playerModelMap.containsKey(token)) {
            return;
        }
        // Seats are scanned from 0, so the lowest free seat is taken. For example, with seats 0
        // and 2 in use, a new token gets seat 1 and color 76c452. When all four seats are in use,
        // the loop ends and the token is not seated.
        for (int seat = 0; seat < MAX_PLAYER_COUNT; seat++) {
            if (!playerColorMap.containsKey(seat)) {
                playerColorMap.put(seat, token);
                PlayerModel playerModel = new PlayerModel();
                playerModel.seat = seat;
                playerModel.color = SEAT_COLORS[seat];
                // A LoginModel holding only the token is stored until updatePlayerUserInfo
                // replaces it with full user info.
                LoginModel loginModel = new LoginModel();
                loginModel.token = token;
                playerModel.loginModel = loginModel;
                playerModelMap.put(token, playerModel);
                return;
            }
        }
    }

    public synchronized void removePlayer(String token) {
        if (token == null) {
            return;
        }
        // The seat is freed using the removed model's seat number, so a later addPlayer can reuse
        // it.
        PlayerModel playerModel = playerModelMap.remove(token);
        if (playerModel != null) {
            playerColorMap.remove(playerModel.seat);
        }
    }

    public synchronized void removeAllPlayer() {
        playerModelMap.clear();
        playerColorMap.clear();
    }

    /**
     * @return 玩家颜色（不带#的十六进制），不在座位上返回null
     */
    public String getPlayerColor(String token) {
        if (token == null) {
            return null;
        }
        PlayerModel playerModel = playerModelMap.get(token);
        return playerModel == null ? null : playerModel.color;
    }

    public PlayerModel getPlayerModel(String token) {
        if (token == null) {
            return null;
        }
        return playerModelMap.get(token);
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see players join and leave while
     * they iterate.
     */
    public Map<String, PlayerModel> getPlayerModelMap() {
        return playerModelMap;
    }

    /**
     * A copy is returned under the lock because the underlying TreeMap is not thread-safe.
     */
    public synchronized Map<Integer, String> getPlayerColorMap() {
        return new TreeMap<>(playerColorMap);
    }

    public int getPlayerCount() {
        return playerModelMap.size();
    }

    public void updatePlayerUserInfo(String token, LoginModel loginModel) {
        PlayerModel playerModel = getPlayerModel(token);
        if (playerModel == null || loginModel == null) {
            return;
        }
        playerModel.loginModel = loginModel;
    }

    /**
     * 星星数只增不减
     */
    public void updatePlayerStar(String token, int star) {
        PlayerModel playerModel = getPlayerModel(token);
        if (playerModel == null) {
            return;
        }
        // Lower values are ignored and the result is capped at 5. For example, with a current star
        // of 2, an input of 7 stores 5 and an input of 1 keeps 2.
        if (star > playerModel.star) {
            playerModel.star = Math.min(star, 5);
        }
    }

    public void updatePlayerTotalScore(String token, float totalScore) {
        PlayerModel playerModel = getPlayerModel(token);
        if (playerModel == null) {
            return;
        }
        playerModel.totalScore = totalScore;
    }

    /**
     * 记录玩家获得一次娃乐乾坤（舞王）
     */
    public void playerHasWLQK(String token) {
        PlayerModel playerModel = getPlayerModel(token);
        if (playerModel == null) {
            return;
        }
        playerModel.wlqk++;
    }

    /**
     * 新的一局开始前清空每个玩家的成绩
     */
    public void resetPlayerScore() {
        // Seat, color and login info are kept; only the per-round results go back to zero.
        for (PlayerModel playerModel : playerModelMap.values()) {
            playerModel.perfect = 0;
            playerModel.good = 0;
            playerModel.miss = 0;
            playerModel.combo = 0;
            playerModel.dancer = 0;
            playerModel.star = 0;
            playerModel.wlqk = 0;
            playerModel.totalScore = 0;
        }
    }

    public static class PlayerModel {
        public LoginModel loginModel;
        public String color;
        public int seat;
        public int perfect;
        public int good;
        public int miss;
        public int combo;
        public int dancer;
        public int star;
        public int wlqk;
        public float totalScore;

        @Override
        public String toString() {
            return "PlayerModel{color=" + color + ", seat=" + seat + ", perfect=" + perfect + ", good=" + good
                    + ", miss=" + miss + ", combo=" + combo + ", dancer=" + dancer + ", star=" + star
                    + ", totalScore=" + totalScore + "}";
        }
    }
}
