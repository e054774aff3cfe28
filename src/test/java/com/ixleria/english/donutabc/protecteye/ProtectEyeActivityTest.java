/*
 * Checks the eye-protection lock. TimerLimitService compares a play-time counter in the default
 * shared preferences with a limit in minutes. When the limit is used up on the home screen,
 * ProtectEyeActivity starts and a multiplication quiz must be answered digit by digit. A correct
 * answer, or a lock older than half an hour, clears the counter and the isShowingLimitTip flag.
 */
package com.ixleria.english.donutabc.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.TimerLimitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class ProtectEyeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences hold the play_time counter, which is counted in seconds in
     * these tests (15 minutes is 900); tests set and read it directly.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Maps a digit from 0 to 9 to its keypad button and clicks it; any other digit makes the array
     * access throw.
     */
    private static void press(ProtectEyeActivity lock, int digit) {
        int[] ids = {R.id.compute_0_btn, R.id.compute_1_btn, R.id.compute_2_btn, R.id.compute_3_btn,
                R.id.compute_4_btn, R.id.compute_5_btn, R.id.compute_6_btn, R.id.compute_7_btn,
                R.id.compute_8_btn, R.id.compute_9_btn};
        lock.findViewById(ids[digit]).performClick();
    }

    @Test
    public void timeLimitLocksTheAppAndTheQuizUnlocksIt() throws Exception {
        SystemSettingHelper.setLimitTime(app, "15");
        // startCommand with flags 0 and start id 1 runs the service's start path so its timer
        // begins.
        ServiceController<TimerLimitService> service =
                Robolectric.buildService(TimerLimitService.class).create().startCommand(0, 1);
        // One second short of 15 minutes, so the service should reach the limit of 900 on its next
        // tick.
        sp.edit().putInt("play_time", 15 * 60 - 1).commit();
        // Reports HomeActivity40 as the screen in front, the case in which the lock is expected to
        // open.
        TestSupport.topScreen("com.ixleria.english.donutabc.ui.home.HomeActivity40");

        Intent locked = TestSupport.nextStarted(10000);
        // The service is stopped right after the capture so its timer does not keep firing into
        // later steps.
        service.destroy();
        assertNotNull("the lock screen opens when the limit is used up", locked);
        assertEquals(ProtectEyeActivity.class.getName(), locked.getComponent().getClassName());
        assertTrue(TimerLimitService.isShowingLimitTip);
        // The lock time must have been stored within the last 10 s of Robolectric's clock.
        assertTrue(ShadowSystem.currentTimeMillis() - SystemSettingHelper.getTimeOfLock(app) < 10000);

        ProtectEyeActivity lock = Robolectric.buildActivity(ProtectEyeActivity.class, locked).setup().get();
        Button result = (Button) lock.findViewById(R.id.compute_result_btn);
        int l = Integer.parseInt(((Button) lock.findViewById(R.id.compute_l_btn)).getText().toString());
        int r = Integer.parseInt(((Button) lock.findViewById(R.id.compute_r_btn)).getText().toString());
        // The quiz shows its two factors on buttons, and the expected entry is their product.
        int answer = l * r;

        // a wrong first digit is refused and cleared; back does not close the lock
        press(lock, ((answer < 10 ? answer : answer / 10) + 1) % 10);
        assertNotNull(result.getError());
        TestSupport.idle(1000);
        // After the error, the entry is expected to be empty again within the second of idle time.
        assertEquals("", result.getText().toString());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // Two-digit products are typed tens first, then units; a single-digit product needs only
        // the units press.
        if (answer >= 10) {
            press(lock, answer / 10);
        }
        press(lock, answer % 10);
        TestSupport.idle(1000);
        assertTrue("the right product unlocks", lock.isFinishing());
        assertFalse(TimerLimitService.isShowingLimitTip);
        // Unlocking resets the counter to 0; the default of -1 would show if the key had been
        // removed instead.
        assertEquals(0, sp.getInt("play_time", -1));
    }

    /** The app's code runs on Robolectric's clock (ShadowSystem), not the test's. */
    @Test
    public void lockOlderThanHalfAnHourUnlocksItself() {
        // Sets the lock to 31 minutes ago, one minute past the half-hour cutoff, so opening the
        // lock should finish it at once.
        SystemSettingHelper.setTimeOfLock(app, ShadowSystem.currentTimeMillis() - 31 * 60 * 1000L);
        sp.edit().putInt("play_time", 900).commit();
        TimerLimitService.isShowingLimitTip = true;
        ProtectEyeActivity lock = Robolectric.buildActivity(ProtectEyeActivity.class).setup().get();
        assertTrue(lock.isFinishing());
        assertFalse(TimerLimitService.isShowingLimitTip);
        assertEquals(0, sp.getInt("play_time", -1));

        SystemSettingHelper.setTimeOfLock(app, ShadowSystem.currentTimeMillis());
        // A lock from this moment is still active, so the screen stays open.
        assertFalse(Robolectric.buildActivity(ProtectEyeActivity.class).setup().get().isFinishing());
    }
}
