/*
 * Drives HomeActivity40 under Robolectric against data seeded through the AV object classes,
 * covering what the home screen shows, the startup chain of dialogs, daily rewards and prompts,
 * and where each button leads. Each test saves its seeds first, then builds and sets up the
 * activity, then waits for asynchronous loading with TestSupport.waitFor before asserting, because
 * content and dialogs arrive after setup() returns. Dialog checks read Robolectric's list of shown
 * dialogs, which keeps every dialog shown during a test, so counts span several launches.
 * Day-based behaviour is driven by advancing ShadowSystemClock and cycling pause() and resume() on
 * the same controller.
 */
package com.ixleria.english.donutabc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.achieve.AchievementActivityL_new;
import com.ixleria.english.donutabc.achieve.DialogCompleteAchievement_new;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.my.MyActivity;
import com.ixleria.english.donutabc.packgame.ParkGameActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.reading.AllPictureBookActivityNew;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.theme.AllOpenCourseActivity44;
import com.ixleria.english.donutabc.ui.dialog.BlackListDialog;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog1;
import com.ixleria.english.donutabc.ui.dialog.ShutDownDialog;
import com.ixleria.english.donutabc.ui.dialog.UnBindingMobileDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.VersionUpdateDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBindingMbileActivity2;
import com.ixleria.english.donutabc.ui.preference.CourseIntroActivity;
import com.ixleria.english.donutabc.ui.preference.MeActivity20;
import com.ixleria.english.donutabc.ui.preference.MessageBoxActivity;
import com.ixleria.english.donutabc.ui.view.BadgeView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.video.VideoActivityNew;
import com.ixleria.localserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivity40Test {

    /**
     * Application context, used for SystemSettingHelper reads and for system services such as
     * connectivity.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Started before any seed is saved or any activity is built, since every test begins by
        // saving or signing up.
        LocalServer.start();
        // Granted before the catalogue is built and before any activity is created, so the app
        // finds both storage permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the course catalogue as the splash screen builds it
        AppService.getUnitManager();
        CourseManager101.initFromJson();
    }

    @Test
    public void homeShowsLevelsOpenClassBooksAndGift() throws Exception {
        AVTheme theme = theme();
        homePage(theme).save();
        // Slot (isTuiJian) and lock values are chosen so each home slot shows a different state:
        // slot 5 fills the limited-free title, and slots 1, 2 and 3 land on rows r1 to r3 with
        // lock 1, 2 and 0, checked below as the plain lock, the share lock and no visible lock.
        book(5, 0, 1, "Limited free");
        book(1, 1, 2, "To buy");
        book(2, 2, 3, "To share");
        book(3, 0, 4, "Free");

        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        final TextView limited = (TextView) home.findViewById(R.id.home40l_current_story_limit_title);
        // Books load after setup() returns, so the test waits up to 10 seconds for the slot-5
        // title before any check.
        TestSupport.waitFor(() -> "Limited free".equals(limited.getText().toString()), 10000);

        // No user is signed in here, so the default parents' picture is expected.
        assertEquals(R.drawable.user_image_default_parents,
                shadowOf(((ImageView) home.findViewById(R.id.home40_me_icon)).getDrawable()).getCreatedFromResId());
        // Six level entries come from the catalogue built in setUp; CourseIntroActivityTest's text
        // also speaks of 6 levels.
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.home_course_list)).getChildCount());
        assertEquals("New class every Friday", text(home, R.id.home_openclass_updateboard));
        assertEquals("Fans gift", text(home, R.id.home40_gift_name));
        assertEquals(theme.getObjectId(), App.getInstance().getNewEastTheme().getObjectId());
        // 12 is the pushWeek seeded by homePage().
        assertEquals(12, App.getInstance().getPushWeek());
        assertLock(home, R.id.home40l_current_story_lock_r1, R.drawable.storybook_lock);
        assertLock(home, R.id.home40l_current_story_lock_r2, R.drawable.storybook_lock_share);
        // Book 4 has lock 0, so row r3's lock image is invisible rather than gone.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home40l_current_story_lock_r3).getVisibility());
    }

    @Test
    public void startupOffersTheUpdateThenTheBulletin() throws Exception {
        // A connected Wi-Fi network is reported before launch; the update offer below is made with
        // it in place.
        wifi();
        AVUpdateInfo update = new AVUpdateInfo();
        // 99 is above the app's own version code, so the update counts as newer; notNewer() uses
        // the exact installed code for the opposite case.
        update.put(AVUpdateInfo.VERSION, 99);
        update.put(AVUpdateInfo.DOWN_URL, "http://127.0.0.1:9/DonutABC.apk");
        update.save();
        AVAnnounce announce = new AVAnnounce();
        announce.put("type", 1);
        announce.put("AnnounceNo", 5);
        announce.put("title", "Holiday notice");
        announce.put("btnTitle", "知道了");
        announce.save();
        // The bulletin reaches the home page through its AnnounceData relation, not as a plain
        // field.
        AndroidHomePage page = homePage(null);
        page.getRelation("AnnounceData").add(announce);
        page.save();

        // first start: the newer version is offered and downloads through UpdateService
        Robolectric.buildActivity(HomeActivity40.class).setup();
        VersionUpdateDialog offer = waitForDialog(VersionUpdateDialog.class);
        // Clicking the offer's button must start UpdateService with the seeded address and version
        // as extras.
        offer.findViewById(R.id.dialog_version_update_btn).performClick();
        Intent download = startedService(UpdateService.class);
        assertNotNull(download);
        assertEquals("http://127.0.0.1:9/DonutABC.apk", download.getStringExtra("downUrl"));
        assertEquals(99, download.getIntExtra("version", 0));
        // On the launch that offers the update, the bulletin is not shown at all.
        assertNull(lastShown(BulletinBoardDialog1.class));

        // next start: the bulletin, remembered by its number
        Robolectric.buildActivity(HomeActivity40.class).setup();
        BulletinBoardDialog1 bulletin = waitForDialog(BulletinBoardDialog1.class);
        assertEquals("Holiday notice", ((TextView) bulletin.findViewById(R.id.dialog_notice_title_tv)).getText().toString());
        // The shown bulletin's AnnounceNo, 5, is stored as soon as it is shown, before any button
        // is pressed.
        assertEquals(5, SystemSettingHelper.getAnnounecNo(app));

        // "don't show again": the same bulletin stays away on the next start
        bulletin.findViewById(R.id.dialog_notice_box).performClick();
        // The box is ticked first and the button then closes the dialog; with this order the
        // bulletin is held back on the next start.
        bulletin.findViewById(R.id.dialog_notice_btn).performClick();
        assertFalse(bulletin.isShowing());
        Robolectric.buildActivity(HomeActivity40.class).setup();
        settle();
        // Shown dialogs are never reset in this test, so one in total across three launches means
        // the first and third launches showed none.
        assertEquals(1, shown(BulletinBoardDialog1.class));
    }

    @Test
    public void shutdownNoticeClosesTheApp() throws Exception {
        // Saved so the version check has an entry to compare with, one equal to the app's version.
        notNewer().save();
        AndroidHomePage page = homePage(null);
        page.put("ShutDown", true);
        page.save();
        // the version check finds nothing newer and hands on to the notices
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();

        ShutDownDialog notice = waitForDialog(ShutDownDialog.class);
        notice.findViewById(R.id.dialog_shutdown_btn).performClick();
        // idle(100) lets the click's follow-up work run before finishing is checked.
        TestSupport.idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void blacklistedUserIsLockedOutAlsoOffline() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("rejected");
        user.setPassword("secret");
        // A REJECT value of -1 marks the account as blacklisted here; signUp() also leaves the
        // user signed in.
        user.put(User.REJECT, -1);
        user.signUp();

        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        // No wait: the lock dialog is already shown when setup() returns.
        BlackListDialog lock = (BlackListDialog) lastShown(BlackListDialog.class);
        assertNotNull(lock);
        assertTrue(SystemSettingHelper.getIsInBlacklist(app));
        // A full back press, down then up, must leave the dialog showing; only its button ends the
        // app.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.isShowing());
        lock.findViewById(R.id.dialog_blacklist_btn).performClick();
        // idle(100) lets the button's follow-up run before finishing is checked.
        TestSupport.idle(100);
        assertTrue(home.isFinishing());

        // offline the stored verdict still locks the app
        ShadowDialog.reset();
        // Clearing the shown-dialog list above makes the next lastShown() see only dialogs from
        // the second launch.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the dialog must come from the verdict
        // SystemSettingHelper stored during the first launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HomeActivity40.class).setup();
        assertNotNull(lastShown(BlackListDialog.class));
    }

    @Test
    public void signInRewardPaysOncePerDay() throws Exception {
        AVUser user = signUp("reader");
        // The server time is fetched before launch; the reward checks and the record made below
        // use App.getServerTime().
        syncServerClock();

        // on the day the account was made, the registration reward, once
        ActivityController<HomeActivity40> home = Robolectric.buildActivity(HomeActivity40.class).setup();
        // 50 coins is the registration reward; up to 20 seconds are allowed for the server round
        // trips.
        TestSupport.waitFor(() -> coinsOf(user) == 50, 20000);
        settle();
        // A resume re-runs the daily check on the same activity; the balance and the single
        // registration record must not change.
        home.pause().resume();
        settle();
        assertEquals(50, coinsOf(user));
        assertEquals(1, records("注册多纳账号"));

        // next day, already signed in (recorded as the app records it, at the server's time)
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // A daily-login record for 3 coins is saved directly, as if the app had already paid for
        // this day.
        AVDonutCoin signIn = new AVDonutCoin();
        signIn.put(AVDonutCoin.CHANGE_DATE, App.getInstance().getServerTime());
        signIn.put(AVDonutCoin.COIN_INFO, "每日登录");
        signIn.put(AVDonutCoin.CHANGE_NUMBER, 3);
        final boolean[] saved = {false};
        UserService.addDonutCoinRecord(user, signIn, new SaveCallback() {
            @Override
            public void done(AVException e) {
                saved[0] = e == null;
            }
        });
        // Saving is asynchronous, so the callback's flag is awaited before the resume below looks
        // for the record.
        TestSupport.waitFor(() -> saved[0], 10000);
        home.pause().resume();
        settle();
        // Still 50: the record for this day stops a second payment, and the direct record itself
        // did not raise coinnumber.
        assertEquals(50, coinsOf(user));

        // the day after, the daily sign-in reward
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        home.pause().resume();
        // 50 plus the daily 3 gives 53, and there are two daily records: the one saved directly
        // and the one the app adds.
        TestSupport.waitFor(() -> coinsOf(user) == 53, 20000);
        assertEquals(2, records("每日登录"));
    }

    @Test
    public void newMessageShowsTheBadgeAndOpensTheInbox() throws Exception {
        // An order-3 message equals the stored maximum of 3, so nothing is unseen and no badge
        // appears.
        message(3);
        // the inbox keeps the highest order the user has seen
        SystemSettingHelper.setMessageBoxMaxOrder(app, 3);
        ActivityController<HomeActivity40> controller = Robolectric.buildActivity(HomeActivity40.class).setup();
        HomeActivity40 home = controller.get();
        settle();
        assertNull(badge(home));

        // Order 4 exceeds the stored maximum; the resume picks it up and the badge turns visible.
        message(4);
        controller.pause().resume();
        TestSupport.waitFor(() -> badge(home) != null && badge(home).getVisibility() == View.VISIBLE, 10000);
        // 1100 ms of idle before the click, as before every home-button click in this class.
        TestSupport.idle(1100);
        home.findViewById(R.id.home_tomessage_btn).performClick();
        assertStarted(MessageBoxActivity.class);
    }

    @Test
    public void thirdPartyUserIsAskedToBindAPhoneOnceADay() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("wechat-user");
        user.setPassword("secret");
        // FROM marks the account as coming from another platform, and unlike signUp() no phone
        // number is set.
        user.put(User.FROM, "weixin");
        user.signUp();
        syncServerClock();
        ActivityController<HomeActivity40> home = Robolectric.buildActivity(HomeActivity40.class).setup();
        // The prompt is expected on the return to home, so the first launch is only left to run
        // for a second.
        TestSupport.idle(1000);

        // back on home: the prompt, which leads to the binding screen
        home.pause().resume();
        UnBindingMobileDialog prompt = waitForDialog(UnBindingMobileDialog.class);
        prompt.findViewById(R.id.dialog_bindingmobile_btn).performClick();
        assertStarted(EntryBindingMbileActivity2.class);
        // Same day again: the count of shown prompts must stay at 1.
        home.pause().resume();
        settle();
        assertEquals(1, shown(UnBindingMobileDialog.class));

        // One day later the resume shows the prompt a second time; settle() then checks that no
        // third copy follows.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        home.pause().resume();
        TestSupport.waitFor(() -> shown(UnBindingMobileDialog.class) == 2, 10000);
        settle();
        assertEquals(2, shown(UnBindingMobileDialog.class));
    }

    @Test
    public void backTwiceAsksThenExits() throws Exception {
        // A second activity below home, to check that exit closes every open screen and not only
        // home.
        Activity below = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        // 2500 ms of idle lets startup work finish before the first press.
        TestSupport.idle(2500);

        back(home);
        // The first press only shows a toast; no dialog and no finishing.
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertNull(lastShown(AlertDialog.class));
        assertFalse(home.isFinishing());

        back(home);
        // The second press asks with an AlertDialog, whose positive button finishes both
        // activities.
        AlertDialog confirm = (AlertDialog) lastShown(AlertDialog.class);
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertTrue(home.isFinishing());
        assertTrue("every open screen closes", below.isFinishing());
    }

    @Test
    public void giftOpensTheFansPageForSignedInUsers() throws Exception {
        homePage(theme()).save();
        AVAds ads = new AVAds();
        // The ad's hrefUrl holds #1, #2 and #3, which the app replaces with the user's objectId,
        // the text android and the ad's describe value, as the final assertion spells out.
        ads.put("describe", "纳粉福利");
        ads.put("publishType", 0);
        ads.put("newType", 2);
        ads.put("hrefUrl", "http://127.0.0.1:9/fans?userid=#1&plated=#2&from=#3");
        ads.save();
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        final View gift = home.findViewById(R.id.home40_gift_icon);
        // The gift icon's tag being set marks the ad as loaded.
        TestSupport.waitFor(() -> gift.getTag() != null, 10000);

        // the page carries the user id: sign in first
        gift.performClick();
        TestSupport.idle(500);
        // Signed out, the click shows the sign-in dialog and no screen starts within 200 ms.
        assertNotNull(lastShown(UnLoginDialog.class));
        assertNull(TestSupport.nextStarted(200));

        AVUser user = signUp("fan");
        // The same 1100 ms pause as assertOpens() before the second click.
        TestSupport.idle(1100);
        gift.performClick();
        Intent page = assertStarted(DonutActivity.class);
        assertEquals("http://127.0.0.1:9/fans?userid=" + user.getObjectId() + "&plated=android&from=纳粉福利",
                page.getStringExtra("url"));
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        AVTheme theme = theme();
        AVVideo video = new AVVideo();
        video.save();
        // One video in the theme's themeVideo relation gives the open-class block a video to open.
        theme.getRelation("themeVideo").add(video);
        theme.save();
        homePage(theme).save();
        book(1, 0, 1, "Free");
        // Level 1 unit 1 is registered as downloaded before launch.
        downloaded("1_1", "src_level_1_unit_1.donut");
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        final View book = home.findViewById(R.id.home40l_current_story_r1);
        // Clicks begin only once row r1's tag is set.
        TestSupport.waitFor(() -> book.getTag() != null, 10000);

        assertOpens(home, R.id.home40_game_parents, MeActivity20.class);
        assertOpens(home, R.id.home40_me_icon, MyActivity.class);
        assertOpens(home, R.id.home40_achivement, AchievementActivityL_new.class);
        assertOpens(home, R.id.home40_game_center, ParkGameActivity.class);
        // getIntExtra defaults to 0 here, so reading 1 shows that the coin board passes
        // totaskindex explicitly.
        assertEquals(1, assertOpens(home, R.id.home40l_coin_board, TaskActivity.class).getIntExtra("totaskindex", 0));
        assertOpens(home, R.id.home40_addcoin, TaskActivity.class);
        assertOpens(home, R.id.home40_openclass_toallbtn, AllOpenCourseActivity44.class);
        assertOpens(home, R.id.home40_currenopenclass_layout, VideoActivityNew.class);
        assertOpens(home, R.id.home40l_current_story_all_btn, AllPictureBookActivityNew.class);
        assertOpens(home, R.id.home40l_current_story_r1, StoryBookActivity.class);
        assertOpens(home, R.id.home40l_lesson_detail_btn, CourseIntroActivity.class);
        assertOpens(home, R.id.home_tomessage_btn, MessageBoxActivity.class);
    }

    @Test
    public void completedUnitShowsItsAchievement() throws Exception {
        // level 1 unit 1 done: achievement 3
        ChildUnitDBControl.getInstanc().save(new ChildUnitDBModel(1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 3, 7, 1));
        ActivityController<HomeActivity40> home = Robolectric.buildActivity(HomeActivity40.class).setup();
        // setup() does not report window focus, so it is given explicitly; the achievement dialog
        // is awaited only after it.
        home.windowFocusChanged(true);

        waitForDialog(DialogCompleteAchievement_new.class);
        // Achievement 3 is also marked complete in the local achievement table.
        assertEquals(1, AchievementLCDBControl.getInstanc().findAchievementByIndex(3).getIsComplete());
    }

    // ---- seeds ----

    private static AVTheme theme() throws Exception {
        // Saved at once so it has an objectId for relations and for the home page pointer.
        AVTheme theme = new AVTheme();
        theme.put("title", "Animals");
        theme.save();
        return theme;
    }

    /** The home page row: this week's theme (if any), its notice and the gift's name. */
    private static AndroidHomePage homePage(AVTheme theme) {
        AndroidHomePage page = new AndroidHomePage();
        if (theme != null) {
            page.put("themeNew", theme);
        }
        // pushWeek, MenuInfo and AdsIconName are the values the first test reads back; the page is
        // returned unsaved so callers can add fields first.
        page.put("pushWeek", 12);
        page.put("MenuInfo", "New class every Friday");
        page.put("AdsIconName", "Fans gift");
        return page;
    }

    /**
     * An update row whose version equals the installed version code, returned unsaved.
     */
    private static AVUpdateInfo notNewer() {
        AVUpdateInfo info = new AVUpdateInfo();
        info.put(AVUpdateInfo.VERSION, UpdateService.getVersionCode(RuntimeEnvironment.getApplication()));
        return info;
    }

    /**
     * Saves a shown picture book: slot goes to isTuiJian, lock to isLock and order to orderNumber.
     */
    private static AVPictureBookList book(int slot, int lock, int order, String name) throws Exception {
        AVPictureBookList book = new AVPictureBookList();
        book.put("isTuiJian", slot);
        book.put("isShow", true);
        book.put("isLock", lock);
        book.put("orderNumber", order);
        book.put("name", name);
        book.save();
        return book;
    }

    /**
     * Saves a type-1 message whose order the app compares with the inbox's stored maximum.
     */
    private static void message(int order) throws Exception {
        AVMessage message = new AVMessage();
        message.put("type", 1);
        message.put("order", order);
        message.save();
    }

    /**
     * Signs up and leaves the user signed in; the phone number is 1380000 plus the name hash's
     * remainder by 10000 padded to four digits, so a remainder of 42 gives 13800000042.
     */
    private static AVUser signUp(String name) throws Exception {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword("secret");
        user.setMobilePhoneNumber("1380000" + String.format("%04d", Math.abs(name.hashCode()) % 10000));
        user.signUp();
        return user;
    }

    /** A zip already on storage, registered as the download manager registers it. */
    private static void downloaded(String type, String name) throws Exception {
        // The file lands under PathUtils.getUnitResPath() and holds 64 zero bytes, the same 64
        // passed as the size when it is registered.
        File file = new File(PathUtils.getUnitResPath() + name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        AppService.getDownloadManager().isCanDownThisDownloadInfo("file://" + file.getPath(), 1, type, name, file.getPath(), 64);
    }

    /**
     * Reports a connected Wi-Fi network as the active one.
     */
    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits up to 10 seconds for App to report that its server time request finished; a
     * one-element array lets the lambda set the flag.
     */
    private static void syncServerClock() throws Exception {
        final boolean[] done = {false};
        App.getInstance().setServerTimeHttpCallback(() -> done[0] = true);
        TestSupport.waitFor(() -> done[0], 10000);
    }

    // ---- checks ----

    private static int coinsOf(AVUser user) throws Exception {
        // A fresh object fetched by id, so the count is the server's and not the local user
        // copy's.
        AVObject stored = AVObject.createWithoutData(User.CLASS, user.getObjectId());
        stored.fetch();
        return stored.getInt("coinnumber");
    }

    private static int records(String info) throws Exception {
        // Counts records with this COIN_INFO across all users; each test here signs up only one
        // user.
        return AVQuery.getQuery(AVDonutCoin.class).whereEqualTo(AVDonutCoin.COIN_INFO, info).count();
    }

    /** Lets background work run for a while (real time), for checks that nothing more happens. */
    private static void settle() throws Exception {
        // 100 rounds of idle(50) plus a 30 ms sleep: at least 3 seconds of real time.
        for (int i = 0; i < 100; i++) {
            TestSupport.idle(50);
            Thread.sleep(30);
        }
    }

    /**
     * Drains Robolectric's queue of started services until one matches; services passed over are
     * consumed, and null means none matched.
     */
    private static Intent startedService(Class<?> service) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Looks for a BadgeView among the message button's siblings; null until the app has added one.
     */
    private static BadgeView badge(HomeActivity40 home) {
        ViewGroup parent = (ViewGroup) home.findViewById(R.id.home_tomessage_btn).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) parent.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Idles 1100 ms before clicking, then expects the given screen within 3 seconds and returns
     * its intent for extra checks.
     */
    private static Intent assertOpens(HomeActivity40 home, int button, Class<?> screen) throws Exception {
        TestSupport.idle(1100);
        home.findViewById(button).performClick();
        return assertStarted(screen);
    }

    private static Intent assertStarted(Class<?> screen) throws Exception {
        // Takes the next started activity, waiting up to 3 seconds, and requires it to be of the
        // given class.
        Intent next = TestSupport.nextStarted(3000);
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void back(HomeActivity40 home) {
        // A whole back press, down then up, then 100 ms for anything it posts.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle(100);
    }

    /**
     * Returns the most recently shown dialog of the type, or null; dismissed dialogs stay in the
     * list, so callers check isShowing() themselves.
     */
    private static Dialog lastShown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = d;
            }
        }
        return found;
    }

    /**
     * Counts every dialog of the type shown since the list was last reset, whether still showing
     * or not.
     */
    private static int shown(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Waits up to 20 seconds for the latest dialog of the type to be showing; the cast holds
     * because lastShown() filters with isInstance.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        TestSupport.waitFor(() -> lastShown(type) != null && lastShown(type).isShowing(), 20000);
        return (T) lastShown(type);
    }

    private static String text(HomeActivity40 home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * The lock must be visible and built from the given drawable resource.
     */
    private static void assertLock(HomeActivity40 home, int id, int drawable) {
        ImageView lock = (ImageView) home.findViewById(id);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(drawable, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }
}
