/*
 * Covers the park game's download paths, using server rows built by unit(). From the home screen,
 * the game-centre button first asks about mobile data, then downloads unit 1 behind a download
 * dialog and opens ParkGameActivity. Once unit 1 is stored, a second press opens the park with no
 * new dialog. Inside the park, the static sendMSG_ hooks report each pack's state and start a pack
 * download, and callClickBack closes the screen.
 */
package com.ixleria.english.donutabc.packgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;

import java.io.ByteArrayOutputStream;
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

@RunWith(RobolectricTestRunner.class)
public class ParkGameActivityTest {

    @Before
    public void setUp() {
        // Both permissions are granted because zips are written to external storage and later read
        // back from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void gameCentreDownloadsUnit1FirstThenOpensThePark() throws Exception {
        // Level 1, unit 1 is the row the game-centre button needs before the park can open.
        unit(1, 1, "src.zip");
        AppService.getUnitManager();
        // The unit manager and course data are prepared before HomeActivity40 is built, and 1500
        // ms of idle time then lets its start-up work settle.
        CourseManager101.initFromJson();
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        TestSupport.idle(1500);

        home.findViewById(R.id.home40_game_center).performClick();
        TestSupport.idle(500);
        // Robolectric keeps the most recently shown dialog, so this confirms that the mobile-data
        // prompt came first.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof MobileNetworkInUseDialog);
        ask.findViewById(R.id.dialog_mobile_network_inuse_btn).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AudioTestZipDownDialog;
            }
        }, 5000);
        // The park starts only after the download has run, so this waits up to 10 s for the
        // launch.
        Intent park = TestSupport.nextStarted(10000);
        assertEquals(ParkGameActivity.class.getName(), park.getComponent().getClassName());
        // The download record for class 1, type 1_1 should end at local state 5 once unit 1 is
        // stored.
        assertEquals(5, AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1").getLocalstate());

        // unit 1 is there now: the park opens at once
        TestSupport.idle(1500);
        // The dialog shown so far is kept so the second press can be checked for showing none.
        Dialog shown = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.home40_game_center).performClick();
        park = TestSupport.nextStarted(3000);
        assertEquals(ParkGameActivity.class.getName(), park.getComponent().getClassName());
        // This is an identity comparison: any new dialog would be a different object as the
        // latest.
        assertTrue(ShadowDialog.getLatestDialog() == shown);
    }

    @Test
    public void parkDownloadsThePackTheGameAsksFor() throws Exception {
        // Two level -1 packs are created; the park should register a download record for each
        // under class 7, which the wait below counts.
        unit(-1, 1, "parkgame_1.zip");
        unit(-1, 2, "parkgame_2.zip");
        ParkGameActivity park = Robolectric.buildActivity(ParkGameActivity.class).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppService.getDownloadManager().getDownloadDBModelListByClazz(7).size() == 2;
            }
        }, 5000);
        TestSupport.idle(500);
        // Before any download, pack 1 is reported as missing, with 0 percent.
        assertFalse(ParkGameActivity.sendMSG_checkParkRes(1));
        assertEquals(0, ParkGameActivity.sendMSG_getParkDownloadPercent(1));

        // what the game calls when the child opens pack 1
        ParkGameActivity.sendMSG_downloadParkRes(1);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for 101, one above any real percentage, as the mark that pack 1's
                // download has finished.
                return ParkGameActivity.sendMSG_getParkDownloadPercent(1) == 101;
            }
        }, 10000);
        TestSupport.idle(500);
        assertTrue(ParkGameActivity.sendMSG_checkParkRes(1));
        // Downloading pack 1 leaves pack 2 untouched at 0 percent.
        assertEquals(0, ParkGameActivity.sendMSG_getParkDownloadPercent(2));

        // callClickBack is the hook the game uses for its back action; it must finish the park
        // screen.
        ParkGameActivity.callClickBack();
        assertTrue(park.isFinishing());
    }

    /** A Unit row with its zip (level -1 rows are the park's packs). */
    private static void unit(int level, int unit, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Each zip holds one tiny JSON entry named from level and unit; for example, level -1 and
        // unit 2 give res/park/-1_2.json, so every archive is non-empty and distinct.
        zip.putNextEntry(new ZipEntry("res/park/" + level + "_" + unit + ".json"));
        zip.write("{}".getBytes("UTF-8"));
        zip.close();
        // The zip bytes are saved as a server file and attached to the AVUnit row under zipfile,
        // together with its level and unit.
        AVFile file = new AVFile(name, bytes.toByteArray());
        file.save();
        AVUnit row = new AVUnit();
        row.put("level", level);
        row.put("unit", unit);
        row.put("zipfile", file);
        row.save();
    }
}
