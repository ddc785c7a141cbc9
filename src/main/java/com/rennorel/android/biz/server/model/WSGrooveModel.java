package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 手机端计算的每个节拍的判定结果 (messageType 1, /dance/postGroove)
 */
public class WSGrooveModel implements Serializable {
    // 当前总分
    public float totalScore;
    // 1:perfect 2:good 3:miss
    public int status;
    /**
     * Combo count sent together with this beat's judgement, alongside status and totalScore.
     */
    public int comboCount;
    // 节拍序号
    public int grooveIndex;
    // 是否是dancer节拍
    public boolean isDancer;
    // 是否达成娃乐乾坤
    public boolean isDanceQueen;
}
