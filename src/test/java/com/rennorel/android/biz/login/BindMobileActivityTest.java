/*
 * Signs carol in without a mobile number, so tapping apply on the promo plan opens
 * BindMobileActivity. The test types a number, asks for a code, reads the code the backend
 * recorded for that number and confirms. It waits until the same Sales2BizEnrollActivity instance
 * is current again, then checks the stored and local login state. Finally it taps apply a second
 * time to reach PayActivity with one order for user 10003.
 */
package com.rennorel.android.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.growth.activity.Sales2BizEnrollActivity;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.android.biz.plan.PayActivity;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    /**
     * Enrolling without a mobile (BizRequest.scheduleEnroll) opens 绑定手机号; the number is bound with the SMS code
     * the backend sent, and the enrolment then goes through to the pay page.
     */
    @Test
    public void enrolWithoutMobileBindsANumberFirst() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.loginCarol();
        AppDriver driver = new AppDriver(null);
        driver.start(MainActivity.class);
        Sales2BizEnrollActivity sales = (Sales2BizEnrollActivity) PhoneSession.openPopupPlan(driver);
        TextView apply = sales.findViewById(R.id.tv_sales_enroll_apply);
        PhoneSession.until(driver, "plan loaded", apply::isEnabled);
        PhoneSession.tap(apply);
        PhoneSession.until(driver, "bind page", () -> driver.current() instanceof BindMobileActivity);

        BindMobileActivity bind = (BindMobileActivity) driver.current();
        String mobile = "13900000003";
        ((EditText) bind.findViewById(R.id.et_bind_mobile_phone)).setText(mobile);
        PhoneSession.tap(bind.findViewById(R.id.tv_bind_mobile_send_code));
        // The code comes from the backend's record for this number, so the test waits until one
        // exists before typing it.
        PhoneSession.until(driver, "SMS code sent", () -> backend.sentSmsCode(mobile) != null);
        ((EditText) bind.findViewById(R.id.et_bind_mobile_code)).setText(backend.sentSmsCode(mobile));
        PhoneSession.tap(bind.findViewById(R.id.tv_bind_mobile_confirm));
        // Compared by identity: the bind page has finished and the original sales page is on top
        // again.
        PhoneSession.until(driver, "bound", () -> driver.current() == sales);

        assertNull(sales.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment")); // no spinner left
        assertEquals(mobile, backend.storedUser("token-carol").get("mobile").getAsString());
        assertEquals(mobile, LoginController.getPhoneNum());
        // The token and user name stay as they were after the number is bound.
        assertEquals("token-carol", LoginController.getToken());
        assertEquals("Carol 卡萝", LoginController.getUserName());
        // The same apply button is tapped again; this time it leads to the pay page.
        PhoneSession.tap(apply);
        PhoneSession.until(driver, "pay page", () -> driver.current() instanceof PayActivity);
        assertTrue(backend.storedOrders(10003).size() == 1);
    }
}
