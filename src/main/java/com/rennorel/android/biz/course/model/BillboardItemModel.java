/*
 * One leaderboard row, holding a user, rank, score and avatar, as shown in the dance ranking
 * lists.
 */
package com.rennorel.android.biz.course.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 排行榜条目
 */
public class BillboardItemModel extends BaseModel {
    public int userId;
    public int rank;
    public String userName;
    public float score;
    public ImageModel profilePicture;
}
