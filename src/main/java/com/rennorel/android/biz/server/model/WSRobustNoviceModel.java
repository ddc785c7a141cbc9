/*
 * Novice card settings: the video, the image and how many times the notice is shown.
 */
package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 新手卡片配置
 */
public class WSRobustNoviceModel implements Serializable {
    public String videoUrl;
    public String imageUrl;
    // 新手提示次数
    public int noticeCount;
}
