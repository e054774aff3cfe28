/*
 * Tests the screen where a user records their own reading of a book. openMake() reaches it as a
 * user does: it saves book 7, opens the detail screen, downloads the book by its cover and builds
 * the screen from the intent the make button starts. toTheSaveButton() then pages to the closing
 * page, where saving appears. One test records page 1, saves and checks the uploaded
 * AVPictureBookReading; another saves with nothing recorded. The last reuses the shared
 * missing-page-data check.
 */
package com.ixleria.english.donutabc.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MakeStoryBookActivityTest {

    @Test
    public void recordsAPagePlaysItBackAndUploadsTheBook() throws Exception {
        // Both storage and microphone permissions are granted so recording can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AVUser user = new AVUser();
        user.setUsername("mum");
        user.setPassword("secret1");
        // A signed-up user is needed because the upload is found afterwards by this user's object
        // id.
        user.signUp();
        MakeStoryBookActivity make = openMake();

        // record page 1; the device's microphone (absent here) is stood in for by the bytes written
        make.findViewById(R.id.make_book_sound_recording_btn).performClick();
        // The file is written between the two clicks, while recording runs, at the path the screen
        // uses for page 1 of book 7.
        FileOutputStream mic = new FileOutputStream(PathUtils.getStoryTempPath()
                + ReadingRecordManager.sendMSG_getAudioPathName(1, 7));
        mic.write(new byte[512]);
        mic.close();
        make.findViewById(R.id.make_book_sound_recording_btn).performClick();
        final View play = make.findViewById(R.id.make_book_sound_play_btn);
        // The play button becomes visible once the stopped recording is accepted; it is polled for
        // up to 3000 ms.
        TestSupport.waitFor(() -> play.getVisibility() == View.VISIBLE, 3000);

        toTheSaveButton(make).performClick();

        // The test takes achievement 8 being recorded as its signal that saving has run, and only
        // then queries the server.
        TestSupport.waitFor(() -> AchievementDBControl.getInstanc().findAchievementByIndex(8) != null, 10000);
        AVQuery<AVPictureBookReading> query = AVQuery.getQuery(AVPictureBookReading.class);
        query.whereEqualTo(AVPictureBookReading.USERID, user.getObjectId());
        AVPictureBookReading upload = query.getFirst();
        assertNotNull(upload);
        assertEquals("7", upload.getString(AVPictureBookReading.BOOK_ORDER));
        // AUDIO_INDEX holds one flag per read page: page 1 recorded and page 2 not, giving "1,0".
        assertEquals("1,0", upload.getString(AVPictureBookReading.AUDIO_INDEX));
        assertNotNull(upload.getAVFile(AVPictureBookReading.AUDIO_ZIP).getUrl());
        // After a successful save, back finishes at once, unlike the unsaved case in the next
        // test.
        make.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("a saved book leaves without asking", make.isFinishing());
    }

    @Test
    public void saveThatUploadsNothingStillAsksBeforeLeaving() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MakeStoryBookActivity make = openMake();
        toTheSaveButton(make).performClick();
        // With no recording, save only shows a toast and uploads nothing.
        TestSupport.toastShown("没有录音");

        make.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back then raises a confirmation alert instead of finishing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(make.isFinishing());
    }

    @Test
    public void bookWithoutPageDataClosesTheScreen() throws Exception {
        Books.assertClosesWithoutPageData(MakeStoryBookActivity.class, MakeStoryBookActivity.BOOK_ORDER_NUMBER, MakeStoryBookActivity.BOOK_TITLE);
    }

    /** Opens the make screen of a downloaded two-page book as the detail screen does. */
    private static MakeStoryBookActivity openMake() throws Exception {
        StoryBookActivity story = StoryBookActivityTest.open(Books.save(7, 0, 0, 0));
        StoryBookActivityTest.downloadByCover(story);
        story.findViewById(R.id.storybook_make).performClick();
        // The detail screen only starts the intent; the test builds the make screen from it, so
        // its extras are exactly those the detail screen sets.
        Intent intent = TestSupport.nextStarted(2000);
        assertEquals(MakeStoryBookActivity.class.getName(), intent.getComponent().getClassName());
        MakeStoryBookActivity make = Robolectric.buildActivity(MakeStoryBookActivity.class, intent).setup().get();
        // The counter shows page over read pages, 1/2 for this book.
        assertEquals("1/2", ((TextView) make.findViewById(R.id.make_story_pagenum_tv)).getText().toString());
        return make;
    }

    /** Turns to the closing page, where the save button shows. */
    private static View toTheSaveButton(MakeStoryBookActivity make) throws Exception {
        final TextView pageNum = (TextView) make.findViewById(R.id.make_story_pagenum_tv);
        // Two read pages plus the closing page: the counter goes to 2/2 and then 3/2, counting the
        // closing page past the total.
        for (final String page : new String[]{"2/2", "3/2"}) {
            make.findViewById(R.id.make_book_page_next).performClick();
            // contentEquals compares against the TextView's CharSequence directly; the wait covers
            // the page turn finishing.
            TestSupport.waitFor(() -> page.contentEquals(pageNum.getText()), 5000);
        }
        View save = make.findViewById(R.id.make_book_save_btn);
        assertEquals(View.VISIBLE, save.getVisibility());
        return save;
    }
}
