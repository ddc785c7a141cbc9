package com.rennorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Plays the Android host for the launcher and the tests: starts an activity, follows every activity the app
 * starts (an activity already open with FLAG_ACTIVITY_CLEAR_TOP gets the intent and the ones above it finish),
 * tears down finished ones, and runs the paused main looper; frames never move its clock.
 */
public class AppDriver {

    /** Called with each activity once it is resumed. */
    public interface ScreenListener {
        void onScreen(Activity activity);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ScreenListener listener;

    public AppDriver(ScreenListener listener) {
        this.listener = listener;
        // an asked-for frame must not move the clock (an endless animation asks without end): frames come when the
        // clock moves (play/runUntil) or, without moving it, in frame()
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    public Activity start(Class<? extends Activity> clazz) {
        return open(new Intent(RuntimeEnvironment.getApplication(), clazz));
    }

    private Activity open(Intent intent) {
        String name = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    c.newIntent(intent);
                    reap();
                    return c.get();
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(name);
            if (!stack.isEmpty() && !current().isFinishing()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(clazz, intent).setup();
            frame();
            stack.add(c);
            if (listener != null) {
                listener.onScreen(c.get());
            }
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens what the app asked for and closes what it finished; true when something changed. */
    public boolean follow() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                open(next);
                changed = true;
            }
        }
        return reap() || changed;
    }

    private boolean reap() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                stack.remove(i);
                changed = true;
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        return changed;
    }

    /** Runs the main looper and follows the activities for the given real time. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            frame();
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /**
     * Runs the main looper and the frames asked for (a layout that asks for another, as a list given its items does),
     * at most ten, without moving the clock (SystemClock.sleep(0) wakes the paused choreographer).
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10 && ShadowChoreographer.getNextVsyncTime() != 0; i++) {
            SystemClock.sleep(0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Like run, but the paused looper's clock also moves on with the real time, so delayed work (count-downs,
     * video progress and completion) runs as on a device.
     */
    public void play(long millis) throws InterruptedException {
        lastStep = 0;
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        step();
    }

    /**
     * Runs as play until the condition holds, checked after each step; false at the timeout.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        lastStep = 0;
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    private long lastStep;

    /**
     * Moves the looper's clock on by the real time passed since the last step of the same play/runUntil (time the
     * test spends outside them does not count) and runs what is due.
     */
    private void step() {
        long now = System.currentTimeMillis();
        long elapsed = lastStep == 0 ? 0 : Math.max(0, now - lastStep);
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        frame();
        follow();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            list.add(c.get());
        }
        return list;
    }

    /** The screen as text: one line a view, with its id and text. */
    public static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        sb.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
            }
        }
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
