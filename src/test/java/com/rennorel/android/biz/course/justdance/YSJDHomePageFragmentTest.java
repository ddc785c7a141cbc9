/*
 * Drives the dance tab's web page and its JavaScript bridge under Robolectric, then checks the
 * dance detail page that the bridge call opens.
 */
package com.rennorel.android.biz.course.justdance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YSJDHomePageFragmentTest {

    /**
     * The "舞" tab opens the dance home H5 page with alice's token; the page's "dancerDetail" bridge call (played here
     * through the bridge's yy:// protocol, as the page would) opens the dance detail, which shows the dance and its
     * billboard from the backend (4048: carol 1020, bob 850, alice 600).
     */
    @Test
    public void danceTabOpensDanceDetailWithBillboard() throws Exception {
        PhoneSession.backend();
        PhoneSession.loginAlice();
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.start(MainActivity.class);
        driver.run(200);

        TabLayout tabs = main.findViewById(R.id.tl_main);
        ViewPager pager = main.findViewById(R.id.vp_main);
        // The TabLayout's first child holds the tab views; index 2 is the third tab, tapped as a
        // user would rather than selected.
        PhoneSession.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
        driver.run(200);
        // For a fragment pager adapter, instantiateItem returns the fragment already added at
        // position 2 rather than a new one.
        YSJDHomePageFragment home = (YSJDHomePageFragment) pager.getAdapter().instantiateItem(pager, 2);
        assertTrue(home.isResumed());
        String url = shadowOf(home.bridgeWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://wp.fitness-app.example/h5/app/dance?") && url.contains("token=token-alice"));

        // Robolectric's WebView loads no real page, so the test plays the page's side by hand:
        // finish the page, signal a queued message, then return the queue.
        WebViewClient page = shadowOf(home.bridgeWebView).getWebViewClient();
        page.onPageFinished(home.bridgeWebView, url);
        page.shouldOverrideUrlLoading(home.bridgeWebView, "yy://__QUEUE_MESSAGE__/");
        // The message's data is itself a JSON string holding courseId 4048, hence the double
        // escaping.
        page.shouldOverrideUrlLoading(home.bridgeWebView,
                "yy://return/_fetchQueue/[{\"handlerName\":\"dancerDetail\",\"data\":\"{\\\"courseId\\\":4048}\"}]");

        // Waits for both the detail page and a billboard name, so the wait also covers the
        // billboard, not just the page opening.
        PhoneSession.until(driver, "dance detail with billboard", () -> driver.current() instanceof YSJDCourseDetailActivity
                && PhoneSession.text(driver.current().getWindow().getDecorView()).contains("Carol 卡萝"));
        String shown = PhoneSession.text(driver.current().getWindow().getDecorView());
        assertEquals("燃脂舞·夏日派对", ((TextView) driver.current().findViewById(R.id.tv_ysjd_detail_name)).getText().toString());
        // Increasing indexOf positions show the billboard in score order, highest first.
        assertTrue(shown, shown.indexOf("Carol 卡萝") < shown.indexOf("Bob 小波")
                && shown.indexOf("Bob 小波") < shown.indexOf("Alice 爱丽丝") && shown.contains("1020"));
    }
}
