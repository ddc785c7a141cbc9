package com.rennorel.android;

import android.app.Activity;

import com.rennorel.android.biz.splash.SplashActivity;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.stub.server.BackendServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Not a test (surefire's default includes skip the name): the body that LaunchApp runs in a Robolectric sandbox.
 * Starts the backend stand-in on a free localhost port and stores its address in the app's debug settings,
 * starts SplashActivity, follows each activity the app opens, prints each screen's view tree and writes its PNG
 * under target/screens/, then runs the main looper in real time for -Dapp.seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class AppLauncher {

    private int screens;

    @Test
    public void launch() throws Exception {
        // Defaults to 0: the run then lasts the 1 s minimum below, and the last screen is not
        // shown a second time.
        long seconds = Long.parseLong(System.getProperty("app.seconds", "0"));
        // Port 0 lets the server pick a free port. The debug settings below read its real address,
        // so they must come after start.
        BackendServer backend = BackendServer.start(0);
        backend.routeObjectStoreHosts();
        DebugToolsManager.setDebugHost(RuntimeEnvironment.getApplication(), backend.baseUrl());
        DebugToolsManager.setDebugRobustHost(RuntimeEnvironment.getApplication(), backend.robustBaseUrl());
        System.out.println("backend stand-in: " + backend.baseUrl());
        // no media decoder under Robolectric: every video or sound "plays" for 60 s (course videos finish then)
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AppDriver driver = new AppDriver(this::show);
        driver.start(SplashActivity.class);
        // The run lasts at least 1 s, even when app.seconds is 0 or negative. Seconds become
        // milliseconds, e.g. 30 -> 30000.
        driver.play(Math.max(seconds, 1) * 1000L);
        for (Activity activity : driver.activities()) {
            System.out.println("open at the end: " + activity.getClass().getName());
        }
        Activity current = driver.current();
        // Only when a run time was given is the screen left open at the end shown again after the
        // run.
        if (current != null && seconds > 0) {
            show(current);
        }
        backend.stop();
    }

    private void show(Activity activity) {
        // Screens are numbered from 1 in the order shown. The number leads the PNG name, e.g.
        // 3-MainActivity.png.
        System.out.println("=== screen " + (++screens) + ": " + activity.getClass().getName());
        System.out.print(AppDriver.dump(activity.getWindow().getDecorView()));
        File png = new File("target/screens/" + screens + "-" + activity.getClass().getSimpleName() + ".png");
        try {
            AppDriver.screenshot(activity, png);
            System.out.println("screenshot -> " + png.getPath());
        } catch (Exception e) {
            System.out.println("screenshot failed: " + e);
        }
    }
}
