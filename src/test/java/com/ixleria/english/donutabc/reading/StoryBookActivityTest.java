/*
 * Tests the book detail screen, which uses a book's isLock and isTuiJian values to decide whether
 * a cover tap downloads at once, charges coins, or asks for a share first. open launches the
 * screen the way list screens do, by calling toStoryBookActivity from a plain host activity and
 * building the screen from the captured intent. downloadByCover taps the cover and waits until
 * listen is enabled. The reading and making tests reuse both helpers. The cases covered are a free
 * book, the lock display per kind, a coin book the user cannot afford, and a share-locked book
 * gated on the share result.
 */
package com.ixleria.english.donutabc.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.share.ShareCenterTest;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseGetCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.ShareConfirmDialog;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoryBookActivityTest {

    @Before
    public void setUp() throws Exception {
        // Granted in @Before, so every activity built in each test sees both storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the detail screen of a server book as the list screens do. */
    public static StoryBookActivity open(AVPictureBookList book) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh ImageView is passed as the view argument; the call only issues the intent
        // captured below.
        StoryBookActivity.toStoryBookActivity(host, new ImageView(host), book, false);
        Intent intent = TestSupport.nextStarted(2000);
        return Robolectric.buildActivity(StoryBookActivity.class, intent).setup().get();
    }

    /** Taps the cover and waits until the read buttons are enabled (both zips downloaded). */
    public static void downloadByCover(StoryBookActivity screen) throws Exception {
        screen.findViewById(R.id.storybook_book).performClick();
        final View listen = screen.findViewById(R.id.storybook_listen);
        TestSupport.waitFor(() -> listen.isEnabled(), 15000);
    }

    @Test
    public void freeBookDownloadsJoinsMyBooksAndOpens() throws Exception {
        AVPictureBookList book = Books.save(7, 0, 0, 0);
        StoryBookActivity screen = open(book);
        // Before any download, listen is disabled even for a free book.
        assertFalse("not downloaded yet", screen.findViewById(R.id.storybook_listen).isEnabled());

        downloadByCover(screen);
        // The last dialog shown during the download must be the zip download dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.storybook_lock_download).getVisibility());
        // Index 0 is the book just downloaded; each test starts with an empty local database.
        MyPictureBookDBModel mine = MyPicturePookDBControl.getInstanc().getAllPictureBook().get(0);
        assertEquals(7, mine.getOrderNumber());

        screen.findViewById(R.id.storybook_listen).performClick();
        Intent read = TestSupport.nextStarted(2000);
        assertEquals(ReadForMeActivity.class.getName(), read.getComponent().getClassName());
        // The order number travels as a string extra.
        assertEquals("7", read.getStringExtra(ReadForMeActivity.BOOK_ORDER_NUMBER));
    }

    @Test
    public void lockStateFollowsTheBookKind() throws Exception {
        StoryBookActivity coins = open(Books.save(1, 1, 0, 30));
        assertEquals(View.VISIBLE, coins.findViewById(R.id.storybook_lock_download).getVisibility());
        assertFalse(coins.findViewById(R.id.storybook_listen).isEnabled());

        // isLock 1 with isTuiJian 5 is a limited-free coin book. The label shows, and the lock
        // view's tag stays 1 until it is downloaded.
        StoryBookActivity limitedFree = open(Books.save(2, 1, 5, 30));
        assertEquals(View.VISIBLE, limitedFree.findViewById(R.id.storybook_label).getVisibility());
        // The expected 1 is boxed to an Integer, so the tag must be the Integer 1 to compare
        // equal.
        assertEquals("limited free is not locked: the tag is 'not downloaded'", 1,
                limitedFree.findViewById(R.id.storybook_lock_download).getTag());
    }

    @Test
    public void coinBookDoesNotOpenWithoutItsPrice() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("mum");
        user.setPassword("secret1");
        // Ten coins against a price of 30, so the purchase must be refused.
        user.put("coinnumber", 10);
        user.signUp();
        StoryBookActivity screen = open(Books.save(3, 1, 0, 30));
        screen.findViewById(R.id.storybook_book).performClick();
        // A CourseGetCoinDialog is expected instead of a download starting.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CourseGetCoinDialog, 5000);

        assertFalse(screen.findViewById(R.id.storybook_listen).isEnabled());
        // After the refusal, the tag is 0, no book is added locally, the coin count read back from
        // the backend is still 10, and no purchased order is recorded on the user.
        assertEquals(0, screen.findViewById(R.id.storybook_lock_download).getTag());
        assertTrue(MyPicturePookDBControl.getInstanc().getAllPictureBook().isEmpty());
        user.fetch();
        assertEquals(10, user.getInt("coinnumber"));
        assertNull(user.getString("hasBuyBookOrder"));

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_course_getcoin_toweektask_btn).performClick();
        Intent earn = TestSupport.nextStarted(1000);
        assertEquals(TaskActivity.class.getName(), earn.getComponent().getClassName());
        // The default of -1 makes a missing totaskindex extra fail. Index 0 is the task tab this
        // button must open, and the detail screen closes itself.
        assertEquals(0, earn.getIntExtra("totaskindex", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareLockedBookOpensOnlyAfterTheShareCallback() throws Exception {
        StoryBookActivity screen = open(Books.save(4, 2, 0, 0));

        // Set before the tap, so the share started from the confirm dialog reports a cancel.
        ShareSDK.nextOutcome = ShareSDK.OUTCOME_CANCEL;
        screen.findViewById(R.id.storybook_book).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ShareConfirmDialog);
        confirm.findViewById(R.id.dialog_version_info_gotit_btn).performClick();
        // Waits 2.5 s so any late share callback has run before checking that no download dialog
        // appeared.
        TestSupport.idle(2500);
        assertFalse("a cancelled share unlocks nothing", ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);

        // The second tap runs without setting nextOutcome, and the test expects this share to
        // unlock the book and start the download.
        screen.findViewById(R.id.storybook_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_version_info_gotit_btn).performClick();
        final View listen = screen.findViewById(R.id.storybook_listen);
        TestSupport.waitFor(() -> listen.isEnabled(), 15000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadingZipDownDialog);
        listen.performClick();
        assertEquals(ReadForMeActivity.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
    }
}
