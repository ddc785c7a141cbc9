package com.rennorel.android.biz.course.physical.page;

import static com.rennorel.android.biz.course.CourseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.os.Looper;
import android.util.Size;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rennorel.android.AppDriver;
import com.rennorel.android.PhoneSession;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.CourseTestSupport;
import com.rennorel.android.biz.course.discipline.CourseService;
import com.rennorel.android.biz.course.discipline.page.mainprocess.GradienterActivity;
import com.rennorel.android.biz.course.model.ProxyFrame;
import com.rennorel.android.biz.course.page.PositionAndMotionActivity;
import com.rennorel.android.biz.course.page.display.YSTCDisplayActivity;
import com.rennorel.android.biz.course.page.position.YSTCPositionFragment;
import com.rennorel.android.biz.course.view.SimpleCountDownView;
import com.rennorel.stub.server.BackendServer;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Physical test (course 3005) for a user without reports: the home shows the examination page with its detail
 * image, loaded once drawn, "开始测试" asks for the body data, and its start walks the physical-test scenes to the
 * physical-test position page, which waits there: the pose SDK finds no body.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmap decoding, as the launcher runs the app
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // BizRequest keeps the first backend's address: the failure case last
public class YSTCHomePageActivityTest {

    @Test
    public void examinationStartWalksToThePhysicalPositionPage() throws Exception {
        BackendServer backend = CourseTestSupport.startBackend();
        try {
            CourseTestSupport.signIn("token-bob", 10002);
            Sensor accelerometer = CourseTestSupport.addAccelerometer();
            AppDriver driver = new AppDriver(null);
            Activity home = driver.start(YSTCHomePageActivity.class);
            waitFor(driver, () -> home.findViewById(R.id.tv_ystc_examination_introduce) != null
                    && ((TextView) home.findViewById(R.id.tv_ystc_examination_introduce)).length() > 0);
            SubsamplingScaleImageView detail = home.findViewById(R.id.iv_coach_detail_info);
            waitFor(driver, () -> detail.getSWidth() > 0); // the view's tile thread read the detail image
            home.findViewById(R.id.nestedScrollView).scrollTo(0, detail.getTop()); // the user scrolls to it
            detail.draw(new Canvas(Bitmap.createBitmap(detail.getWidth(), detail.getHeight(), Bitmap.Config.ARGB_8888)));
            waitFor(driver, detail::isImageLoaded); // drawn: the full image decoded

            home.findViewById(R.id.tv_ystc_examination_start).performClick();
            waitFor(driver, () -> driver.current() instanceof YSTCBodyDataActivity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads the page
            driver.current().findViewById(R.id.tv_body_data_start).performClick();
            waitFor(driver, () -> driver.current() instanceof GradienterActivity);
            assertTrue(CourseService.getInstance().isTC());
            CourseTestSupport.holdPhoneUpright(driver, accelerometer);
            waitFor(driver, () -> driver.current() instanceof YSTCDisplayActivity);

            driver.current().findViewById(R.id.tv_display_skip).performClick();
            waitFor(driver, () -> driver.current() instanceof PositionAndMotionActivity);
            FragmentActivity position = (FragmentActivity) driver.current();
            assertTrue(position.getSupportFragmentManager().findFragmentById(R.id.fl_position_motion_container)
                    instanceof YSTCPositionFragment);

            CourseService.getInstance().didUpdateImage(new ProxyFrame(new byte[640 * 480 * 3 / 2], new Size(640, 480)), 0);
            driver.run(500);
            assertFalse(((SimpleCountDownView) position.findViewById(R.id.cdv)).isRunning());
            assertEquals("体测·深蹲", CourseService.getInstance().currentMotion().motionName);
        } finally {
            backend.stop();
        }
    }

    /** The report list can't be fetched (the backend is down): the page says so instead of staying blank. */
    @Test
    public void failedReportListIsShown() throws Exception {
        CourseTestSupport.startBackend().stop();
        CourseTestSupport.signIn("token-bob", 10002);
        AppDriver driver = new AppDriver(null);
        driver.start(YSTCHomePageActivity.class);
        waitFor(driver, () -> "请求异常，请重试！".equals(PhoneSession.lastToast()));
    }
}
