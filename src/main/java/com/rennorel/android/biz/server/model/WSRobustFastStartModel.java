/*
 * Fast-start card settings: the course it opens and its image.
 */
package com.rennorel.android.biz.server.model;

import java.io.Serializable;

/**
 * 快速开始卡片配置
 */
public class WSRobustFastStartModel implements Serializable {
    public int courseId;
    public String imageUrl;
}
