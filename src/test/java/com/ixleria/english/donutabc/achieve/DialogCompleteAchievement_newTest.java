/*
 * Checks that a reached achievement is announced by exactly one completion dialog on the home
 * screen, and not again after home is paused and resumed.
 */
package com.ixleria.english.donutabc.achieve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.task.TaskActivityTest;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogCompleteAchievement_newTest {

    private static int shownCompletions() {
        int n = 0;
        // getShownDialogs lists every dialog shown in the test, closed ones too, so the count
        // keeps earlier announcements.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogCompleteAchievement_new) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aReachedAchievementIsAnnouncedOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // one book read through: achievement 15 ("读完1本书") is reached
        AchievementDBControl.getInstanc().save(new AchievementDBModel(15, 1));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Home is started the way the app starts it, and the intent this sends builds the
        // HomeActivity40 under test.
        HomeActivity40.goMainActivityFromActivity(host);
        ActivityController<HomeActivity40> home = Robolectric.buildActivity(HomeActivity40.class,
                TestSupport.nextStarted(1000)).setup();
        home.windowFocusChanged(true);
        TestSupport.waitFor(() -> shownCompletions() == 1, 15000);
        // Announcing also marks achievement 15 complete in the LC table.
        assertEquals(1, AchievementLCDBControl.getInstanc().findAchievementByIndex(15).getIsComplete());

        ShadowDialog.getLatestDialog().dismiss();
        // Pausing and resuming with focus again gives home a second chance to announce; settle
        // lets any such work finish before the count.
        home.pause().resume().windowFocusChanged(true);
        TaskActivityTest.settle(4000);
        assertEquals("not announced again", 1, shownCompletions());
    }
}
