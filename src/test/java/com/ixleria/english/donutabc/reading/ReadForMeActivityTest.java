/*
 * Tests the read-aloud screen on book 7 from Books. The book is downloaded through the detail
 * screen, and the screen is built from the intent its listen button starts. The test turns both
 * pages, checking the picture, the English text and the page counter, then reaches the closing
 * page and checks the book is counted as read in preferences and in achievement 15. A second test
 * reuses the shared missing-page-data check.
 */
package com.ixleria.english.donutabc.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadForMeActivityTest {

    @Test
    public void turnsPagesWithTheirTextAndRecordsTheReadBook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoryBookActivity story = StoryBookActivityTest.open(Books.save(7, 0, 0, 0));
        StoryBookActivityTest.downloadByCover(story);
        story.findViewById(R.id.storybook_listen).performClick();
        Intent intent = TestSupport.nextStarted(2000);
        ReadForMeActivity read = Robolectric.buildActivity(ReadForMeActivity.class, intent).setup().get();

        FlipViewController flip = (FlipViewController) read.findViewById(R.id.flipView);
        // The flip view's selected view is an ImageView; a drawable on it means page 1's picture
        // was decoded from the downloaded zip.
        assertNotNull("page 1 shows its picture", ((ImageView) flip.getSelectedView()).getDrawable());
        read.findViewById(R.id.read_forme_fullscreen).performClick();
        final TextView english = (TextView) read.findViewById(R.id.read_forme_english_text);
        TextView pageNum = (TextView) read.findViewById(R.id.read_forme_pagenum_tv);
        assertEquals(Books.PAGE1, english.getText().toString());
        assertEquals("1/2", pageNum.getText().toString());

        read.findViewById(R.id.read_forme_page_next).performClick();
        TestSupport.waitFor(() -> Books.PAGE2.contentEquals(english.getText()), 5000);
        assertEquals("2/2", pageNum.getText().toString());
        // Position 1 is the second page, so the flip view itself turned, not only the text.
        assertEquals(1, flip.getSelectedItemPosition());

        read.findViewById(R.id.read_forme_page_next).performClick();
        final TextView press = (TextView) read.findViewById(R.id.read_book_press);
        // The closing page's Chinese line from the page JSON shows in the press text view.
        TestSupport.waitFor(() -> "完".contentEquals(press.getText()), 5000);
        // Reaching the end stores the book's order number under COMPLETE_ORDERNUMBER and adds one
        // to achievement 15's completed count.
        assertEquals("book 7 counted as read", "7", PreferenceManager.getDefaultSharedPreferences(read)
                .getString(StoryBookActivity.COMPLETE_ORDERNUMBER, ""));
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(15).getIsAchievementCompletedNum());
    }

    @Test
    public void bookWithoutPageDataClosesTheScreen() throws Exception {
        Books.assertClosesWithoutPageData(ReadForMeActivity.class, ReadForMeActivity.BOOK_ORDER_NUMBER, ReadForMeActivity.BOOK_TITLE);
    }
}
