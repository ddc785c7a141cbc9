/*
 * Subscribes the test instance to EventBus to count PaySuccessEvent, then signs alice in and opens
 * the paid 21 天塑形进阶 plan. It reaches PayActivity, picks Alipay and submits, and the reply toast
 * says Alipay is unavailable. The test then checks one unpaid order of 19900, unchanged
 * enrolments, no success event and the pay page still open.
 */
package com.rennorel.android.biz.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.growth.activity.Sales2BizEnrollActivity;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.stub.server.BackendServer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Counts PaySuccessEvent deliveries; it must stay 0 when the payment does not go through.
     */
    private int paySuccess;

    /**
     * Called only while the instance is registered with EventBusManager, which the test does
     * before the flow starts.
     */
    @Subscribe
    public void onEvent(EventBusEvents.PaySuccessEvent event) {
        paySuccess++;
    }

    /** Promo popup -> 21 天塑形进阶 (¥199) -> 立即报名 -> 支付 by Alipay: the order is created and stays unpaid. */
    @Test
    public void paidPlanLeavesAnUnpaidOrder() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.loginAlice();
        // Registered before anything else runs, so any success event during the flow is counted.
        EventBusManager.register(this);
        AppDriver driver = new AppDriver(null);
        driver.start(MainActivity.class);
        Sales2BizEnrollActivity sales = (Sales2BizEnrollActivity) PhoneSession.openPopupPlan(driver);
        TextView apply = sales.findViewById(R.id.tv_sales_enroll_apply);
        PhoneSession.until(driver, "plan loaded", apply::isEnabled);
        assertEquals("21 天塑形进阶", ((TextView) sales.findViewById(R.id.tv_sales_enroll_name)).getText().toString());
        PhoneSession.tap(apply);
        PhoneSession.until(driver, "pay page", () -> driver.current() instanceof PayActivity);

        PayActivity pay = (PayActivity) driver.current();
        assertEquals("¥199.0", ((TextView) pay.findViewById(R.id.tv_pay_total_fee)).getText().toString());
        PhoneSession.tap(pay.findViewById(R.id.rb_pay_alipay));
        PhoneSession.tap(pay.findViewById(R.id.tv_pay_submit));
        PhoneSession.until(driver, "pay answer", () -> "支付宝支付服务不可用，订单未支付".equals(PhoneSession.lastToast()));

        List<JsonObject> orders = backend.storedOrders(10001);
        assertEquals(1, orders.size());
        // 19900 is the ¥199 price in hundredths (199 × 100).
        assertEquals(19900, orders.get(0).get("totalFee").getAsInt());
        assertFalse(orders.get(0).get("paid").getAsBoolean());
        assertEquals(1, backend.storedUser("token-alice").getAsJsonArray("enrollments").size()); // still only plan 201
        assertEquals(0, paySuccess);
        // Identity check: the same pay page is still current and not finishing.
        assertTrue(driver.current() == pay && !pay.isFinishing());
    }
}
