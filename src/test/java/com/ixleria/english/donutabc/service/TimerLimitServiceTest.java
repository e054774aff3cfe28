/*
 * Runs TimerLimitService against a faked top screen and checks when it adds seconds to the
 * play_time preference. Seconds count only under a set limit and only on a study screen, and never
 * after destroy. While the service runs, the test switches the limit through SystemSettingHelper
 * and the top screen through TestSupport, sampling play_time between sleeps.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TimerLimitServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    private int playTime() {
        // -1 marks a missing key, kept apart from a counted zero.
        return sp.getInt("play_time", -1);
    }

    @Test
    public void countsPlaySecondsOnStudyScreensUnderALimitOnly() throws Exception {
        // 500 seconds left over from an earlier day. The first start clears it to 0.
        sp.edit().putInt("play_time", 500).commit();
        SystemSettingHelper.setLimitTime(app, "30");
        // The login screen on top does not count as play.
        TestSupport.topScreen("com.ixleria.english.donutabc.ui.entry.EntryLoginActivity");
        ServiceController<TimerLimitService> service =
                Robolectric.buildService(TimerLimitService.class).create().startCommand(0, 1);
        assertEquals("yesterday's play time is cleared on the first start of a day", 0, playTime());
        Thread.sleep(2500);
        assertEquals("login is no play time", 0, playTime());

        // With the home screen on top, the count must reach 2 within 6000.
        TestSupport.topScreen("com.ixleria.english.donutabc.ui.home.HomeActivity40");
        TestSupport.waitFor(() -> playTime() >= 2, 6000);

        // "0" means no limit. The 1500 ms sleep lets a tick already under way land before the
        // baseline is taken.
        SystemSettingHelper.setLimitTime(app, "0");
        Thread.sleep(1500);
        int unlimited = playTime();
        Thread.sleep(2500);
        assertEquals("no limit, no counting", unlimited, playTime());

        // The limit is restored before destroy, so a count that stays put afterwards shows that
        // destroy stopped it, not a missing limit.
        SystemSettingHelper.setLimitTime(app, "30");
        service.destroy();
        int stopped = playTime();
        Thread.sleep(2500);
        assertEquals("a stopped service counts no more", stopped, playTime());
        // No activity was started during the run.
        assertNull(TestSupport.nextStarted(0));
    }
}
