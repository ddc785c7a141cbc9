/*
 * Signs alice in, opens UserSettingActivity and checks the masked phone. It then opens
 * AboutActivity to check the version, the app-store intent and the privacy page, closes those
 * pages, and signs out.
 */
package com.rennorel.android.biz.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.common.BizWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    /** 设置 shows the masked phone and opens 关于 (version, the app store once, privacy policy page); 退出登录 signs out. */
    @Test
    public void settingsAboutAndLogout() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        UserSettingActivity settings = (UserSettingActivity) driver.start(UserSettingActivity.class);
        assertEquals("手机号", ((TextView) settings.findViewById(R.id.tv_user_center_phone_title)).getText().toString());
        // The masked number keeps the first three and last four digits with four stars between.
        assertEquals("138****0001", ((TextView) settings.findViewById(R.id.tv_user_center_phone)).getText().toString());

        settings.findViewById(R.id.rl_user_center_about).performClick();
        driver.run(100);
        AboutActivity about = (AboutActivity) driver.current();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        about.findViewById(R.id.rl_grade).performClick();
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        // A second call returning null shows the grade click started exactly one activity.
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.rl_privacy_protocol).performClick();
        driver.run(100);
        assertTrue(driver.current() instanceof BizWebViewActivity);
        // The web page and the about page are both finished, and the driver runs so that the
        // settings page is on top again before logout.
        driver.current().finish();
        about.finish();
        driver.run(100);

        // On this page tv_logout signs out; afterwards the login flag is false and the settings
        // page is finishing or destroyed.
        settings.findViewById(R.id.tv_logout).performClick();
        driver.run(100);
        assertFalse(LoginController.isLogin());
        assertTrue(settings.isFinishing() || settings.isDestroyed());
    }
}
