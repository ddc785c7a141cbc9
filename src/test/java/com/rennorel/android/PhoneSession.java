package com.rennorel.android;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.rennorel.android.biz.growth.GrowthSplashDialogFragment;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.stub.server.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Test set-up for the phone screens: the backend stand-in started and wired as in AppLauncher (one per JVM, as the
 * app's request singletons keep the address they were built with), a stored login as the app's login flow keeps it
 * (LoginController.save), and a polling wait on the paused main looper.
 */
public final class PhoneSession {

    /**
     * Started once per JVM and shared by every test in it.
     */
    private static BackendServer backend;

    private PhoneSession() {
    }

    /**
     * The server starts only on the first call. The address is written to the debug settings on
     * every call, because each Robolectric test gets a fresh application and fresh settings.
     */
    public static BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
            backend.routeObjectStoreHosts();
        }
        DebugToolsManager.setDebugHost(RuntimeEnvironment.getApplication(), backend.baseUrl());
        DebugToolsManager.setDebugRobustHost(RuntimeEnvironment.getApplication(), backend.robustBaseUrl());
        return backend;
    }

    /** alice (stubs/server/data/users.json): 10001, VIP, enrolled in plan 201 since yesterday. */
    public static void loginAlice() {
        login("token-alice", 10001, "Alice 爱丽丝", "13800000001", 2, 28, 165f, 52.5f);
    }

    /** bob: 10002, novice, no plan. */
    public static void loginBob() {
        login("token-bob", 10002, "Bob 小波", "13800000002", 1, 34, 178f, 75f);
    }

    /** carol: 10003, no mobile. */
    public static void loginCarol() {
        login("token-carol", 10003, "Carol 卡萝", "", 2, 9, 132f, 28f);
    }

    public static void login(String token, int userId, String name, String mobile, int gender, int age, float height, float weight) {
        LoginModel m = new LoginModel();
        m.token = token;
        m.userId = userId;
        // The uuid is derived from the id, e.g. 10001 -> uuid-10001.
        m.uuid = "uuid-" + userId;
        m.userName = name;
        m.mobile = mobile;
        m.gender = gender;
        m.age = age;
        m.height = height;
        m.weight = weight;
        LoginController.save(m);
    }

    /** Runs the main looper and follows activities until the condition holds; fails after the time limit. */
    public static void until(AppDriver driver, String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is 10 s of wall-clock time, checked between 50 ms looper runs. On timeout the
        // message carries the current screen's view dump.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Activity a = driver.current();
                throw new AssertionError("timed out waiting for: " + what + "; screen "
                        + (a == null ? "none" : a.getClass().getSimpleName() + "\n" + AppDriver.dump(a.getWindow().getDecorView())));
            }
            driver.run(50);
        }
    }

    /** The text of the views (visible) under root, one line each, for contains-checks. */
    public static String text(View root) {
        return AppDriver.dump(root);
    }

    /** A user's tap: some time after the last one (the app drops taps closer than DisplayUtils' double-click gap). */
    public static void tap(View view) {
        // Moves the shadow clock 1 s ahead, so two calls in a row never fall within the app's
        // double-click gap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Home -> the coach tab's promo popup (launchPopup/list) -> tap its image: the plan's sales page opens. */
    public static Activity openPopupPlan(AppDriver driver) throws InterruptedException {
        Activity main = driver.current();
        // A one-element array, so the lambda can hand the found fragment out.
        Fragment[] popup = new Fragment[1];
        // The popup's view must exist too, because its image is looked up next.
        until(driver, "promo popup", () -> (popup[0] = findPopup(((FragmentActivity) main).getSupportFragmentManager())) != null
                && popup[0].getView() != null);
        tap(popup[0].getView().findViewById(R.id.iv_schedule));
        // Done as soon as any other activity is on top.
        until(driver, "sales page", () -> driver.current() != main);
        return driver.current();
    }

    /**
     * Depth-first over each fragment and its child fragments. Returns the first
     * GrowthSplashDialogFragment found, or null.
     */
    private static Fragment findPopup(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof GrowthSplashDialogFragment) {
                return f;
            }
            Fragment inner = findPopup(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
