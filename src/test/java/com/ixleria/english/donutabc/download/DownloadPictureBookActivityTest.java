/*
 * Checks that the downloaded-books screen can delete one book. Two books are downloaded through
 * the story-screen helpers, and the grid should list both with their delete badges hidden. The
 * delete-all button then reveals the badges. Pressing book 7's badge should drop it from the grid,
 * remove its image and audio files, and leave only book 9 in the database.
 */
package com.ixleria.english.donutabc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.reading.Books;
import com.ixleria.english.donutabc.reading.StoryBookActivityTest;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadPictureBookActivityTest {

    @Test
    public void deletesADownloadedBookWithItsFiles() throws Exception {
        // Downloads write under PathUtils.getStoryResPath(), so storage write permission must be
        // granted before they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoryBookActivityTest.downloadByCover(StoryBookActivityTest.open(Books.save(7, 0, 0, 0)));
        StoryBookActivityTest.downloadByCover(StoryBookActivityTest.open(Books.save(9, 0, 0, 0)));
        File img7 = new File(PathUtils.getStoryResPath() + "reading_img_7.donut");
        assertTrue(img7.isFile());

        DownloadPictureBookActivity screen = Robolectric.buildActivity(DownloadPictureBookActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.gridview_layout);
        // The grid fills in asynchronously, so 500 ms of idle time lets both items bind before the
        // count is read.
        TestSupport.idle(500);
        assertEquals(2, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.delete).getVisibility());

        // Here this button only switches the grid into delete mode; no book is removed until a
        // badge is pressed.
        screen.findViewById(R.id.download_course_deleteall_btn).performClick();
        TestSupport.idle(200);
        View book7 = null;
        // Grid order isn't asserted, so book 7 is found by its name label rather than by position;
        // if no child matches, book7 stays null and the next line throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("绘本7".contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText())) {
                book7 = grid.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, book7.findViewById(R.id.delete).getVisibility());
        book7.findViewById(R.id.delete).performClick();
        // Deletion does not finish at once, so the test polls for up to 5 s for the adapter to
        // shrink to one item before it checks the files.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1, 5000);

        assertFalse(img7.exists());
        assertFalse(new File(PathUtils.getStoryResPath() + "reading_audio_7.donut").exists());
        // With book 7 gone, the only remaining row is book 9, so index 0 must carry order number
        // 9.
        assertEquals(9, MyPicturePookDBControl.getInstanc().getAllPictureBook().get(0).getOrderNumber());
    }
}
