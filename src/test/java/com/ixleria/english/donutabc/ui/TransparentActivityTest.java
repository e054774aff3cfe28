/*
 * Checks TransparentActivity, the limit-tip screen, against the static isShowingLimitTip flag of
 * TimerLimitService and the play_time counter in the default shared preferences. The first start
 * is expected to treat the day as new: it clears the flag, resets play_time to 0 and finishes. A
 * second start on the same day keeps the tip up, swallows back and leaves play_time unchanged. The
 * flag and the counter are set again before the second start because the first start changed them.
 */
package com.ixleria.english.donutabc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ixleria.english.donutabc.service.TimerLimitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    @Test
    public void aNewDayLiftsTheLimitTipOtherwiseItStays() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Any nonzero value works, as long as a reset to 0 can be told apart from it.
        sp.edit().putInt("play_time", 900).commit();
        TimerLimitService.isShowingLimitTip = true;
        TransparentActivity first = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        assertTrue(first.isFinishing());
        assertFalse(TimerLimitService.isShowingLimitTip);
        assertEquals(0, sp.getInt("play_time", -1));

        sp.edit().putInt("play_time", 900).commit();
        TimerLimitService.isShowingLimitTip = true;
        TransparentActivity again = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // A return of true means the back key was consumed, and the next assertion shows it did
        // not finish the screen.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse("the same day keeps the tip up; back does not close it", again.isFinishing());
        assertTrue(TimerLimitService.isShowingLimitTip);
        assertEquals(900, sp.getInt("play_time", -1));
    }
}
