/*
 * Runs LearnAchievementService under Robolectric with a faked top task and a stored learn_time,
 * and checks when the daily half-hour achievement at index 12 is recorded. The service counts
 * seconds into learn_time while a study screen is on top. A stored learn_date from an earlier day
 * makes it start the count over. The first test waits for the service to stop itself. The second
 * waits long enough that a kept count would have crossed the threshold.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LearnAchievementServiceTest {

    @Test
    public void halfAnHourOfStudyInADayEarnsTheDailyAchievement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // 1798 seconds is two short of half an hour, so the achievement can only appear after the
        // service counts.
        sp.edit().putInt("learn_time", 1798).commit();
        // Makes the home screen the top task that the service reads from ActivityManager.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.ixleria.english.donutabc.ui.home.HomeActivity40");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        final ServiceController<LearnAchievementService> service =
                Robolectric.buildService(LearnAchievementService.class).create().startCommand(0, 1);
        // After half a second the count cannot yet have reached 1800.
        Thread.sleep(500);
        assertNull("not yet: 1799 seconds", AchievementDBControl.getInstanc().findAchievementByIndex(12));

        // The service stops itself once the day's goal is met. By then the achievement is stored
        // with one completion and the count has passed 1799.
        TestSupport.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 6000);
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(12).getIsAchievementCompletedNum());
        assertTrue(sp.getInt("learn_time", 0) > 1799);
        service.destroy();
    }

    @Test
    public void yesterdaysStudyTimeDoesNotCountTowardsTodaysAchievement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // learn_date is the year times 1000 plus the day of the year. Day numbers stay below 1000,
        // so each date maps to one number, and yesterday's marks the stored seconds as belonging
        // to an earlier day.
        sp.edit().putInt("learn_time", 1798)
                .putInt("learn_date", yesterday.get(Calendar.YEAR) * 1000 + yesterday.get(Calendar.DAY_OF_YEAR)).commit();
        TestSupport.topScreen("com.ixleria.english.donutabc.ui.home.HomeActivity40");

        ServiceController<LearnAchievementService> service =
                Robolectric.buildService(LearnAchievementService.class).create().startCommand(0, 1);
        // 3.5 s is enough to push a kept 1798 past 1800, so a missing achievement means the count
        // was reset.
        Thread.sleep(3500);
        assertNull(AchievementDBControl.getInstanc().findAchievementByIndex(12));
        service.destroy();
    }
}
