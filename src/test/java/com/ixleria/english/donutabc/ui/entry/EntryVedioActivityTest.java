/*
 * Checks where the intro video screen leads. On the first run, skip opens
 * PersonalSettingFirstActivity, sets ChooseAgeActivity.isFromVideoActivity and the
 * has-shown-personal-setting flag, and finishes the intro. A second intro, built with that flag
 * now set, starts HomeActivity40 after INTRO_DURATION with no click. The second half depends on
 * state the first half stored, so their order matters.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.personalsetting.PersonalSettingFirstActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryVedioActivityTest {

    @Test
    public void firstRunGoesToPersonalisationThenLaterRunsGoHome() throws Exception {
        // Reset before the run, so the true checked below can only come from this skip.
        ChooseAgeActivity.isFromVideoActivity = false;
        EntryVedioActivity intro = Robolectric.buildActivity(EntryVedioActivity.class,
                new Intent(App.ctx, EntryVedioActivity.class)).setup().get();
        intro.findViewById(R.id.entry_vedio_skip).performClick();

        assertEquals(PersonalSettingFirstActivity.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
        assertTrue(ChooseAgeActivity.isFromVideoActivity);
        assertTrue(SystemSettingHelper.getHasShowPersonalSetting(App.ctx));
        // Skip finishes the intro as it starts the next screen.
        assertTrue(intro.isFinishing());

        // the next launch waits out the intro and goes home on its own
        Robolectric.buildActivity(EntryVedioActivity.class, new Intent(App.ctx, EntryVedioActivity.class)).setup();
        // Idles for INTRO_DURATION so the intro's timed move gets to run.
        TestSupport.idle(EntryVedioActivity.INTRO_DURATION);
        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
    }
}
