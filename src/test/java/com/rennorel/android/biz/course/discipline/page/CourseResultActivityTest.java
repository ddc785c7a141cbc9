/*
 * Checks that a course report opened from the exercise record shows the backend's stored report
 * and that sharing it loads the course picture. It signs in as user 10001 against the stub
 * backend, drives activities through AppDriver and polls with waitFor.
 */
package com.rennorel.android.biz.course.discipline.page;

import static com.rennorel.android.biz.course.CourseTestSupport.clickRow;
import static com.rennorel.android.biz.course.CourseTestSupport.findText;
import static com.rennorel.android.biz.course.CourseTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.CourseTestSupport;
import com.rennorel.android.biz.me.ExerciseRecordActivity;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A past course report opened from the exercise record shows the report the backend stored (80005, alice); shared. */
@RunWith(RobolectricTestRunner.class)
public class CourseResultActivityTest {

    @Test
    public void exerciseRecordOpensTheStoredCourseReport() throws Exception {
        // The backend is stopped in finally, so it ends even when a wait or assertion fails.
        BackendServer backend = CourseTestSupport.startBackend();
        try {
            CourseTestSupport.signIn("token-alice", 10001);
            AppDriver driver = new AppDriver(null);
            driver.start(ExerciseRecordActivity.class);
            // The record list comes from the backend asynchronously, so the row is waited for
            // before it is clicked.
            waitFor(driver, () -> findText(driver.current().getWindow().getDecorView(), "居家燃脂入门") != null);
            clickRow(driver.current().getWindow().getDecorView(), "居家燃脂入门");
            // Waits for both the new activity and its content, because the activity exists before
            // the report data fills it.
            waitFor(driver, () -> driver.current() instanceof CourseResultActivity
                    && findText(driver.current().getWindow().getDecorView(), "平板支撑") != null);
            View screen = driver.current().getWindow().getDecorView();
            assertNotNull(findText(screen, "居家燃脂入门"));
            assertNotNull(findText(screen, "深蹲"));

            // iv_title_bar_right is the share button of the report page.
            screen.findViewById(R.id.iv_title_bar_right).performClick(); // share: the page shows the course picture
            waitFor(driver, () -> driver.current() instanceof ShareCourseReportActivity);
            ImageView background = driver.current().findViewById(R.id.iv_share_coursebg);
            // The picture loads asynchronously; the drawable stays null until then.
            waitFor(driver, () -> background.getDrawable() != null);
        } finally {
            backend.stop();
        }
    }
}
