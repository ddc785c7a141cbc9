/*
 * Signs alice in and checks that MainActivity's tab layout has four tabs. Their custom views must
 * read 首页, 课程, 舞 and 我的, and the pager must start on page 0. The test then clicks the fourth tab
 * view and checks that the pager moves to page 3, showing a resumed UserCenterFragment.
 */
package com.rennorel.android.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.me.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The phone home shows its four tabs; tapping "我的" brings the user centre up. */
    @Test
    public void homeTabsShowAndSwitch() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        driver.run(200);

        TabLayout tabs = main.findViewById(R.id.tl_main);
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"首页", "课程", "舞", "我的"};
        for (int i = 0; i < 4; i++) {
            // Each tab carries a custom view, and the title is read from its tv_tab child.
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab);
            assertEquals(titles[i], title.getText().toString());
        }
        assertEquals(0, pager.getCurrentItem());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // The tab strip is the TabLayout's first child, so its child at index 3 is the fourth tab.
        driver.run(200);
        assertEquals(3, pager.getCurrentItem());
        // instantiateItem is used to get hold of page 3's object; the cast assumes the adapter's
        // pages are fragments.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        assertTrue(shown instanceof UserCenterFragment);
        // isResumed shows the page is the active one, not just created.
        assertTrue(shown.isResumed());
    }
}
