/*
 * Signs alice in, switches MainActivity to its fourth tab and checks that the user centre's name,
 * age, height and weight views show her profile values.
 */
package com.rennorel.android.biz.me;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    /** The "我的" tab shows the signed-in user's profile. */
    @Test
    public void showsTheProfile() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tl_main);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // There is no polling here, so the profile must be bound within these 300 ms of driver
        // time before the views are read.
        driver.run(300);

        assertEquals("Alice 爱丽丝", ((TextView) main.findViewById(R.id.tv_user_center_name)).getText().toString());
        assertEquals("28", ((TextView) main.findViewById(R.id.tv_user_center_age)).getText().toString());
        assertEquals("165", ((TextView) main.findViewById(R.id.tv_user_center_height)).getText().toString());
        // The weight keeps its decimal (52.5), while the height is shown as a whole number (165).
        assertEquals("52.5", ((TextView) main.findViewById(R.id.tv_user_center_weight)).getText().toString());
    }
}
