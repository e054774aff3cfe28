/*
 * Checks ThemeService against the server in two ways. Shown themes are posted page by page,
 * ordered by order number descending. Finishing the week's video pays coins only for the newest
 * theme, and only once. Results reach the test as EventBus events collected by ThemeList, and as
 * rows in the local coin table and on the user's coin relation. The coin test relies on App's
 * current theme: setNewEastTheme sets it from the home page row asynchronously, and the test then
 * switches it by hand before each setCurrentThemeFinished call. settle covers calls that leave no
 * result to wait for when they pay nothing.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.localserver.LocalServer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeServiceTest {

    /** Stands where AllOpenCourseActivity44 listens. */
    public static class ThemeList {
        /**
         * Events are kept in arrival order, so index 0 is the first page requested.
         */
        public final List<ThemeEvent<AVTheme>> events = new ArrayList<ThemeEvent<AVTheme>>();

        /**
         * EventBus finds this method by its onEventMainThread name and calls it on the main
         * thread.
         */
        public void onEventMainThread(ThemeEvent<AVTheme> event) {
            events.add(event);
        }
    }

    @Test
    public void shownThemesArePostedNewestFirstPageByPage() throws Exception {
        // Orders are 1, 3, 4 and 2. The order-4 theme is hidden, so the shown themes run Zoo (3),
        // Sea (2), Farm (1).
        theme("Farm", 1, "1");
        theme("Zoo", 3, "1");
        theme("Hidden", 4, "0");
        theme("Sea", 2, "1");
        final ThemeList list = new ThemeList();
        EventBus.getDefault().register(list);

        // Two themes from offset 0 give Zoo and Sea. Waiting for that event before asking from
        // offset 2 keeps the pages in order in the list.
        ThemeService.getTheme(2, 0);
        waitForEvents(list, 1);
        ThemeService.getTheme(2, 2);
        waitForEvents(list, 2);

        assertEquals(ThemeEvent.THEME_EVENT, list.events.get(0).getType());
        assertEquals("[Zoo, Sea]", titles(list.events.get(0).getList()));
        assertEquals("[Farm]", titles(list.events.get(1).getList()));
    }

    @Test
    public void theWeeklyVideoPaysItsCoinsOnceForTheNewestThemeOnly() throws Exception {
        LocalServer.start();
        // Farm has order 1 and Zoo order 2, so Zoo is the newest.
        AVTheme old = theme("Farm", 1, "1");
        AVTheme newest = theme("Zoo", 2, "1");
        // The user signed up here owns the coin relation and coin number checked at the end.
        AVUser user = new AVUser();
        user.setUsername("child");
        user.setPassword("secret");
        user.signUp();
        // The home page row names the newest theme and week 12. Both appear in the coin info
        // string.
        AndroidHomePage home = new AndroidHomePage();
        home.put("themeNew", newest);
        home.put("pushWeek", 12);
        home.save();
        // As the splash screen does on leaving: the newest theme becomes this week's.
        App.getInstance().setNewEastTheme();
        // setNewEastTheme sets the current theme asynchronously, so the test waits up to 5000 for
        // it.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return App.getInstance().getCurrentAVTheme() != null;
            }
        }, 5000);
        assertEquals(newest.getObjectId(), App.getInstance().getCurrentAVTheme().getObjectId());
        final String info = "第12期:Zoo-看视频";

        // Finishing the older theme pays nothing, and the local coin count stays 0.
        App.getInstance().setCurrentAVTheme(old);
        ThemeService.setCurrentThemeFinished(0);
        settle();
        assertEquals(0, DonutCoinDBControl.getInstanc().getNumOfDonutCoin());
        App.getInstance().setCurrentAVTheme(newest);
        // Finishing the newest theme writes a local coin row with the week and title info, awaited
        // up to 10000.
        ThemeService.setCurrentThemeFinished(0);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo(info) != null;
            }
        }, 10000);
        // A second finish for the same theme. After settle the server still shows one coin entry.
        ThemeService.setCurrentThemeFinished(0);
        settle();

        List<AVDonutCoin> coins = user.getRelation("myDonutCoin").getQuery(AVDonutCoin.class).find();
        assertEquals(1, coins.size());
        assertEquals(info, coins.get(0).getString(AVDonutCoin.COIN_INFO));
        // One entry of 5 coins, and the user's coin number reads 5.
        assertEquals(5, coins.get(0).getInt(AVDonutCoin.CHANGE_NUMBER));
        assertEquals(5, user.fetch().getInt("coinnumber"));
        DonutCoinDBModel local = DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo(info);
        // The local row is stored with isShowCoin false.
        assertFalse(local.isShowCoin());
        assertEquals(1, DonutCoinDBControl.getInstanc().getNumOfDonutCoin());
    }

    /** Lets a background round trip end (setCurrentThemeFinished runs on its own thread). */
    private static void settle() throws Exception {
        // The sleep lets the background thread finish its round trip. TestSupport.idle(1000)
        // follows for any work that thread hands on.
        Thread.sleep(1500);
        TestSupport.idle(1000);
    }

    /**
     * isShow is stored as the string "1" or "0", not as a boolean.
     */
    private static AVTheme theme(String title, int orderNumber, String isShow) throws Exception {
        AVTheme theme = new AVTheme();
        theme.put(AVTheme.TITLE, title);
        theme.put(AVTheme.ORDER_NUMBER, orderNumber);
        theme.put(AVTheme.IS_SHOW, isShow);
        theme.save();
        return theme;
    }

    /**
     * List.toString renders the titles as "[Zoo, Sea]", the form the assertions compare.
     */
    private static String titles(List<AVTheme> themes) {
        List<String> titles = new ArrayList<String>();
        for (AVTheme t : themes) {
            titles.add(t.getString(AVTheme.TITLE));
        }
        return titles.toString();
    }

    private static void waitForEvents(final ThemeList list, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks for an exact count, not a minimum. If more events arrive than expected,
                // the wait keeps failing until its 5000 limit.
                return list.events.size() == count;
            }
        }, 5000);
    }
}
