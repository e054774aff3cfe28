/*
 * Opens the unit screen for a level and unit and checks its three states. A downloaded unit hides
 * the download bar and shows nine step tiles with icons and stars, and tapping a tile starts the
 * matching game or video. An undownloaded unit offers a download: it asks first on mobile data,
 * does nothing without a network, and ends with the zip and its record stored. A locked unit
 * offers only an unlock, refused by a toast when coins are short. Storage permissions are granted
 * and course data is loaded before every test.
 */
package com.ixleria.english.donutabc.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.ui.dialog.CourseExchangeDialog40;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.PathUtils;

import com.avos.avoscloud.AVFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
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
public class UnitItemAcitvity40Test {

    @Before
    public void setUp() {
        // Read and write storage permissions are granted first because unit zips are read from and
        // written to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Course data is loaded before any screen is opened, in the same way as the game test.
        AppService.getUnitManager();
        CourseManager101.initFromJson();
    }

    @Test
    public void unitScreenShowsStepsProgressAndStarsAndOpensReachedSteps() throws Exception {
        // Registers a local zip for level 1 unit 1, so the screen treats the unit as downloaded.
        downloaded(1, 1);
        // Memory and Game done, two stars from the test
        ChildUnitDBControl.getInstanc().save(new ChildUnitDBModel(0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 1));
        UnitItemAcitvity40 screen = open(1, 1);

        // A GONE bar means the screen counts the unit as downloaded.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_current_unit40_layout_down).getVisibility());
        // Tiles are gathered row by row across the three line layouts, so each list index follows
        // screen order.
        List<View> steps = steps(screen);
        List<String> names = new ArrayList<String>();
        for (View step : steps) {
            names.add(((TextView) step.findViewById(R.id.current_unit_item_name_en)).getText().toString());
        }
        assertEquals(Arrays.asList("Memory", "Game", "Song", "Listening", "Spelling", "Reading", "Speaking 1",
                "Speaking 2", "Test"), names);
        assertEquals(R.drawable.btn_bg_current_lesson40_memory, icon(steps.get(0)));
        assertEquals(R.drawable.btn_bg_current_lesson40_song, icon(steps.get(2)));
        assertEquals(R.drawable.btn_bg_current_lesson40_listening, icon(steps.get(3)));
        // Spelling's icon comes from lesson40_spell2 rather than a btn_bg_current_lesson40
        // drawable, and tapping it below starts nothing.
        assertEquals(R.drawable.lesson40_spell2, icon(steps.get(4)));
        // Stars are checked only after a longer pause than the tiles.
        TestSupport.idle(1500);
        assertEquals(R.drawable.lesson40_star2, star(screen, R.id.unit_item40_star1));
        assertEquals(R.drawable.lesson40_star2, star(screen, R.id.unit_item40_star2));
        // Two stars: the first two icons use lesson40_star2, and the third keeps lesson40_star.
        assertEquals(R.drawable.lesson40_star, star(screen, R.id.unit_item40_star3));

        tap(steps.get(4));
        // A tap on Spelling must start no screen.
        assertNull(TestSupport.nextStarted(300));
        tap(steps.get(3));
        Intent game = TestSupport.nextStarted(1000);
        assertEquals(CourseGameAcitvity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("level", 0));
        assertEquals(1, game.getIntExtra("unit", 0));
        // The step extra is the tile index plus two: Listening at index 3 goes out as 5, Song at
        // index 2 as 4, and Memory at index 0 as 2.
        assertEquals(5, game.getIntExtra("step", 0));
        tap(steps.get(2));
        Intent video = TestSupport.nextStarted(1000);
        // Song opens the video screen, not the game.
        assertEquals(VipVedioActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(4, video.getIntExtra("step", 0));
    }

    @Test
    public void downloadAsksOnMobileDataAndEndsWithTheUnitReady() throws Exception {
        // Only the cloud row and its zip exist and nothing is on storage yet, so the bar offers
        // the download.
        unitZip(1, 1, unitZipBytes(1, 1));
        UnitItemAcitvity40 screen = open(1, 1);
        assertEquals("点击立即下载", barText(screen));

        tapBar(screen);
        // the default network here is mobile data: nothing is fetched before the user agrees
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof MobileNetworkInUseDialog);
        // Until the user agrees, no download record may exist for type "1_1".
        assertNull(AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1"));
        ask.findViewById(R.id.dialog_mobile_network_inuse_btn).performClick();

        final View bar = screen.findViewById(R.id.activity_current_unit40_layout_down);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return bar.getVisibility() == View.GONE;
            }
        }, 10000);
        // The record is read after a further pause, once the bar has gone.
        TestSupport.idle(1000);
        DownloadDBModel record = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1");
        // The saved copy takes the .donut suffix, while the cloud file is named .zip.
        File zip = new File(PathUtils.getUnitResPath() + "src_level_1_unit_1.donut");
        assertEquals(zip.getPath(), record.getFileSavePath());
        assertEquals(unitZipBytes(1, 1).length, zip.length());
        // The progress must equal the saved size, and that size must equal the bytes built by
        // unitZipBytes.
        assertEquals(zip.length(), record.getDownloadProgress());

        // opened again later, the unit is still ready and its first step opens
        screen.finish();
        UnitItemAcitvity40 again = open(1, 1);
        assertEquals(View.GONE, again.findViewById(R.id.activity_current_unit40_layout_down).getVisibility());
        tap(steps(again).get(0));
        Intent game = TestSupport.nextStarted(1000);
        assertNotNull("the first step (Memory) opens", game);
        assertEquals(CourseGameAcitvity.class.getName(), game.getComponent().getClassName());
        // Memory, the first tile, goes out as step 2.
        assertEquals(2, game.getIntExtra("step", 0));
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() throws Exception {
        unitZip(1, 1, unitZipBytes(1, 1));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null means there is no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        UnitItemAcitvity40 screen = open(1, 1);

        tapBar(screen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        TestSupport.idle(500);
        assertNull(AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1"));
        // The bar text is unchanged, so no download began.
        assertEquals("点击立即下载", barText(screen));
    }

    @Test
    public void lockedUnitOnlyOffersTheUnlockAndRefusesItWithoutCoins() throws Exception {
        // a fresh install: no account, no coins on this device (the price rule on the server is
        // UserServicePurchaseUnitTest's)
        UnitItemAcitvity40 screen = open(1, 2);
        // On a fresh install, unit 2 of level 1 is locked and the bar shows the unlock price text.
        assertEquals("50纳币解锁本单元", barText(screen));

        tapBar(screen);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "纳币不足，请先充值或赚取纳\n币。".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
        // The exchange dialog must not appear when coins are short.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CourseExchangeDialog40);
        assertEquals("50纳币解锁本单元", barText(screen));
        assertNull(AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_2"));
    }

    /**
     * Builds the screen from the stored unit model under "unitdbmodel" with a fixed "color" extra.
     * It then pauses so setup work is done before checks.
     */
    private static UnitItemAcitvity40 open(int level, int unit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitItemAcitvity40.class);
        intent.putExtra("unitdbmodel", UnitDBControl101.getInstanc().findUnitByLevelAndUnit(level, unit));
        intent.putExtra("color", 0xfffb8d04);
        UnitItemAcitvity40 screen = Robolectric.buildActivity(UnitItemAcitvity40.class, intent).setup().get();
        TestSupport.idle(500);
        return screen;
    }

    /** A unit zip already on storage, registered as the screens register it. */
    private static void downloaded(int level, int unit) throws Exception {
        // Level 1 unit 1 gives "src_level_1_unit_1.donut", the same name the download test
        // expects.
        String name = "src_level_" + level + "_unit_" + unit + ".donut";
        File file = new File(PathUtils.getUnitResPath() + name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        AppService.getDownloadManager().isCanDownThisDownloadInfo("file://" + file.getPath(), 1,
                level + "_" + unit, name, file.getPath(), 64);
    }


    /** The unit's row in the cloud, with its zip as an AVFile. */
    private static void unitZip(int level, int unit, byte[] zip) throws Exception {
        // The cloud file ends in .zip; the screen's saved copy ends in .donut.
        AVFile file = new AVFile("src_level_" + level + "_unit_" + unit + ".zip", zip);
        file.save();
        AVUnit row = new AVUnit();
        row.put("level", level);
        row.put("unit", unit);
        row.put("zipfile", file);
        row.save();
    }

    /** A unit zip: the engine's files and the song video. */
    private static byte[] unitZipBytes(int level, int unit) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Entries sit under res/pub_element/L<level>U<unit>; for level 1 unit 1 that is L1U1.
        zip.putNextEntry(new ZipEntry("res/pub_element/L" + level + "U" + unit + "/words.json"));
        zip.write("{}".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("res/pub_element/L" + level + "U" + unit + "/song/song.mp4"));
        // Fixed-length content keeps the zip bytes the same on every call, so the download test
        // can compare sizes against a second build.
        zip.write(new byte[2048]);
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Returns the bar's text, which shows the download prompt or the unlock price.
     */
    private static String barText(UnitItemAcitvity40 screen) {
        return ((TextView) screen.findViewById(R.id.current_course40_down_info)).getText().toString();
    }

    private static void tapBar(UnitItemAcitvity40 screen) {
        // Taps the bar's icon rather than its text, then pauses so any dialog or toast is up
        // before checks.
        screen.findViewById(R.id.current_course40_down_icon).performClick();
        TestSupport.idle(500);
    }

    private static List<View> steps(UnitItemAcitvity40 screen) {
        List<View> steps = new ArrayList<View>();
        for (int id : new int[]{R.id.activity_current_unit40_itemlayout1, R.id.activity_current_unit40_itemlayout2,
                R.id.activity_current_unit40_itemlayout3}) {
            ViewGroup line = (ViewGroup) screen.findViewById(id);
            for (int i = 0; i < line.getChildCount(); i++) {
                steps.add(line.getChildAt(i));
            }
        }
        return steps;
    }

    private static int icon(View step) {
        // Compares drawables by the resource they were created from.
        return shadowOf(step.findViewById(R.id.current_unit_item_icon).getBackground()).getCreatedFromResId();
    }

    private static int star(UnitItemAcitvity40 screen, int id) {
        ImageView star = (ImageView) screen.findViewById(id);
        // A star must be visible as well as hold the expected drawable.
        assertEquals(View.VISIBLE, star.getVisibility());
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    private static void tap(View step) {
        // Opens a step through its icon view, then pauses so any started screen can be picked up.
        step.findViewById(R.id.current_unit_item_icon).performClick();
        TestSupport.idle(500);
    }
}
