/*
 * Formats a float as a plain decimal string with trailing fractional zeros removed.
 */
package com.rennorel.android.core;

import java.math.BigDecimal;

/**
 * 数字格式化
 */
public class NumberFormat {

    /**
     * 去掉小数末尾的 0：199.00 -> "199"，19.90 -> "19.9"
     */
    public static String tripZeros(float value) {
        // Float.toString gives the short form, e.g. 19.9f as "19.9"; toPlainString keeps 100f as
        // "100" instead of "1E+2".
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }
}
