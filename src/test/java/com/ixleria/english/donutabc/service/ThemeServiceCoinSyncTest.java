package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.synchronization.SyncDonutCoin;
import com.ixleria.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeServiceCoinSyncTest {

    @Test
    public void theWeeklyCoinRecordOfALoggedInUserSyncsWithoutASecondCopy() throws Exception {
        LocalServer.start();
        AVUser user = new AVUser();
        user.setUsername("child");
        user.setPassword("secret");
        user.signUp();
        AVTheme theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.save();
        App.getInstance().setNewEastTheme(theme);
        App.getInstance().setCurrentAVTheme(theme);
        App.getInstance().setPushWeek(3);
        final DonutCoinDBControl local = DonutCoinDBControl.getInstanc();
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_GAME);
        TestSupport.waitFor(() -> local.getDonutCoinDBModelByCoinInfo("第3期:Zoo-玩游戏") != null, 10000);

        // The coin log sync (run by the open-class and home screens) finds the record on both sides.
        new SyncDonutCoin().run();

        assertEquals(1, user.getRelation("myDonutCoin").getQuery(AVDonutCoin.class).count());
        assertEquals(1, local.getNumOfDonutCoin());
        assertEquals(10, user.fetch().getInt("coinnumber"));
    }
}
