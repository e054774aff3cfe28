/*
 * Drives OpenCourseActivity, the screen for a single theme, by opening it the way
 * AllOpenCourseActivity44 does: with an intent that carries the theme as a parcel. Each test first
 * saves related objects (a video, an audio test, a game test, home-page settings or coin records).
 * It then opens the screen and waits for the screen's asynchronous lookups to fill its fields
 * currentVideo, homepage, avAudioTest or avGame. Only after that does it tap a button, because a
 * tap before the lookup arrives takes the not-available branch. The coin and achievement checks go
 * through the local databases and the current-week theme held by App.
 */
package com.ixleria.english.donutabc.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.takephoto.CameraShowActivity;
import com.ixleria.english.donutabc.ui.dialog.CurrentThemeAddCoinDialog;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.video.VideoActivityNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenCourseActivityTest {

    /**
     * Saved afresh in setUp for each test. Tests add relations to it and save it again before
     * opening, so the screen's queries see them.
     */
    private AVTheme theme;

    @Before
    public void setUp() throws Exception {
        // Grants the storage and camera permissions that the download and camera paths of the
        // screen use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.put("name", "Zoo");
        theme.put("isShow", "1");
        // The community test later reads this value back as the url extra of BBSActivity.
        theme.put("bbsUrl", "http://forum.example/t/zoo");
        theme.save();
    }

    /** As AllOpenCourseActivity44 opens a theme (its video, if any, is looked up by the screen). */
    private OpenCourseActivity open(AVTheme t) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenCourseActivity.class);
        intent.putExtra(OpenCourseActivity.CURRENT_THEME, t);
        // setup runs the activity through create, start and resume, so the screen's queries begin
        // here and callers must wait for them.
        return Robolectric.buildActivity(OpenCourseActivity.class, intent).setup().get();
    }

    /**
     * Builds an in-memory zip with a single entry. The tests only look at where the package lands
     * and how long it is, never at its content.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("game.json"));
        out.write("{}".getBytes("UTF-8"));
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void videoTapOpensTheThemeVideoOrSaysItIsNotOpenYet() throws Exception {
        OpenCourseActivity noVideo = open(theme);
        // Gives the empty video lookup time to finish, so the tap reaches the branch for a theme
        // without a video.
        TestSupport.idle(500);
        noVideo.findViewById(R.id.open_course_video_img).performClick();
        assertEquals("本期看视频环节尚未开启  ，敬请期待。", ShadowToast.getTextOfLatestToast());
        // A 200 ms wait that returns nothing shows that no screen was started.
        assertNull(TestSupport.nextStarted(200));

        AVVideo video = new AVVideo();
        video.put("name", "Zoo video");
        video.save();
        // The video is linked through the theme's themeVideo relation. The theme must be saved
        // again for the link to reach the server before the screen queries it.
        theme.getRelation("themeVideo").add(video);
        theme.save();
        OpenCourseActivity activity = open(theme);
        TestSupport.waitFor(() -> activity.currentVideo != null, 10000);
        activity.findViewById(R.id.open_course_video_img).performClick();
        Intent next = TestSupport.nextStarted(1000);
        assertEquals(VideoActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getObjectId(), ((AVVideo) next.getParcelableExtra(VideoActivityNew.AV_VIDEO)).getObjectId());
        assertEquals(theme.getObjectId(), ((AVTheme) next.getParcelableExtra(VideoActivityNew.AV_THEME)).getObjectId());
        // Starting the video screen also finishes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdTapOfAThemeWithoutAVideoStillFollowsTheAd() throws Exception {
        AVObject homePage = new AndroidHomePage();
        // With both flags set, the ad tap has to end in the community-maintenance toast, even
        // though this theme has no video.
        homePage.put("showBBSFlag4", true);
        homePage.put("bbsShutDown", true);
        homePage.save();
        OpenCourseActivity activity = open(theme);
        TestSupport.waitFor(() -> activity.homepage != null, 10000);
        // The extra idle lets the rest of the startup work settle after homepage arrives, before
        // the tap.
        TestSupport.idle(2000);

        activity.findViewById(R.id.open_course_tv1).performClick();
        assertEquals("程序员哥哥正在对社区进行维护...敬请期待 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNewCoinPlaysOnceAndTheLastWeeklyTaskCountsTheWeeklyAchievementOnce() throws Exception {
        // Makes this theme the week-3 theme, so its coin records are keyed by the week prefix, the
        // title and the task name.
        App.getInstance().setNewEastTheme(theme);
        App.getInstance().setPushWeek(3);
        DonutCoinDBControl coins = DonutCoinDBControl.getInstanc();
        // The speaking and game coins are stored already marked as shown. The video coin (5) is
        // not, so opening the screen must show the coin dialog for it and flip its flag.
        coins.save(new DonutCoinDBModel(new Date(), 10, "第3期:Zoo-练口语", true));
        coins.save(new DonutCoinDBModel(new Date(), 10, "第3期:Zoo-玩游戏", true));
        coins.save(new DonutCoinDBModel(new Date(), 5, "第3期:Zoo-看视频", false));

        OpenCourseActivity activity = open(theme);
        final TextView videoText = (TextView) activity.findViewById(R.id.open_course_class_text);
        // A change of the video label to #742c06 is the signal that the screen has applied the
        // stored coins.
        TestSupport.waitFor(() -> videoText.getCurrentTextColor() == Color.parseColor("#742c06"), 10000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CurrentThemeAddCoinDialog);
        assertTrue(coins.getDonutCoinDBModelByCoinInfo("第3期:Zoo-看视频").isShowCoin());
        final AchievementDBControl achievements = AchievementDBControl.getInstanc();
        // The weekly achievement, at index 5, appears once all three coins of the week are
        // present. The 3-second idle gives any repeated counting time to happen before the count
        // is checked to be exactly 1.
        TestSupport.waitFor(() -> achievements.findAchievementByIndex(5) != null, 10000);
        TestSupport.idle(3000);
        assertEquals(1, achievements.findAchievementByIndex(5).getIsAchievementCompletedNum());

        AVTheme older = new AVTheme();
        older.put("title", "Farm");
        older.save();
        OpenCourseActivity past = open(older);
        // A theme that is not the current week's theme keeps its coin badge invisible.
        assertEquals(View.INVISIBLE, past.findViewById(R.id.open_course_class_coin).getVisibility());
    }

    @Test
    public void speakingTapDownloadsThePackageThenOpensTheSpeakingTest() throws Exception {
        byte[] data = zip();
        AVFile file = new AVFile("speaking.zip", data);
        file.save();
        AVAudioTest test = new AVAudioTest();
        // Order 7 becomes the level extra and names the downloaded file speaking_7.donut under the
        // theme path.
        test.put("order", 7);
        test.put("name", "Zoo talk");
        test.put("zipFileNew", file);
        test.save();
        theme.getRelation("themeAudioTest").add(test);
        theme.save();

        OpenCourseActivity activity = open(theme);
        TestSupport.waitFor(() -> activity.avAudioTest != null, 10000);
        activity.findViewById(R.id.open_course_tospeaking).performClick();
        // Waits up to 10 seconds, because the package must finish downloading before the speaking
        // test is started.
        Intent next = TestSupport.nextStarted(10000);
        assertNotNull(next);
        assertEquals(AudioTestGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("level", 0));
        assertEquals("Zoo talk", next.getStringExtra("title"));
        File target = new File(PathUtils.getThemePath() + "speaking_7.donut");
        assertEquals(target.getPath(), new File(next.getStringExtra("zippath")).getPath());
        // Equal lengths show that the whole uploaded zip was written to the target file before the
        // speaking test started.
        assertEquals(data.length, target.length());
    }

    @Test
    public void gameTapOfALoggedInUserWithoutTheHeadPhotoOpensTheCameraFirst() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("Donut13800000000");
        user.setPassword("secret");
        // signUp also signs the user in, which gives the logged-in case. A fresh account has no
        // head photo, so the camera screen must come first.
        user.signUp();
        byte[] data = zip();
        AVFile file = new AVFile("playing.zip", data);
        file.save();
        AVGameTest game = new AVGameTest();
        game.put("order", 4);
        game.put("zipfile", file);
        game.save();
        // gameIndex is passed on to the camera screen as its GAME_INDEX extra.
        theme.put("gameIndex", 2);
        theme.getRelation("themeGameTest").add(game);
        theme.save();
        // Writes the package ahead of time at the path built from order 4, so the tap finds it
        // already on disk.
        FileOutputStream out = new FileOutputStream(PathUtils.getThemePath() + "playing_4.donut");
        out.write(data);
        out.close();

        OpenCourseActivity activity = open(theme);
        TestSupport.waitFor(() -> activity.avGame != null, 10000);
        activity.findViewById(R.id.open_course_togame).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull(next);
        assertEquals(CameraShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OpenCourseActivity.AUTOINDEX_QINZI, next.getIntExtra(CameraShowActivity.AUTO_JUMP_INDEX, 0));
        assertEquals(2, next.getIntExtra(CameraShowActivity.GAME_INDEX, 0));
        // order and zippath are handed over as static fields of CameraShowActivity rather than
        // intent extras, so they stay set after this test.
        assertEquals(4, CameraShowActivity.order);
        assertEquals(PathUtils.getThemePath() + "playing_4.donut", CameraShowActivity.zippath);
    }

    @Test
    public void reviewTapOpensTheThemeCommunityUnlessItIsShutDown() throws Exception {
        AVObject homePage = new AndroidHomePage();
        homePage.put("bbsShutDown", true);
        homePage.save();
        OpenCourseActivity closed = open(theme);
        TestSupport.waitFor(() -> closed.homepage != null, 10000);
        closed.findViewById(R.id.open_course_tohuigu).performClick();
        // The idle lets any delayed start happen, so the null check below also covers a late
        // start.
        TestSupport.idle(3000);
        assertEquals("程序员哥哥正在对社区进行维护...敬请期待 ", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(200));

        // Re-saving the same home-page object updates it on the server, and a newly opened screen
        // reads the new value.
        homePage.put("bbsShutDown", false);
        homePage.save();
        OpenCourseActivity activity = open(theme);
        TestSupport.waitFor(() -> activity.homepage != null, 10000);
        activity.findViewById(R.id.open_course_tohuigu).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(BBSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://forum.example/t/zoo", next.getStringExtra("url"));
        // The default passed here is true, so false can only come from the extra itself.
        assertFalse(next.getBooleanExtra("isFromHome", true));
    }
}
