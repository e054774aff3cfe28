/*
 * Checks that the game-finished callback awards coins once. A saved theme is set as both newest
 * and current with push week 3, and the game screen is started for game 4. After setGameFinished,
 * exactly one coin record worth 10 should appear and achievement 9 should count one completion.
 */
package com.ixleria.english.donutabc.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTestGameActivityTest {

    @Test
    public void finishingTheThemeGameEarnsTheWeeklyCoinsAndCountsTheAchievement() throws Exception {
        AVTheme theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.save();
        // The newest and current theme point at the same saved object, and its title ends up in
        // the coin record's text.
        App.getInstance().setNewEastTheme(theme);
        App.getInstance().setCurrentAVTheme(theme);
        App.getInstance().setPushWeek(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameTestGameActivity.class);
        intent.putExtra("order", 4);
        intent.putExtra("title", "title");
        intent.putExtra("zippath", "/sdcard/theme/playing_4.donut");
        Robolectric.buildActivity(GameTestGameActivity.class, intent).setup();

        // The game engine's callback when the child finishes.
        GameTestGameActivity.setGameFinished();
        final DonutCoinDBControl coins = DonutCoinDBControl.getInstanc();
        // The coin text is built from week and title: week 3 and title Zoo give 第3期:Zoo-玩游戏. The
        // write is asynchronous, so the test polls for it for up to 10 s.
        TestSupport.waitFor(() -> coins.getDonutCoinDBModelByCoinInfo("第3期:Zoo-玩游戏") != null, 10000);

        List<DonutCoinDBModel> records = coins.findDonutCoinDBModels();
        // Exactly one record guards against the reward being written twice for a single finish.
        assertEquals(1, records.size());
        assertEquals(10, records.get(0).getChangNumber());
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(9).getIsAchievementCompletedNum());
    }
}
