/*
 * Tests the coin centre's three pages (earn, buy and unlock) and holds helpers that other screen
 * tests reuse. loggedIn, serverCoins and earnedYesterday prepare and read the server side. open
 * launches the screen through its static launcher, and list and rowButton reach the rows of a
 * page. settle and shown wait for, and detect, work that crosses threads and HTTP. The tests check
 * that each reward pays by its rule, that an order credits nothing until a payment answer says
 * paid, and that an unaffordable unlock changes nothing.
 */
package com.ixleria.english.donutabc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVStoreConfig;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.ui.dialog.CourseGetCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.PayChannelDialog;
import com.ixleria.english.donutabc.ui.dialog.PurchaseSuccessDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.LoginSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.RegisterSuccessRewardDialog;
import com.ixleria.english.donutabc.wxapi.WXPayEntryActivity;
import com.ixleria.localserver.LocalServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    /** A logged-in user holding coins on the server, and the local coin and order servers. */
    public static AVUser loggedIn(int coins) throws Exception {
        LocalServer.start();
        AVUser user = new AVUser();
        user.setUsername("mum");
        user.setPassword("secret1");
        user.setMobilePhoneNumber("13800000000");
        user.put("coinnumber", coins);
        user.signUp();
        return user;
    }

    /**
     * Fetches a fresh copy by object id, so the value comes from the server and not from the user
     * object the test holds.
     */
    public static int serverCoins(AVUser user) throws Exception {
        AVObject stored = AVObject.createWithoutData("_User", user.getObjectId());
        stored.fetch();
        return stored.getInt("coinnumber");
    }

    /** Moves the user's coin records of coinInfo back by one day, as if earned yesterday. */
    public static void earnedYesterday(String coinInfo) throws Exception {
        AVQuery<AVObject> query = AVQuery.getQuery("DonutCoin");
        query.whereEqualTo("coinInfo", coinInfo);
        for (AVObject record : query.find()) {
            record.put("changDate", new Date(new Date().getTime() - 24L * 3600 * 1000));
            record.save();
        }
    }

    /**
     * Launches through toTaskActivityByIndex from a plain host, then builds the screen from the
     * intent it started, so the tab extra is the one the app sets.
     */
    static TaskActivity open(int tab) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TaskActivity.toTaskActivityByIndex(host, tab);
        return Robolectric.buildActivity(TaskActivity.class, TestSupport.nextStarted(1000)).setup().get();
    }

    /** The list of tab page (0 earn, 1 buy). */
    public static ListView list(TaskActivity screen, int page) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.task_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View lv = pager.getChildAt(i).findViewById(R.id.task_lv);
            Class<?> adapter = page == 0 ? TaskListView3Adapter.class : TaskListView1Adapter.class;
            if (lv != null && adapter.isInstance(TestSupport.rows(((PullToRefreshListView) lv).getRefreshableView()))) {
                return ((PullToRefreshListView) lv).getRefreshableView();
            }
        }
        throw new AssertionError("no list for page " + page);
    }

    /** Runs the main looper for ms of real time, for work that goes over threads and HTTP. */
    public static void settle(long ms) throws Exception {
        // wall clock: System.nanoTime() in com.ixleria classes reads Robolectric's clock
        long end = new Date().getTime() + ms;
        // Each round idles the looper with 50 and then sleeps 20 ms of real time. settle(1200)
        // therefore runs at most about 1200 / 20 = 60 rounds.
        while (new Date().getTime() < end) {
            TestSupport.idle(50);
            Thread.sleep(20);
        }
    }

    public static boolean shown(Class<?> dialogClass) {
        // Scans every shown dialog, not only the latest, since another dialog may open after the
        // one sought.
        for (Object d : ShadowDialog.getShownDialogs()) {
            if (dialogClass.isInstance(d)) {
                return true;
            }
        }
        return false;
    }

    public static Button rowButton(ListView list, int position, int buttonId) {
        // Builds a fresh row view from the adapter on each call, so it reflects current data.
        // Callers call it again rather than keep the button.
        return (Button) TestSupport.rows(list).getView(position, null, list).findViewById(buttonId);
    }

    @Test
    public void tabsAndLinksOfTheCoinCentre() throws Exception {
        // Opening with tab 1 lands on page 1. The tab buttons then move to pages 2 and 0.
        TaskActivity screen = open(1);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.task_vp);
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.task_tab_unlock_rl).performClick();
        assertEquals(2, pager.getCurrentItem());
        screen.findViewById(R.id.task_tab_earn_rl).performClick();
        assertEquals(0, pager.getCurrentItem());

        screen.findViewById(R.id.task_todetail_text).performClick();
        // Each link starts its own screen, checked right after its click before the next one.
        assertEquals(DonutCoinDetailActivity.class.getName(), TestSupport.nextStarted(1000).getComponent().getClassName());
        screen.findViewById(R.id.task_duihuan_text).performClick();
        assertEquals(ExchangeCodeActivity.class.getName(), TestSupport.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void dailyLoginRewardPaysOnceADay() throws Exception {
        AVUser user = loggedIn(0);
        TaskActivity screen = open(0);
        final ListView earn = list(screen, 0);
        // Row 5 is the daily-login task. Its button shows the claim text only once the coin data
        // has loaded.
        TestSupport.waitFor(() -> "领取".contentEquals(rowButton(earn, 5, R.id.task_listview3_item_btn).getText()), 5000);

        rowButton(earn, 5, R.id.task_listview3_item_btn).performClick();
        // A claim pays 3 coins on the server. The button then shows the claimed text and is
        // disabled.
        TestSupport.waitFor(() -> serverCoins(user) == 3, 5000);
        TestSupport.waitFor(() -> shown(LoginSuccessRewardDialog.class), 3000);
        TestSupport.waitFor(() -> "已领取".contentEquals(rowButton(earn, 5, R.id.task_listview3_item_btn).getText()), 5000);
        assertFalse(rowButton(earn, 5, R.id.task_listview3_item_btn).isEnabled());

        settle(1200); // past the 1 s cache of the coin request
        // Called directly, since the disabled button cannot be clicked again.
        TaskEarnService.doEarnTask(screen, screen.handler, TaskEarnService.TASK_EARN1);
        settle(3000);
        assertEquals("a second time today pays nothing", 3, serverCoins(user));

        earnedYesterday("每日登录");
        TaskEarnService.doEarnTask(screen, screen.handler, TaskEarnService.TASK_EARN1);
        // With today's record backdated, the same task pays again: 3 + 3 = 6.
        TestSupport.waitFor(() -> serverCoins(user) == 6, 5000);
    }

    @Test
    public void registrationRewardPaysOnceOnly() throws Exception {
        AVUser user = loggedIn(0);
        TaskActivity screen = open(0);
        final ListView earn = list(screen, 0);
        // Row 3 is the registration task.
        TestSupport.waitFor(() -> "去注册".contentEquals(rowButton(earn, 3, R.id.task_listview3_item_btn).getText()), 5000);

        rowButton(earn, 3, R.id.task_listview3_item_btn).performClick();
        TestSupport.waitFor(() -> serverCoins(user) == 50, 5000);
        TestSupport.waitFor(() -> shown(RegisterSuccessRewardDialog.class), 3000);

        // Backdating would let a daily task pay again, so an unchanged 50 shows this reward is not
        // tied to the day.
        earnedYesterday("注册多纳账号");
        settle(1200); // past the 1 s cache of the coin request
        TaskEarnService.doEarnTask(screen, screen.handler, TaskEarnService.TASK_EARN4);
        settle(3000);
        assertEquals("once ever, not once a day", 50, serverCoins(user));
    }

    @Test
    public void theVideoTaskOfAThemeWithoutVideosKeepsTheCoinCentreOpen() throws Exception {
        loggedIn(0);
        AVTheme theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.save();
        // A theme saved with only a title and set as the app's newest theme, so the video task has
        // no videos.
        App.getInstance().setNewEastTheme(theme);
        TaskActivity screen = open(0);
        final ListView earn = list(screen, 0);
        // Row 2 is the video task. Its button must be enabled and show the task text before the
        // click.
        TestSupport.waitFor(() -> rowButton(earn, 2, R.id.task_listview3_item_btn).isEnabled()
                && "做任务".contentEquals(rowButton(earn, 2, R.id.task_listview3_item_btn).getText()), 5000);

        rowButton(earn, 2, R.id.task_listview3_item_btn).performClick();
        settle(1000);
        assertFalse(screen.isFinishing());
    }

    /** The buy tab with one store item (300 + 30 coins for 30) ready to buy. */
    private static ListView store() throws Exception {
        // One store item: 300 coins plus 30 extra for an amount of 30, expected as the single row
        // on the buy page.
        AVStoreConfig config = new AVStoreConfig();
        config.put("platform", 2);
        config.put("order", 1);
        config.put("getCoin", 300);
        config.put("extAddCoin", 30);
        config.put("amount", 30);
        config.save();
        final TaskActivity screen = open(1);
        // Both the row and an enabled buy button must be ready before a test clicks it.
        TestSupport.waitFor(() -> TestSupport.rows(list(screen, 1)).getCount() == 1
                && rowButton(list(screen, 1), 0, R.id.task_listview1_item_btn).isEnabled(), 5000);
        return list(screen, 1);
    }

    @Test
    public void storeOrderAddsNoCoinsWithoutAPaidAnswer() throws Exception {
        AVUser user = loggedIn(0);
        ListView store = store();
        // Base coins, a plus sign, two spaces, then the extra coins.
        assertEquals("300+  30", ((TextView) TestSupport.rows(store).getView(0, null, store)
                .findViewById(R.id.task_listview1_item_text)).getText().toString());

        rowButton(store, 0, R.id.task_listview1_item_btn).performClick();
        PayChannelDialog channels = (PayChannelDialog) ShadowDialog.getLatestDialog();
        channels.findViewById(R.id.paychannel_zfb).performClick();
        // Until testAnswersPaid is set, the Alipay answer is not paid, so the cancel-or-fail toast
        // shows.
        TestSupport.waitFor(() -> "支付取消或失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        AVObject order = AVQuery.getQuery("DonutOrder").getFirst();
        // The order is stored before payment, with its total as a string (300 + 30 = "330") and
        // orderState 0.
        assertEquals("330", order.getString("getCoin"));
        assertEquals(0, order.getInt("orderState"));
        settle(1000);
        // An unpaid order adds no coins.
        assertEquals(0, serverCoins(user));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog);

        // From here the Alipay hook answers paid, and the same clicks end in the purchase dialog.
        PayTask.testAnswersPaid = true;
        rowButton(store, 0, R.id.task_listview1_item_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paychannel_zfb).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog, 5000);
    }

    /** Buys the store item by WeChat Pay; WeChat's answer opens the app's entry screen, which closes. */
    private static void payByWeChat(ListView store) throws Exception {
        rowButton(store, 0, R.id.task_listview1_item_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.paychannel_wx).performClick();
        Intent answer = TestSupport.nextStarted(5000);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The entry screen must finish itself once it has passed the answer on.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void aWeChatPaymentAnswerReachesTheCoinCentre() throws Exception {
        loggedIn(0);
        ListView store = store();
        payByWeChat(store);
        assertEquals("支付取消或失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog);

        // With WeChat's hook answering paid, the second run reaches the purchase dialog.
        WXAPIFactory.testAnswersPaid = true;
        payByWeChat(store);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog, 5000);
        assertEquals("the kept order is done", "#", SystemSettingHelper.getWXPayObjectId(App.ctx));
    }

    @Test
    public void unlockAllNeedsItsPriceInCoins() throws Exception {
        // Holds 10 coins, which the test expects to fall short of the unlock price.
        AVUser user = loggedIn(10);
        TaskActivity screen = open(2);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.task_vp);
        View unlockAll = null;
        // Only a copy with a click listener counts, so pager children whose button has none are
        // skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.task_tab_unlock_all_btn);
            if (b != null && b.hasOnClickListeners()) {
                unlockAll = b;
            }
        }
        unlockAll.performClick();
        CourseGetCoinDialog dialog = (CourseGetCoinDialog) ShadowDialog.getLatestDialog();
        // Gives any server call started by the click time to land before the balance is read.
        TestSupport.idle(500);
        user.fetch();
        assertEquals(10, user.getInt("coinnumber"));
        assertTrue(user.getString("unlockLevel1") == null || user.getString("unlockLevel1").contains("0"));

        // The dialog's recharge button moves the pager to the buy page, index 1.
        dialog.findViewById(R.id.dialog_course_getcoin_torechange_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
    }
}
