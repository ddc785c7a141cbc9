/*
 * Starts its own BackendServer and points the debug robust host at it. It then re-initialises the
 * Robust singleton for user 10001 with token-alice and runs the main looper until the fetched A/B
 * data is no longer illegal, giving up after 20 s. Finally it checks that the data arrived and
 * that RobustParser reports the dance-report today-data switch as open.
 */
package com.rennorel.android.robust;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennorel.android.common.RobustParser;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RobustTest {

    @Test
    public void experimentValueOfTheUserIsFetched() throws Exception {
        BackendServer backend = BackendServer.start(0);
        DebugToolsManager.setDebugRobustHost(RuntimeEnvironment.getApplication(), backend.robustBaseUrl());

        // as GamoraMainFragment does when a phone user joins; token-alice is always in the "show today data" group
        Robust.getInstance().release();
        // The singleton can outlive a test, so it is released just above before init, keeping data
        // from an earlier run from passing the checks below.
        Robust.getInstance().init(RuntimeEnvironment.getApplication(), "10001", "token-alice");
        long deadline = System.currentTimeMillis() + 20000;
        // Idling the main looper every 10 ms runs whatever the fetch posts to it; the loop ends on
        // data or on the deadline, and the assertion below tells the two apart.
        while (Robust.isIllegal(Robust.getInstance().getRobustData()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse("no A/B config fetched", Robust.isIllegal(Robust.getInstance().getRobustData()));
        assertTrue(RobustParser.getInstance().getDanceReportTodayDataIsOpen());
        // This clean-up runs only when both assertions pass, since a failure throws before it.
        Robust.getInstance().release();
        backend.stop();
    }
}
