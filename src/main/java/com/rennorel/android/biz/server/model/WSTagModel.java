/*
 * A dance tag: the numeric value used in queries plus its display name.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 舞蹈标签 (course/h5/dance/tag)
 */
public class WSTagModel extends BaseModel {
    // 查询舞蹈列表的参数 danceTag
    public int danceTag;
    public String tagName;
}
