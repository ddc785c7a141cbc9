/*
 * Opens a stored dance report from the exercise record list, against a local BackendServer and a
 * signed-in user, and checks its score and course name.
 */
package com.rennorel.android.biz.course.justdance;

import static com.rennorel.android.biz.course.CourseTestSupport.clickRow;
import static com.rennorel.android.biz.course.CourseTestSupport.findText;
import static com.rennorel.android.biz.course.CourseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.CourseTestSupport;
import com.rennorel.android.biz.me.ExerciseRecordActivity;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A past dance report opened from the exercise record shows the report the backend stored (80003, alice). */
@RunWith(RobolectricTestRunner.class)
public class YSJDCourseReportActivityTest {

    @Test
    public void exerciseRecordOpensTheStoredDanceReport() throws Exception {
        BackendServer backend = CourseTestSupport.startBackend();
        try {
            CourseTestSupport.signIn("token-alice", 10001);
            AppDriver driver = new AppDriver(null);
            driver.start(ExerciseRecordActivity.class);
            // Waits for the dance row to be visible; clickRow then clicks the list row that holds
            // it.
            waitFor(driver, () -> findText(driver.current().getWindow().getDecorView(), "燃脂舞·夏日派对") != null);
            clickRow(driver.current().getWindow().getDecorView(), "燃脂舞·夏日派对");
            // The score must equal "600" exactly, so the wait ends only when the stored report's
            // score is on screen, not merely when the page opens.
            waitFor(driver, () -> driver.current() instanceof YSJDCourseReportActivity
                    && "600".contentEquals(((TextView) driver.current().findViewById(R.id.tv_ysjd_report_score)).getText()));
            assertEquals("燃脂舞·夏日派对",
                    ((TextView) driver.current().findViewById(R.id.tv_ysjd_report_course_name)).getText().toString());
        } finally {
            // Stopped in finally so a failed wait or assertion still frees the server.
            backend.stop();
        }
    }
}
