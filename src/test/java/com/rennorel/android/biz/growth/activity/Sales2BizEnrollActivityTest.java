/*
 * Signs bob in, opens the promo plan from the home popup and waits for the apply button to enable.
 * It enrols in the free 7 天燃脂计划, then checks the backend and the original MainActivity. The
 * backend must hold one enrolment for schedule 201 and no order for user 10002, and the main pager
 * must be on the task tab.
 */
package com.rennorel.android.biz.growth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Sales2BizEnrollActivityTest {

    /** A novice's promo popup -> 7 天燃脂计划 (free) -> 立即报名: enrolled at once, back home on the task tab. */
    @Test
    public void freePlanEnrolsAtOnce() throws Exception {
        BackendServer backend = PhoneSession.backend();
        PhoneSession.loginBob();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        Sales2BizEnrollActivity sales = (Sales2BizEnrollActivity) PhoneSession.openPopupPlan(driver);
        TextView apply = sales.findViewById(R.id.tv_sales_enroll_apply);
        // The name is read and the button tapped only after apply becomes enabled.
        PhoneSession.until(driver, "plan loaded", apply::isEnabled);
        assertEquals("7 天燃脂计划", ((TextView) sales.findViewById(R.id.tv_sales_enroll_name)).getText().toString());
        PhoneSession.tap(apply);
        // back home: MainActivity is started again (singleTask: the open one; AppDriver stacks a new instance)
        PhoneSession.until(driver, "back home", () -> sales.isFinishing() && driver.current() instanceof MainActivity);

        JsonArray enrollments = backend.storedUser("token-bob").getAsJsonArray("enrollments");
        assertEquals(1, enrollments.size());
        assertEquals(201, enrollments.get(0).getAsJsonObject().get("scheduleId").getAsInt());
        // A free plan leaves no order for user 10002.
        assertTrue(backend.storedOrders(10002).isEmpty());
        // The original main instance is read here, not the one AppDriver stacked. Index 1 is its
        // second page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem()); // PaySuccessEvent: task tab
    }
}
