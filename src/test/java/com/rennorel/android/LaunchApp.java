package com.rennorel.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line entry point: "starts the app" in Robolectric via JUnitCore. Argument: seconds to keep running. */
public final class LaunchApp {
    public static void main(String[] args) {
        // Set before JUnitCore runs so AppLauncher can read it. No argument means 0.
        System.setProperty("app.seconds", args.length > 0 ? args[0] : "0");
        Result result = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exits with 1 on any failure, after the traces above are printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
