/*
 * Opens YSTCReportActivity the way the scene controller would, with an intent holding body data,
 * two motion results and a user course id. It then follows the driver to that page and waits for
 * the status text 体测完成 before checking the level and the detail view.
 */
package com.rennorel.android.biz.course.physical.page;

import static com.rennorel.android.biz.course.CourseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.CourseTestSupport;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The physical-test report, opened the way the scene controller does at the end of course 3005: it posts
 * course/physical/complete with the results and shows the level the backend graded (avg motion score 85 → A).
 */
@RunWith(RobolectricTestRunner.class)
public class YSTCReportActivityTest {

    @Test
    public void postsTheResultsAndShowsTheGradedLevel() throws Exception {
        BackendServer backend = CourseTestSupport.startBackend();
        try {
            CourseTestSupport.signIn("token-bob", 10002);
            AppDriver driver = new AppDriver(null);
            // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from the application
            // context rather than from an activity, which Android requires. The motion scores 90
            // and 80 average to 85, the value the class comment ties to level A.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), YSTCReportActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("physical_info", "{\"height\":175.0,\"weight\":70.0}")
                    .putExtra("motion_complete_info",
                            "[{\"motionId\":504,\"motionScore\":90.0},{\"motionId\":505,\"motionScore\":80.0}]")
                    .putExtra("user_course_id", "0");
            RuntimeEnvironment.getApplication().startActivity(intent);
            // Called after the start so that driver.current() on the next line returns the report
            // page.
            driver.follow();
            Activity report = driver.current();
            // The level and detail checks run only after this wait, once the completed status is
            // on screen.
            waitFor(driver, () -> "体测完成".contentEquals(((TextView) report.findViewById(R.id.tv_ystc_report_status)).getText()));
            assertEquals("A", ((TextView) report.findViewById(R.id.tv_ystc_report_level)).getText().toString());
            assertEquals(View.VISIBLE, report.findViewById(R.id.tv_ystc_report_detail).getVisibility());
        } finally {
            backend.stop();
        }
    }
}
