/*
 * Checks under Robolectric that creating and resuming SplashActivity starts GamoraMainActivity and
 * leaves the splash finishing.
 */
package com.rennorel.android.biz.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennorel.android.biz.server.view.GamoraMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheTvRoomAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow only records the intent passed to startActivity; if the splash started
        // nothing this is null and the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GamoraMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
