/*
 * Checks the downloaded-books panel on MyActivity. With two downloaded books, it lists only book 7
 * and opens it from the local copy, whose listen button then starts ReadForMeActivity for order 7.
 * With nothing downloaded, an empty-state view leads to the full library and closes the screen.
 */
package com.ixleria.english.donutabc.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.reading.AllPictureBookActivityNew;
import com.ixleria.english.donutabc.reading.Books;
import com.ixleria.english.donutabc.reading.ReadForMeActivity;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.reading.StoryBookActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @Before
    public void setUp() {
        // Granted before each test because downloads write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listsDownloadedBooksAndOpensThemFromTheLocalCopy() throws Exception {
        StoryBookActivityTest.downloadByCover(StoryBookActivityTest.open(Books.save(7, 0, 0, 0)));
        // These arguments differ from book 7's and, per the assertion message below, make this
        // book limited-free, so the panel must leave it out.
        StoryBookActivityTest.downloadByCover(StoryBookActivityTest.open(Books.save(8, 1, 5, 30)));

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) my.findViewById(R.id.my_picture_book_gird_view);
        TestSupport.idle(500);
        assertEquals("the limited-free book is left out", 1, grid.getAdapter().getItemCount());
        View item = grid.getChildAt(0);
        assertEquals("绘本7", ((TextView) item.findViewById(R.id.my_pic_book_item_name)).getText().toString());

        item.findViewById(R.id.storybook_book).performClick();
        Intent intent = TestSupport.nextStarted(2000);
        // The from extra being true marks this StoryBookActivity launch as opening the downloaded
        // copy.
        assertTrue(intent.getBooleanExtra("from", false));
        // Robolectric records activity starts without running them, so the captured intent is
        // replayed into a newly built activity.
        StoryBookActivity story = Robolectric.buildActivity(StoryBookActivity.class, intent).setup().get();
        // Listening is enabled straight away because the book's files are already on disk.
        assertTrue(story.findViewById(R.id.storybook_listen).isEnabled());
        story.findViewById(R.id.storybook_listen).performClick();
        Intent read = TestSupport.nextStarted(2000);
        assertEquals(ReadForMeActivity.class.getName(), read.getComponent().getClassName());
        // The order number travels as a String extra, so the expected value is "7" rather than the
        // int.
        assertEquals("7", read.getStringExtra(ReadForMeActivity.BOOK_ORDER_NUMBER));
    }

    @Test
    public void withNoBooksThePanelLeadsToTheLibrary() throws Exception {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // No downloads were made in this test, so the empty-state view is shown in place of the
        // grid.
        View none = my.findViewById(R.id.my_picture_book_notag);
        assertEquals(View.VISIBLE, none.getVisibility());
        none.performClick();
        assertEquals(AllPictureBookActivityNew.class.getName(), TestSupport.nextStarted(1000).getComponent().getClassName());
        assertTrue(my.isFinishing());
    }
}
