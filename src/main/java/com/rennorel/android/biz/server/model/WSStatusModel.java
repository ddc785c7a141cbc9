/*
 * Player status payload; build() wraps a status code in a success BaseModel.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

import java.io.Serializable;

/**
 * 玩家状态 (/dance/getStatus)
 * 1000:不在房间 1001:已连接 1002:已上传用户信息/取消准备 1003:已准备 1004:房间已满 1005:房间已锁定
 */
public class WSStatusModel implements Serializable {
    public int status;

    /**
     * E.g. build(1003) returns a success model whose data is a WSStatusModel with status 1003.
     */
    public static BaseModel build(int status) {
        BaseModel baseModel = BaseModel.buildSuccessModel();
        WSStatusModel statusModel = new WSStatusModel();
        statusModel.status = status;
        baseModel.data = statusModel;
        return baseModel;
    }
}
