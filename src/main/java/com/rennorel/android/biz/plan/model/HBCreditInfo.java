package com.rennorel.android.biz.plan.model;

import java.io.Serializable;

/**
 * 花呗分期内容
 */
public class HBCreditInfo implements Serializable {
    /**
     * Serializable holder for one installment option's text and whether it is selected.
     */
    public boolean isSelected;
    public String content;
}
