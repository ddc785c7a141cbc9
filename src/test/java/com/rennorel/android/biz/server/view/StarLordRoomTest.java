package com.rennorel.android.biz.server.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennorel.android.AppDriver;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.page.YSBSCourseActivity;
import com.rennorel.android.biz.course.accompany.page.YSJDMainFragment;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.stub.phone.PhoneClient;
import com.rennorel.stub.server.BackendServer;

import java.util.ArrayList;
import java.util.List;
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
 * The TV multi-player room (StarLord, mode 0) driven by phone stand-ins over the real local server (port 5000, one
 * per JVM): the room's seats and refusals in one method, a whole battle in the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StarLordRoomTest {

    private static final String HOST = "127.0.0.1";
    /**
     * Phones connect to the TV's server at this fixed port, so only one room server can run per
     * JVM.
     */
    private static final int PORT = 5000;

    private static BackendServer backend;
    private AppDriver driver;
    /**
     * Every phone from phone() is kept here, including refused ones, so leaveRoom shuts them all
     * down.
     */
    private final List<PhoneClient> phones = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            backend.routeObjectStoreHosts();
        }
        DebugToolsManager.setDebugHost(RuntimeEnvironment.getApplication(), backend.baseUrl());
        DebugToolsManager.setDebugRobustHost(RuntimeEnvironment.getApplication(), backend.robustBaseUrl());
        // A fixed 60 s length, so the dance in the battle test never ends by itself. It is ended
        // with the back key.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        driver = new AppDriver(null);
    }

    @After
    public void leaveRoom() throws Exception {
        for (PhoneClient phone : phones) {
            phone.shutdown();
        }
        // PlayerController is a singleton that outlives the activities. Leftover players would
        // fill seats in the next method.
        await(() -> PlayerController.getInstance().getPlayerCount() == 0);
        for (Activity activity : driver.activities()) {
            activity.finish();
        }
        driver.run(100);
    }

    @AfterClass
    public static void tearDown() {
        backend.stop();
    }

    /**
     * The a_/b_ prefixes fix the order under NAME_ASCENDING.
     */
    @Test
    public void a_room_seatsWithColours_wrongModeAndFullRoomKicked() throws Exception {
        Activity room = driver.start(StarLordMainActivity.class);
        // The QR drawable appearing is the sign that the room can take phones.
        await(() -> ((ImageView) room.findViewById(R.id.iv_qr_code)).getDrawable() != null);

        // two phones scan: each gets a seat, its name (from its token's profile) in the seat's colour
        PhoneClient alice = phone("token-alice", PhoneClient.MODE_MULTI_PLAYER);
        PhoneClient bob = phone("token-bob", PhoneClient.MODE_MULTI_PLAYER);
        await(() -> "Alice 爱丽丝".equals(text(room, R.id.tv_seat_name_0)) && "Bob 小波".equals(text(room, R.id.tv_seat_name_1)));
        // The seat colour is the player's playerColor with full alpha: "f63269" becomes
        // 0xFFF63269.
        assertEquals(0xFFF63269, color(room, R.id.tv_seat_name_0));
        assertEquals(0xFF76C452, color(room, R.id.tv_seat_name_1));
        assertEquals("f63269", alice.getPlayerInfo().getAsJsonObject("data").get("playerColor").getAsString());

        // alice's phone reconnects before its old connection has closed: she keeps her seat on the new one
        PhoneClient aliceAgain = phone("token-alice", PhoneClient.MODE_MULTI_PLAYER);
        // The new connection must register before the old one closes, so the seat is taken over
        // rather than freed.
        driver.run(500);
        alice.shutdown();
        assertTrue(alice.awaitClosed(5000));
        driver.run(500);
        assertTrue(aliceAgain.isOpen());
        assertEquals("Alice 爱丽丝", text(room, R.id.tv_seat_name_0));
        // The reconnect took no extra seat: still 2 players.
        assertEquals(2, PlayerController.getInstance().getPlayerCount());

        // a phone in single-player mode is sent away (1006) and takes no seat
        PhoneClient single = phone("token-carol", PhoneClient.MODE_SINGLE_PLAYER);
        assertEquals(1006, kickReason(single));
        assertEquals(2, PlayerController.getInstance().getPlayerCount());

        // four seats taken: a fifth phone is sent away (1004)
        PhoneClient carol = phone("token-carol", PhoneClient.MODE_MULTI_PLAYER);
        phone("token-dave", PhoneClient.MODE_MULTI_PLAYER);
        // All four seats must be taken before the fifth phone connects, so the 1004 refusal comes
        // from a full room.
        await(() -> PlayerController.getInstance().getPlayerCount() == 4);
        assertEquals(1004, kickReason(phone("token-erin", PhoneClient.MODE_MULTI_PLAYER)));

        // carol leaves: her seat (and colour) goes to the next phone
        carol.shutdown();
        // Erin connects only after seat 2 reads empty, so she lands in the seat Carol left.
        await(() -> getString(R.string.tv_star_lord_seat_empty).equals(text(room, R.id.tv_seat_name_2)));
        assertTrue(phone("token-erin", PhoneClient.MODE_MULTI_PLAYER).isOpen());
        await(() -> color(room, R.id.tv_seat_name_2) == 0xFFFF7700);
        // Seat 2 shows the joined string, not Erin's name.
        assertEquals(getString(R.string.tv_star_lord_seat_joined), text(room, R.id.tv_seat_name_2));
    }

    @Test
    public void b_battle_readyCountdownDanceScoresReport() throws Exception {
        Activity room = driver.start(StarLordMainActivity.class);
        PhoneClient alice = phone("token-alice", PhoneClient.MODE_MULTI_PLAYER);
        PhoneClient bob = phone("token-bob", PhoneClient.MODE_MULTI_PLAYER);
        await(() -> "Alice 爱丽丝".equals(text(room, R.id.tv_seat_name_0)) && "Bob 小波".equals(text(room, R.id.tv_seat_name_1)));

        // one ready is not enough; when all are ready the room locks (2000) and counts down
        alice.postReady();
        // The ready marker is appended after the player's name.
        await(() -> text(room, R.id.tv_seat_name_0).endsWith(getString(R.string.tv_star_lord_seat_ready)));
        // A fixed wait, because the check is that 2000 has not arrived yet.
        driver.run(500);
        assertFalse(battleStatus(alice, 2000));
        bob.postReady();
        await(() -> battleStatus(alice, 2000) && battleStatus(bob, 2000));
        await(() -> text(room, R.id.tv_star_lord_status).contains("舞蹈即将开始"));
        assertTrue(text(room, R.id.tv_star_lord_status).startsWith("燃脂舞·夏日派对"));
        long battleId = alice.awaitBattleStatus(2000, 0).getAsJsonObject("data").get("battleId").getAsLong();
        assertTrue(battleId > 0);
        // Both players receive the same battle id.
        assertEquals(battleId, bob.getBattleStatus().getAsJsonObject("data").get("battleId").getAsLong());

        // while locked a new phone is sent away (1005)
        assertEquals(1005, kickReason(phone("token-carol", PhoneClient.MODE_MULTI_PLAYER)));

        // the count-down ends: the dance page with the multi-player fragment, playing (3000)
        await(() -> driver.current() instanceof YSBSCourseActivity);
        Activity course = driver.current();
        assertTrue(((YSBSCourseActivity) course).getSupportFragmentManager()
                .findFragmentById(R.id.fl_ysbs_course_container) instanceof YSJDMainFragment);
        await(() -> battleStatus(alice, 3000));

        // grooves from each phone (WS and POST): each player's score on their own icon
        assertTrue(alice.sendGroove(0, 1, 100f, 1, false, false));
        bob.postGroove(0, 2, 60f, 1, false, false);
        await(() -> "100".equals(score(course, 0)) && "60".equals(score(course, 1)));

        // the dance goes on (frames of the page's endless animations don't move the clock) until it is ended
        driver.play(3000);
        assertTrue(driver.current() == course && !battleStatus(alice, 4000));

        // the TV leaves the dance (remote's back key): the report posts the battle and ranks the players;
        // the phones can read it
        course.onBackPressed();
        await(() -> driver.current() instanceof YSXJReportActivity && rank(driver.current()) != null);
        // The first ranking row is Alice, whose 100 is above Bob's 60.
        assertEquals("第1名 Alice 爱丽丝 100分", rank(driver.current()));
        JsonObject report = bob.getReportModel();
        assertEquals("00000", report.get("statusCode").getAsString());
        JsonArray list = report.getAsJsonObject("data").getAsJsonArray("courseReportList");
        assertEquals(2, list.size());
        // The second list entry is Bob's, with the 60 he sent.
        assertEquals(60f, list.get(1).getAsJsonObject().get("courseScore").getAsFloat(), 0.01f);
        assertEquals(1, list.get(1).getAsJsonObject().getAsJsonObject("danceCompleteInfo").get("goodCount").getAsInt());

        // a phone leaves the report: back in the room, unlocked, everyone has to ready again
        driver.run(3000);
        alice.exitReportPage();
        await(() -> driver.current() == room && driver.activities().size() == 1);
        assertEquals("Alice 爱丽丝", text(room, R.id.tv_seat_name_0));
        // Bob's status is read after only Alice left the report.
        assertEquals(1002, bob.getStatus().getAsJsonObject("data").get("status").getAsInt());
    }

    /**
     * connect's result is not checked, because refused phones are kept in order to read their
     * kick-out message.
     */
    private PhoneClient phone(String token, String mode) {
        PhoneClient phone = new PhoneClient(0);
        phones.add(phone);
        phone.connect(HOST, PORT, token, mode);
        return phone;
    }

    /**
     * Fails unless the kick-out message arrives within 5000 and the connection then closes.
     */
    private static int kickReason(PhoneClient phone) throws InterruptedException {
        JsonObject kick = phone.awaitMessage(PhoneClient.MESSAGE_KICK_OUT, 5000);
        assertNotNull("no kick-out message", kick);
        assertTrue(phone.awaitClosed(5000));
        return kick.getAsJsonObject("data").get("reason").getAsInt();
    }

    private static boolean battleStatus(PhoneClient phone, int status) {
        for (JsonObject m : phone.getReceivedMessages(PhoneClient.MESSAGE_BATTLE_STATUS)) {
            if (m.getAsJsonObject("data").get("battleStatus").getAsInt() == status) {
                return true;
            }
        }
        return false;
    }

    /** The score on the icon of the player in the given seat (icons are laid out by seat). */
    private static String score(Activity course, int seat) {
        ViewGroup users = course.findViewById(R.id.v_user_container);
        if (users == null || users.getChildCount() <= seat) {
            return null;
        }
        return ((TextView) users.getChildAt(seat).findViewById(R.id.tv_rating_score)).getText().toString();
    }

    /** The first row of the report's ranking. */
    private static String rank(Activity report) {
        ViewGroup container = report.findViewById(R.id.fl_dance_report_container);
        if (container.getChildCount() == 0 || !(container.getChildAt(0) instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rows = (ViewGroup) container.getChildAt(0);
        return rows.getChildCount() == 0 ? null : ((TextView) rows.getChildAt(0)).getText().toString();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out; screen:\n" + (driver.current() == null ? "-"
                        : AppDriver.dump(driver.current().getWindow().getDecorView())),
                driver.runUntil(condition, 15_000));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        TextView v = activity.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /**
     * The text colour as an ARGB int, to compare with 0xFF… constants.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }
}
