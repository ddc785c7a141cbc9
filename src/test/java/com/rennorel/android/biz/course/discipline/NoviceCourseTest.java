/*
 * Drives the novice course from the main screen's fourth tab through the placement and demo pages
 * to the position page, against a local BackendServer and a signed-in user. The CourseService
 * singleton is checked for the course it chose, and the demo activity must stay in the driver's
 * activity list after the position page opens.
 */
package com.rennorel.android.biz.course.discipline;

import static com.rennorel.android.biz.course.CourseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;
import android.util.Size;

import com.google.android.material.tabs.TabLayout;
import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.CourseTestSupport;
import com.rennorel.android.biz.course.discipline.page.mainprocess.GradienterActivity;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.page.PositionAndMotionActivity;
import com.rennorel.android.biz.course.page.display.DisplayActivity;
import com.rennorel.android.biz.course.view.SimpleCountDownView;
import com.rennorel.android.biz.main.MainActivity;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Novice tutorial (WuKong, course 3009) from the "me" tab: the backend's novice course is fetched and started;
 * its demo page stays open as the host of the whole tutorial while the position page waits for a body.
 */
@RunWith(RobolectricTestRunner.class)
public class NoviceCourseTest {

    @Test
    public void meTabStartsTheNoviceCourseUpToThePositionPage() throws Exception {
        BackendServer backend = CourseTestSupport.startBackend();
        try {
            CourseTestSupport.signIn("token-bob", 10002);
            // Added before any activity starts, so the placement page finds an accelerometer.
            Sensor accelerometer = CourseTestSupport.addAccelerometer();
            AppDriver driver = new AppDriver(null);
            Activity main = driver.start(MainActivity.class);
            driver.run(300);
            ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(3).select();
            // isShown needs the entrance and every ancestor visible, so this waits until the tab's
            // content is laid out and on screen.
            waitFor(driver, () -> main.findViewById(R.id.rv_ysxs_entrance) != null
                    && main.findViewById(R.id.rv_ysxs_entrance).isShown());
            main.findViewById(R.id.rv_ysxs_entrance).performClick();

            waitFor(driver, () -> driver.current() instanceof GradienterActivity);
            assertTrue(CourseService.getInstance().isWuKong());
            assertEquals(3009, CourseService.getInstance().currentCourse().courseId);
            // Placement moves on only once the phone has been held upright, which holdPhoneUpright
            // plays through the sensor.
            CourseTestSupport.holdPhoneUpright(driver, accelerometer);
            waitFor(driver, () -> driver.current() instanceof DisplayActivity);
            Activity display = driver.current();

            display.findViewById(R.id.tv_display_skip).performClick();
            waitFor(driver, () -> driver.current() instanceof PositionAndMotionActivity);
            assertTrue(driver.activities().contains(display));   // the tutorial's host stays

            // A blank 640x480 frame of 640*480*3/2 = 460800 bytes, the size of a YUV 4:2:0 image;
            // with nothing to find, the page must not start its countdown.
            CourseService.getInstance().didUpdateImage(new ProxyFrame(new byte[640 * 480 * 3 / 2], new Size(640, 480)), 0);
            driver.run(500);
            assertTrue(driver.current() instanceof PositionAndMotionActivity);
            assertFalse(((SimpleCountDownView) driver.current().findViewById(R.id.cdv)).isRunning());
        } finally {
            // Stopped in finally so a failed assertion still frees the server.
            backend.stop();
        }
    }
}
