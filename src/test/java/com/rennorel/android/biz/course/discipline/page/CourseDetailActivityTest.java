package com.rennorel.android.biz.course.discipline.page;

import static com.rennorel.android.biz.course.CourseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.util.Size;
import android.widget.TextView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.CourseTestSupport;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.page.mainprocess.GradienterActivity;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.page.PositionAndMotionActivity;
import com.rennorel.android.biz.course.page.display.DisplayActivity;
import com.rennorel.android.biz.course.view.DisciplineMoreDialog;
import com.rennorel.android.biz.course.view.SimpleCountDownView;
import com.rennorel.android.skeleton.sensetime.STLicenseUtils;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone course: the detail page loads course 3001 from the backend, its start button downloads the resources
 * and walks the scene pages (phone placement, pose demo) to the position page, which stays in its "no body"
 * state because the pose SDK refuses its licence and finds no body; back pauses it with the "more" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Test
    public void startWalksTheScenesToThePositionPage() throws Exception {
        // Stopped in the finally block, so the port is released even when an assertion fails.
        BackendServer backend = CourseTestSupport.startBackend();
        try {
            Context app = RuntimeEnvironment.getApplication();
            CourseTestSupport.signIn("token-alice", 10001);
            Sensor accelerometer = CourseTestSupport.addAccelerometer();
            AppDriver driver = new AppDriver(null);
            // Started from the application context. follow() then takes up the started activity as
            // the current one.
            CourseDetailActivity.start(app, 3001);
            driver.follow();
            Activity detail = driver.current();
            TextView start = detail.findViewById(R.id.tv_course_detail_start);
            // The start button becomes enabled once course 3001 has loaded from the backend.
            waitFor(driver, () -> start.isEnabled());
            assertEquals("居家燃脂入门", ((TextView) detail.findViewById(R.id.tv_course_detail_name)).getText().toString());

            start.performClick();
            waitFor(driver, () -> driver.current() instanceof GradienterActivity);
            // Held upright for more than 2 s, the placement page moves on to the demo page.
            CourseTestSupport.holdPhoneUpright(driver, accelerometer);
            waitFor(driver, () -> driver.current() instanceof DisplayActivity);
            assertEquals("深蹲", ((TextView) driver.current().findViewById(R.id.tv_display_name)).getText().toString());

            // Skipping the demo goes straight to the position page.
            driver.current().findViewById(R.id.tv_display_skip).performClick();
            waitFor(driver, () -> driver.current() instanceof PositionAndMotionActivity);
            Activity position = driver.current();

            // a camera frame reaches the engines: the licence is refused and no body is found
            CourseService.getInstance().didUpdateImage(new ProxyFrame(new byte[640 * 480 * 3 / 2], new Size(640, 480)), 0);
            // Gives the engines 500 ms to handle the frame before the checks.
            driver.run(500);
            assertFalse(STLicenseUtils.checkLicense(app));
            // The same instance: the page was neither finished nor replaced.
            assertSame(position, driver.current());
            // The tips still show the default position text.
            assertEquals(app.getString(R.string.position_tips),
                    ((TextView) position.findViewById(R.id.tv_position_tips)).getText().toString());
            assertFalse(((SimpleCountDownView) position.findViewById(R.id.cdv)).isRunning());
            // The current motion is still the one named on the demo page.
            assertEquals("深蹲", CourseService.getInstance().currentMotion().motionName);

            // back pauses the course and shows the "more" dialog
            position.onBackPressed();
            // Lets the dialog's fragment transaction commit before the fragment list is read.
            driver.run(300);
            // isAdded leaves out a dialog that was created but has already been removed.
            assertTrue(((PositionAndMotionActivity) position).getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof DisciplineMoreDialog && f.isAdded()));
        } finally {
            backend.stop();
        }
    }
}
