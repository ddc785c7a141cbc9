/*
 * Installment data: a list of option strings, a free flag and a float price.
 */
package com.rennorel.android.biz.plan.model;

import com.rennorel.android.core.http.BaseModel;

import java.util.List;

/**
 * 花呗分期内容
 */
public class HBCreditModel extends BaseModel{
    public List<String> fqInfo;
    public boolean isFree;
    public float price;
}
