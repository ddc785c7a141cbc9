/*
 * Signs in a user whose token the local backend refuses, opens MainActivity and waits until the
 * app reports signed out. It then checks that verify() fails too and that the last toast asks the
 * user to log in again.
 */
package com.rennorel.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BizRequestTest {

    /** A token the backend refuses (A0230) signs the user out and says so. */
    @Test
    public void refusedTokenSignsOut() throws Exception {
        PhoneSession.backend();
        PhoneSession.login("token-mallory", 10099, "Mallory", "13800000099", 1, 30, 170f, 60f);
        AppDriver driver = new AppDriver(null);
        driver.start(MainActivity.class);
        // The sign-out follows the app's requests to the backend, so the test waits for it instead
        // of checking at once.
        PhoneSession.until(driver, "signed out", () -> !LoginController.isLogin());

        assertFalse(LoginController.verify());
        assertEquals("登录信息已失效，请重新登录", PhoneSession.lastToast());
    }
}
