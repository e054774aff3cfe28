/*
 * Tests the grid of downloaded course units in DownloadCourseActivity20. downloadedUnit, which
 * DownloadActivityTest also uses, writes a unit file and registers it, and row looks that record
 * up again. The first test registers units 1, 2 and 6 of level 1, expects only two in the grid,
 * enters delete mode and deletes position 0. It then checks which files and records remain. The
 * second test shows that delete-all removes nothing until the confirmation dialog's clear button
 * is tapped.
 */
package com.ixleria.english.donutabc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadCourseActivity20Test {

    /** A finished unit download, registered as the unit screens do. */
    static File downloadedUnit(int level, int unit) throws Exception {
        // For level 1, unit 2 the file is src_level_1_unit_2.donut and the record is clazz 1 with
        // type "1_2", the same pair that row and DownloadManagerTest use.
        File file = new File(PathUtils.getUnitResPath() + "src_level_" + level + "_unit_" + unit + ".donut");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[128]);
        out.close();
        AppService.getDownloadManager().isCanDownThisDownloadInfo("file://" + file.getPath(), 1,
                level + "_" + unit, file.getName(), file.getPath(), 128);
        return file;
    }

    private static DownloadDBModel row(int level, int unit) {
        return AppService.getDownloadManager().getDownloadDBControl()
                .getDownloadDBModelByClazzAndType(1, level + "_" + unit);
    }

    @Test
    public void deletingOneBoughtUnitRemovesItsFileAndRow() throws Exception {
        File free = downloadedUnit(1, 1);
        File notBought = downloadedUnit(1, 2);
        File review = downloadedUnit(1, 6);

        DownloadCourseActivity20 screen = Robolectric.buildActivity(DownloadCourseActivity20.class).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.gridview_layout);
        // Three units are registered, but a new user owns only units 1 and 6, so unit 2 must be
        // left out of the grid.
        assertEquals("only bought units (1 and 6 of each level are free) are listed", 2, grid.getAdapter().getItemCount());

        screen.findViewById(R.id.download_course_deleteall_btn).performClick();
        // The delete-all button first switches the screen into delete mode, shown by the bottom
        // layout, without deleting anything.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_course_bottom_layout).getVisibility());
        // Idling lets the RecyclerView lay out its items; before that,
        // findViewHolderForAdapterPosition can return null.
        TestSupport.idle(100);
        // Position 0 is unit 1, as the later checks show: its file and record go, while unit 6
        // stays.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1, 5000);

        assertFalse(free.exists());
        assertNull(row(1, 1));
        assertTrue(review.exists());
        assertNotNull(row(1, 6));
        assertTrue("a unit not listed is left alone", notBought.exists());
        assertNotNull(row(1, 2));
    }

    @Test
    public void clearAllAsksFirstThenEmptiesTheList() throws Exception {
        File free = downloadedUnit(2, 1);
        DownloadCourseActivity20 screen = Robolectric.buildActivity(DownloadCourseActivity20.class).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.gridview_layout);
        screen.findViewById(R.id.download_course_deleteall_btn).performClick();
        screen.findViewById(R.id.delete_all).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The file must still exist while the dialog is open, which proves the first tap only
        // asked for confirmation.
        assertTrue(free.exists());
        confirm.findViewById(R.id.dialog_clear_download_btn).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 0, 5000);
        assertFalse(free.exists());
        assertNull(row(2, 1));
    }
}
