/*
 * Helpers shared by the course tests: start the local BackendServer and point the app at it, sign
 * a user in, add and tilt an accelerometer, wait by running the AppDriver, and find or click views
 * by their exact text.
 */
package com.rennorel.android.biz.course;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennorel.android.AppDriver;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.core.DebugToolsManager;
import com.rennorel.stub.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shared set-up of the course job tests: the backend stand-in, a signed-in user, waiting, finding a row. */
public final class CourseTestSupport {

    private CourseTestSupport() {
    }

    /**
     * Passes 0 as the port, the usual request for any free port, so the debug hosts are read back
     * from the running server; the caller owns the server and must stop it.
     */
    public static BackendServer startBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(0);
        backend.routeObjectStoreHosts();
        DebugToolsManager.setDebugHost(app, backend.baseUrl());
        DebugToolsManager.setDebugRobustHost(app, backend.robustBaseUrl());
        return backend;
    }

    /** The phone's accelerometer, which the placement page listens to. */
    public static Sensor addAccelerometer() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Context app = RuntimeEnvironment.getApplication();
        // Registered with the shadow SensorManager, so pages asking for an accelerometer get this
        // sensor.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        return accelerometer;
    }

    /** On the placement page: the phone stands upright and is held there for more than 2 s. */
    public static void holdPhoneUpright(AppDriver driver, Sensor accelerometer) throws Exception {
        SensorManager sensorManager = (SensorManager) driver.current().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 3; i++) {
            // Values (0, 9.8, 0) put gravity along the y axis, with the phone upright; three
            // events, each followed by 1100 ms of running, give 3300 ms in all, past the 2 s hold.
            // Call this while the placement page is current, since its SensorManager is used.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).setTimestamp(i).build());
            driver.run(1100);
        }
    }

    public static void signIn(String token, int userId) {
        LoginModel user = new LoginModel();
        user.token = token;
        user.userId = userId;
        user.gender = 1;
        user.age = 30;
        user.height = 175;
        user.weight = 70;
        LoginController.save(user);
    }

    /**
     * The 15 s deadline is wall-clock time; the condition is checked before each 50 ms run, so a
     * true one returns at once, and a timeout reports the current activity's view dump.
     */
    public static void waitFor(AppDriver driver, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + driver.current() + "\n"
                        + (driver.current() == null ? "" : AppDriver.dump(driver.current().getWindow().getDecorView())));
            }
            driver.run(50);
        }
    }

    /** The visible TextView showing exactly this text, or null. */
    public static TextView findText(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the whole text to match; the search is depth-first, so the first
        // match in child order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row that shows this text. */
    public static void clickRow(View root, String text) {
        View v = findText(root, text);
        // Climbs to the ancestor whose parent is the RecyclerView, which is the row item itself;
        // the text must be visible inside such a list row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
