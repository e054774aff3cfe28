/*
 * Checks the story-book list screen, whose pager pages each hold a grid of book rows. A coin book
 * and a share book are seeded, and the test waits until both rows are bound. It then asserts the
 * pager's starting page, that both rows show the lock icon, and that tapping one starts the detail
 * screen. row scans every created page and every attached grid child, so it returns null until the
 * rows have been laid out.
 */
package com.ixleria.english.donutabc.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllStoryBookActivityTest {

    /** The shown row of the book titled title on any page of the pager, or null. */
    private static View row(ViewPager pager, String title) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.all_story_book_gird_view);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.all_story_book_item_title);
                // There is no null check on t, so every grid child must contain the title view or
                // this throws.
                if (title.contentEquals(t.getText())) {
                    return grid.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void listsCoinAndShareBooksLockedAndOpensOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // isLock 1 with a price of 30 makes a coin book, and isLock 2 makes a share book. Both
        // kinds count as locked.
        Books.save(1, 1, 0, 30);
        Books.save(2, 2, 0, 0);
        AllStoryBookActivity screen = Robolectric.buildActivity(AllStoryBookActivity.class).setup().get();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.all_story_book_vp);
        TestSupport.waitFor(() -> row(pager, "绘本1") != null && row(pager, "绘本2") != null, 5000);

        // The screen is expected to open on pager index 2, not 0.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, row(pager, "绘本1").findViewById(R.id.all_story_book_item_lock).getVisibility());
        assertEquals(View.VISIBLE, row(pager, "绘本2").findViewById(R.id.all_story_book_item_lock).getVisibility());

        // Here the whole row takes the click, unlike the picture-book screen, where an inner
        // layout holds the listener.
        row(pager, "绘本2").performClick();
        assertEquals(StoryBookActivity.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
    }
}
