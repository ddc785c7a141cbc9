/*
 * A product chosen for purchase, identified by id and display name.
 */
package com.rennorel.android.biz.server.model;

import com.rennorel.android.core.http.BaseModel;

/**
 * 要购买的商品
 */
public class WSProductModel extends BaseModel {
    public int productId;
    public String productName;
}
