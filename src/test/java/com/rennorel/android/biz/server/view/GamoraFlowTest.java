package com.rennorel.android.biz.server.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseActivity;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.splash.SplashActivity;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.stub.phone.PhoneClient;
import com.rennorel.stub.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The TV single-player room driven by the phone stand-in over the real local server (port 5000, one per JVM:
 * the connected flow is one method; the multi-mode button runs after it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamoraFlowTest {

    /**
     * Static, so the first setUp starts one server and every method of the class shares it until
     * tearDown.
     */
    private static BackendServer backend;
    /**
     * The media info provider reads this field each time it is asked. The flow lowers it to 2000,
     * and it stays 2000 for methods that run later in name order.
     */
    private static int videoMs = 60_000;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            backend.routeObjectStoreHosts();
        }
        // Each Robolectric test gets a fresh application, so the debug hosts are set again before
        // every method.
        DebugToolsManager.setDebugHost(RuntimeEnvironment.getApplication(), backend.baseUrl());
        DebugToolsManager.setDebugRobustHost(RuntimeEnvironment.getApplication(), backend.robustBaseUrl());
        // Every video reports videoMs of length, so at 60 s the first dance never ends on its own.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(videoMs, 0));
        driver = new AppDriver(null);
    }

    @After
    public void closeScreens() {
        // the room's fragment stays an EventBus subscriber until its activity is destroyed
        for (Activity activity : driver.activities()) {
            activity.finish();
        }
        driver.follow();
    }

    @AfterClass
    public static void tearDown() {
        backend.stop();
    }

    @Test
    public void flow_connectReadyDanceReportBackToRoomAndDisconnect() throws Exception {
        driver.start(SplashActivity.class);
        await(() -> driver.current() instanceof GamoraMainActivity);
        Activity room = driver.current();
        assertTrue(shown(room, R.id.v_qrcode));
        assertNotNull(((ImageView) room.findViewById(R.id.iv_qr_code)).getDrawable());

        // a phone whose token the backend refuses: no profile comes back, the room keeps showing its QR code
        PhoneClient stranger = new PhoneClient(0);
        // connect succeeds even for a token the backend refuses. The refusal shows only as a
        // missing profile on the TV.
        assertTrue(stranger.connect("127.0.0.1", 5000, "token-stranger", PhoneClient.MODE_SINGLE_PLAYER));
        // A fixed wait, because what is checked is an absence and there is nothing to await.
        driver.run(2000);
        assertTrue(shown(room, R.id.v_qrcode) && !shown(room, R.id.v_connected));
        stranger.shutdown();
        // The stranger's player must be gone from the PlayerController singleton before the real
        // phone joins.
        await(() -> PlayerController.getInstance().getPlayerCount() == 0);

        // the phone scans and connects: the TV fetches its profile and shows the "connected" panel
        PhoneClient phone = new PhoneClient(0);
        assertTrue(phone.connect("127.0.0.1", 5000, "token-alice", PhoneClient.MODE_SINGLE_PLAYER));
        await(() -> shown(room, R.id.v_connected) && !shown(room, R.id.v_qrcode));
        assertEquals("连接好啦，选支舞吧", text(room, R.id.tv_dance_name));

        // ready: course 4048 fetched, room locked (WS 2000), 3-2-1, course page playing (WS 3000)
        assertEquals("00000", phone.postReady().get("statusCode").getAsString());
        await(() -> shown(room, R.id.v_locked));
        assertEquals("燃脂舞·夏日派对", text(room, R.id.tv_locked_dance_name));
        await(() -> driver.current() instanceof YSBSCourseActivity);
        Activity course = driver.current();
        // Status messages are kept, so after 3000 arrives the earlier 2000 can still be checked
        // without waiting.
        await(() -> battleStatus(phone, 3000));
        assertTrue(battleStatus(phone, 2000));

        // grooves by WS and by POST: score and combo on screen
        assertTrue(phone.sendGroove(0, 1, 100f, 1, false, false));
        await(() -> "100".equals(text(course, R.id.tv_score)) && "×1".equals(text(course, R.id.tv_combo)));
        phone.postGroove(1, 2, 160f, 2, false, false);
        // The screen shows the value sent with the latest groove: 160, not 100 + 160 = 260.
        await(() -> "160".equals(text(course, R.id.tv_score)) && "×2".equals(text(course, R.id.tv_combo)));

        // the phone quits after a while: the result is posted and the report shows it, and the phone can read it
        driver.play(1500);
        phone.exitDance();
        await(() -> driver.current() instanceof GamoraDanceReportActivity
                && text(driver.current(), R.id.tv_dance_course_score) != null);
        // Entering the report closes the course page.
        assertTrue(course.isFinishing() || course.isDestroyed());
        assertEquals("160", text(driver.current(), R.id.tv_dance_course_score));
        JsonObject report = phone.getGamoraReportModel().getAsJsonObject("data").getAsJsonObject("courseReport");
        // The float score is compared with a 0.01 tolerance.
        assertEquals(160f, report.get("courseScore").getAsFloat(), 0.01f);
        assertEquals(2, report.getAsJsonObject("danceCompleteInfo").get("comboCount").getAsInt());

        // the phone leaves the report: back in the room, connected
        driver.play(3000);
        phone.exitReportPage();
        await(() -> driver.current() == room && driver.activities().size() == 1);
        assertTrue(shown(room, R.id.v_connected));

        // a second dance that plays to the end of its video: report with the finished flag, WS 4000
        // (the course service ignores a second exit within 3 s of real time: stay in the room a little)
        driver.play(3000);
        // Set before the second ready, so that dance's video lasts 2 s and ends by itself within
        // the await.
        videoMs = 2000;
        phone.postReady();
        await(() -> driver.current() instanceof GamoraDanceReportActivity
                && text(driver.current(), R.id.tv_dance_course_score) != null);
        // 4000 comes only from the dance that played to the end of its video.
        assertTrue(battleStatus(phone, 4000));
        // The finished flag is carried as the string "true", not a boolean.
        assertEquals("true", ((GamoraDanceReportActivity) driver.current()).getResultData().get("isFinished"));
        driver.play(3000);
        phone.exitReportPage();
        await(() -> driver.current() == room);

        // the phone disconnects: QR code again
        phone.shutdown();
        await(() -> shown(room, R.id.v_qrcode) && !shown(room, R.id.v_connected));
    }

    @Test
    public void multiMode_opensStarLordAndClosesTheRoom() throws Exception {
        // Runs after the flow by name order. It opens the room directly instead of through the
        // splash.
        Activity room = driver.start(GamoraMainActivity.class);
        room.findViewById(R.id.tv_multi_mode).performClick();
        await(() -> driver.current() instanceof StarLordMainActivity);
        assertTrue(room.isFinishing() || room.isDestroyed());
        assertFalse(driver.activities().contains(room));
    }

    /**
     * Gives up after 15_000 and fails with a dump of the current screen's views, so a timeout
     * shows what was on screen.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out; screen:\n" + (driver.current() == null ? "-"
                        : AppDriver.dump(driver.current().getWindow().getDecorView())),
                driver.runUntil(condition, 15_000));
    }

    /**
     * A view counts as shown only if it and its ancestors are visible and its alpha is above 0. A
     * view faded to alpha 0 is still "visible".
     */
    private static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown() && v.getAlpha() > 0;
    }

    /**
     * Returns null when the view is absent, so conditions can use "x".equals(text(...)) without a
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        TextView v = activity.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * True if any message ever received had this status, not only the latest one.
     */
    private static boolean battleStatus(PhoneClient phone, int status) {
        for (JsonObject m : phone.getReceivedMessages(PhoneClient.MESSAGE_BATTLE_STATUS)) {
            if (m.getAsJsonObject("data").get("battleStatus").getAsInt() == status) {
                return true;
            }
        }
        return false;
    }
}
