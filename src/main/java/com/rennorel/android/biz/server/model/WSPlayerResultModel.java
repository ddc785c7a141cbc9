/*
 * Serializable score record pairing a token and player color with a total score.
 */
package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 单个玩家一支舞的成绩
 */
public class WSPlayerResultModel implements Serializable {
    public String token;
    public String playerColor;
    public float totalScore;
}
