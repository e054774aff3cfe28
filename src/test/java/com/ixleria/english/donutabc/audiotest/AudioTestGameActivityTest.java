/*
 * Calls the speaking-test screen's static completion callbacks and checks what they write. One
 * test expects a weekly coin record plus an achievement count, and the other expects the speaking
 * time in today's report row.
 */
package com.ixleria.english.donutabc.audiotest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioTestGameActivityTest {

    @Test
    public void finishingTheSpeakingTestEarnsTheWeeklyCoinsAndCountsTheAchievement() throws Exception {
        // The theme title and the push week make up the coin record's info: week 3 and Zoo both
        // appear in the key awaited below.
        AVTheme theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.save();
        App.getInstance().setNewEastTheme(theme);
        App.getInstance().setCurrentAVTheme(theme);
        App.getInstance().setPushWeek(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioTestGameActivity.class);
        // The screen is set up with the extras it reads at launch: level, title and zippath.
        intent.putExtra("level", 7);
        intent.putExtra("title", "Zoo talk");
        intent.putExtra("zippath", "/sdcard/theme/speaking_7.donut");
        Robolectric.buildActivity(AudioTestGameActivity.class, intent).setup();

        // The game engine's callbacks when the child finishes.
        AudioTestGameActivity.setAudioTestFinished();
        final DonutCoinDBControl coins = DonutCoinDBControl.getInstanc();
        // The record is written in the background, so the test waits for it by its info key.
        TestSupport.waitFor(() -> coins.getDonutCoinDBModelByCoinInfo("第3期:Zoo-练口语") != null, 10000);

        List<DonutCoinDBModel> records = coins.findDonutCoinDBModels();
        // There must be exactly one record of 10 coins, and achievement 6 must count this test
        // once.
        assertEquals(1, records.size());
        assertEquals(10, records.get(0).getChangNumber());
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(6).getIsAchievementCompletedNum());
    }

    @Test
    public void theSpeakingTimeIsWrittenToTodaysReport() throws Exception {
        // The 95 is stored as the report's audio time.
        AudioTestGameActivity.updateSpeakGameTime(0, 95, 0);
        final ResultReportDBControl reports = ResultReportDBControl.getInstanc();
        // The report is written in the background, and exactly one row must appear.
        TestSupport.waitFor(() -> reports.findResultReport() != null && reports.findResultReport().size() == 1, 10000);

        ResultReportDBModel report = reports.findResultReport().get(0);
        assertEquals(95, report.getAudioTime());
        // The row is dated today in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), report.getCreateDate());
    }
}
