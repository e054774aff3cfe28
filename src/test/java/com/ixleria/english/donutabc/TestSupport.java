/*
 * Helps Robolectric tests start clean and wait for asynchronous work. freshApp clears the default
 * EventBus and walks the compiled app classes: its first call records every non-final static
 * field, and later calls restore those values. The waiting helpers share one loop: advance the
 * main looper a little, sleep briefly for background threads, and check again against a wall-clock
 * deadline.
 */
package com.ixleria.english.donutabc;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: a fresh app state per test, and waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Robolectric keeps static fields from one test to the next: puts every static field of the app
     * back to its value at the first test, with a new default EventBus, so each test starts as a
     * fresh launch (App itself is already new).
     */
    public static void freshApp() {
        try {
            // Nulling the default instance makes the next getDefault build a new bus with no
            // subscribers from the earlier test. This must run before reset, which hands that new
            // bus to every EventBus field.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The path is relative to the working directory; if it does not exist, listFiles gives
        // null and nothing is reset.
        reset(new File("target/classes/com/ixleria"), "com.ixleria");
        snapshotTaken = true;
    }

    /** The value each static field of the app had when the first test started. */
    private static final Map<Field, Object> START = new HashMap<Field, Object>();
    /**
     * These fields belong to a test class outside target/classes, so the walk never resets them
     * and the snapshot lasts across tests.
     */
    private static boolean snapshotTaken;

    private static void reset(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                reset(f, pkg + "." + f.getName());
            } else if (f.getName().endsWith(".class")) {
                // Cuts the 6 characters of .class, so Home$1.class in a directory ui becomes
                // com.ixleria.ui.Home$1; nested classes are reset too.
                String name = pkg + "." + f.getName().substring(0, f.getName().length() - 6);
                // App is skipped, so the statics TestApp just set stay as they are.
                if (name.equals(App.class.getName())) {
                    continue;
                }
                try {
                    // The class is loaded without initialising; the first reflective get or set of
                    // a static field below runs its static initialiser.
                    Class<?> c = Class.forName(name, false, TestSupport.class.getClassLoader());
                    for (Field field : c.getDeclaredFields()) {
                        int m = field.getModifiers();
                        if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                            continue;
                        }
                        field.setAccessible(true);
                        // Every EventBus field gets the new bus, on the first call as well.
                        if (field.getType() == EventBus.class) {
                            field.set(null, EventBus.getDefault());
                        } else if (!snapshotTaken) {
                            // The first call records each value right after the class's static
                            // initialisation.
                            START.put(field, field.get(null));
                        } else if (START.containsKey(field)) {
                            field.set(null, START.get(field));
                        } else if (!field.getType().isPrimitive()) {
                            field.set(null, null);
                        }
                    }
                } catch (Throwable ignored) {
                    // classes that cannot load here hold no state to reset
                }
            }
        }
    }

    /** A list's own rows, without the header row a pull-to-refresh list puts first. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Returns the adapter unchanged when there is no header wrapper, and null if the list has
        // none.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Wall-clock time: System.currentTimeMillis() in com.ixleria classes reads Robolectric's clock. */
    private static long now() {
        return new java.util.Date().getTime();
    }

    /** Runs the main looper for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = now() + ms;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.call()) {
            if (now() > end) {
                throw new AssertionError("condition not met in " + ms + " ms");
            }
            // Each round advances the main looper 50 ms, then sleeps 20 ms of real time for
            // background threads.
            idle(50);
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until a toast with this text is the latest one (30 s at most). */
    public static void toastShown(final String text) throws Exception {
        // Only the latest toast counts: a match followed by another toast keeps waiting, and with
        // no toast the text is null and never equal.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    /** The screen the activity manager reports on top of the task, as TimerLimitService reads it. */
    public static void topScreen(String className) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, className);
        // setTasks replaces any earlier list, so only this one task is reported.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The next activity the app started, waiting up to ms for it; null if none. */
    public static Intent nextStarted(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = now() + ms;
        while (true) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            // The queue is read after one idle, so even an ms of 0 checks once; null comes back
            // only after the deadline.
            if (next != null || now() > end) {
                return next;
            }
            Thread.sleep(20);
        }
    }
}
