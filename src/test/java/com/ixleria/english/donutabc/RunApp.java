/*
 * Drives the app twice under Robolectric from its launcher activity to HomeActivity40, saving a
 * PNG of each screen reached. The app itself chooses each next screen: waitForNext takes the
 * activity the app asked to start from the application's queue while advancing the main looper,
 * and launch builds it. Where nothing is asked for, clickThrough presses, by id name, what a user
 * would press on the known screens. shot numbers the pictures, and reached lists the screens in
 * order for the failure messages.
 */
package com.ixleria.english.donutabc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixleria.english.donutabc.ui.entry.EntrySplashActivity;
import com.ixleria.localserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test of its own: Surefire's default names skip it):
 * mvn -B test -Dtest=RunApp
 * Starts the local server stand-in, launches the launcher activity and lets the app's own code move
 * from screen to screen, clicking as a user where a screen waits for one: a fresh install through the
 * intro and personalisation to home, then a returning user straight to home. Writes a PNG of each
 * screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class RunApp {

    private int shot = 0;
    private final List<String> reached = new ArrayList<String>();

    @Test
    public void runFromStart() throws Exception {
        // The server is started before any screen is created, so it is already running when the
        // first one asks for it.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        // Fresh install: splash builds the catalogue, then intro, personalisation, home.
        Activity screen = launch(new Intent(app, EntrySplashActivity.class));
        // Each screen waits up to 15 s for the app to start the next one. If none comes, the
        // clicks are tried once. A second silence leaves screen null, which ends the loop and
        // fails the assertion below.
        while (screen != null && !screen.getClass().getSimpleName().equals("HomeActivity40")) {
            Intent next = waitForNext(15000);
            if (next == null) {
                clickThrough(screen);
                next = waitForNext(15000);
            }
            screen = next == null ? null : launch(next);
        }
        assertNotNull("home reached on a fresh install: " + reached, screen);
        // Gives home 3 s more to finish before the picture; a started activity returned here is
        // taken off the queue and dropped.
        waitForNext(3000);
        shoot(screen);

        // Returning user: splash runs the sync and goes on to home without personalisation.
        screen = launch(new Intent(app, EntrySplashActivity.class));
        // This pass makes no clicks, so a screen that waits for the user ends it with a failure.
        while (screen != null && !screen.getClass().getSimpleName().equals("HomeActivity40")) {
            Intent next = waitForNext(15000);
            screen = next == null ? null : launch(next);
        }
        assertNotNull("home reached again: " + reached, screen);
        System.out.println("screens reached: " + reached);
    }

    /** Where a screen waits for the user, press what a user would. */
    private void clickThrough(Activity a) {
        // Screens are told apart by simple class name; any other screen gets no click, so the wait
        // after it runs out.
        String name = a.getClass().getSimpleName();
        if (name.equals("ChooseThemeActivity")) {
            click(a, "choosetheme_theme1_rl");
            click(a, "choosetheme_next_step");
        } else if (name.equals("ChooseAgeActivity")) {
            click(a, "chooseage_next_step");
        } else if (name.equals("PersonalSettingFirstActivity")) {
            click(a, "personalsetting_first_btn");
        } else if (name.equals("CreateAccountActivity")) {
            click(a, "createaccount_skip");
        } else if (name.equals("EntryVedioActivity")) {
            click(a, "entry_vedio_skip");
        }
    }

    private void click(Activity a, String idName) {
        // An unknown id name gives 0, so findViewById gives null and the assertion names the id
        // and the screen.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.findViewById(id);
        assertNotNull(idName + " on " + a.getClass().getSimpleName(), v);
        v.performClick();
        // Idling lets the work the click posted run before the next wait.
        idle(500);
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Besides the create-to-resume lifecycle of setup, window focus is delivered, as on a
        // device.
        Activity a = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        reached.add(cls.getSimpleName());
        // Runs 2.5 s of main-looper time so delayed posts land before the picture.
        idle(2500);
        shoot(a);
        return a;
    }

    private Intent waitForNext(long ms) throws InterruptedException {
        // The deadline uses Date, so it counts real time while background threads work.
        long end = new java.util.Date().getTime() + ms;
        Application app = RuntimeEnvironment.getApplication();
        while (new java.util.Date().getTime() < end) {
            idle(200);
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component is consumed here and skipped, because launch needs a
            // class name.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void shoot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a view not yet laid out still gets a 1 x 1 picture.
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is raised first, so the first file is 01_EntrySplashActivity.png.
        File out = new File("target/screens/" + String.format("%02d", ++shot) + "_" + a.getClass().getSimpleName() + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            // A failed compress fails the run; the stream is closed either way.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        } finally {
            os.close();
        }
        System.out.println("screen " + out.getPath());
    }
}
