/*
 * Signs alice in, switches MainActivity to its fourth tab and clears the cached VIP coach name. It
 * then taps the exclusive-teacher entry and waits until the coach page shows the name 林晓 and its
 * tip text.
 */
package com.rennorel.android.biz.growth.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveTeacherActivityTest {

    /** User centre -> "专属教练": the page shows alice's VIP coach as the backend has it (user/getVipCoach). */
    @Test
    public void showsTheVipCoach() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // The tab strip is the TabLayout's first child, and its child at index 3 is the fourth
        // tab, 我的.
        driver.run(300);
        // This is placed after the tab switch and before the tap that opens the coach page.
        LoginController.setVipCoachName(""); // nothing cached: the page must load the coach itself

        PhoneSession.tap(main.findViewById(R.id.v_user_center_exclusive_teacher));
        PhoneSession.until(driver, "coach page", () -> driver.current() instanceof ExclusiveTeacherActivity);
        TextView name = driver.current().findViewById(R.id.tv_exclusive_teacher_name);
        // The name view is looked up once; the poll rereads its text until it equals the expected
        // name.
        PhoneSession.until(driver, "coach name", () -> "林晓".equals(name.getText().toString()));
        assertEquals("你的专属教练", ((TextView) driver.current().findViewById(R.id.tv_exclusive_teacher_tip)).getText().toString());
    }
}
