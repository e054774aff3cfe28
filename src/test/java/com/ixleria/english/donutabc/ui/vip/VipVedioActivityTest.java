/*
 * Runs the unit song screen VipVedioActivity against a unit archive the test builds itself.
 * unitZip writes a .donut zip into the unit resource folder, and song() starts the screen at step
 * 4 for the chosen level and unit. When the archive holds this unit's song, the video is extracted
 * to the temp folder and played; at its end the screen finishes and opens CourseGameAcitvity at
 * step 5. Without a song the screen shows a toast and finishes. In both cases assertSongDone waits
 * for the unit's row to record p4 as 1.
 */
package com.ixleria.english.donutabc.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VipVedioActivityTest {

    @Test
    public void songPlaysFromTheUnitZipThenTheNextStepOpens() throws Exception {
        // the zip's first video and non-video are not this unit's song
        unitZip(1, 1, "res/pub_element/L1U2/song/other.mp4", "res/pub_element/L1U1/song/words.txt",
                "res/pub_element/L1U1/song/song.mp4");
        // Every data source reports a 2000 ms length, so playback counts as complete once the
        // clock passes 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        // song(1, 1) passes step 4, so the next screen is expected at step 5.
        final VipVedioActivity video = Robolectric.buildActivity(VipVedioActivity.class, song(1, 1)).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying();
            }
        }, 5000);
        // The song is extracted under temp/unitvideo and keeps its full path from inside the zip.
        assertTrue(new File(PathUtils.getTempPath() + "unitvideo/res/pub_element/L1U1/song/song.mp4").isFile());

        // 2500 ms is 500 ms past the 2000 ms length set above, so the completion has run and
        // started the next screen.
        TestSupport.idle(2500);
        Intent next = TestSupport.nextStarted(1000);
        assertEquals(CourseGameAcitvity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("step", 0));
        assertTrue(video.isFinishing());
        assertSongDone(1, 1);
    }

    @Test
    public void unitWithoutSongSaysSoAndCountsTheStep() throws Exception {
        // This archive holds only a words file and no song entry, so the screen has nothing to
        // play.
        unitZip(1, 2, "res/pub_element/L1U2/words.json");
        final VipVedioActivity video = Robolectric.buildActivity(VipVedioActivity.class, song(1, 2)).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.isFinishing();
            }
        }, 5000);
        // The toast is matched on its exact text, so this string must change whenever the
        // activity's text changes.
        assertEquals("(>_<) 还没有上传本单元歌曲", ShadowToast.getTextOfLatestToast());
        assertSongDone(1, 2);
    }

    /**
     * Builds the launch intent; step 4 is the step whose completion assertSongDone reads through
     * getP4.
     */
    private static Intent song(int level, int unit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipVedioActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("unit", unit);
        intent.putExtra("step", 4);
        return intent;
    }

    /**
     * Writes each named entry as 1024 filler bytes into the file
     * <unitResPath>src_level_L_unit_U.donut. Only the entry names matter to the tests.
     * FileOutputStream truncates any earlier file for the same level and unit.
     */
    private static void unitZip(int level, int unit, String... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                PathUtils.getUnitResPath() + "src_level_" + level + "_unit_" + unit + ".donut"));
        for (String entry : entries) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(new byte[1024]);
        }
        zip.close();
    }

    /**
     * Polls for up to 5 s until the child unit row for this level and unit exists and has p4 equal
     * to 1. A missing row counts as not done yet rather than as a failure.
     */
    private static void assertSongDone(final int level, final int unit) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ChildUnitDBModel row = ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(level, unit);
                return row != null && row.getP4() == 1;
            }
        }, 5000);
    }
}
