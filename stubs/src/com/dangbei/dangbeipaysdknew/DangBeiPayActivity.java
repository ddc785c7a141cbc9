/*
 * Stand-in for the DangBei pay SDK's payment screen (com.dangbei.dangbeipaysdknew.DangBeiPayActivity),
 * started for result with String extras PID, Pname, Pprice, Pdesc, Pchannel and order.
 * No DangBei billing exists here, so the answer is always "not paid" (RESULT_CANCELED, back=0);
 * only a test's own call to setPaidForTest(order) makes that one order come back paid (RESULT_OK, back=1).
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DangBeiPayActivity extends Activity {

    public static final String EXTRA_BACK = "back";
    public static final String EXTRA_OUT_TRADE_NO = "Out_trade_no";

    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    /**
     * For tests only: the next payment screen for this order answers "paid".
     */
    public static void setPaidForTest(String order) {
        if (order != null) {
            paidOrders.add(order);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("order");
        boolean paid = order != null && paidOrders.remove(order);
        Intent result = new Intent();
        result.putExtra(EXTRA_BACK, paid ? 1 : 0);
        result.putExtra(EXTRA_OUT_TRADE_NO, order);
        setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
