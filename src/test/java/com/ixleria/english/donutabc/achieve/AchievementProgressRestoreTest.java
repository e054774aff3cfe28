/*
 * Checks that achievement progress made before an account exists is saved to that account. It also
 * checks that the progress comes back when that account logs in again after another account used
 * the device.
 */
package com.ixleria.english.donutabc.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.reading.Books;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.reading.StoryBookActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AchievementProgressRestoreTest {

    private static AVUser user(String name) {
        AVUser user = new AVUser();
        user.setUsername(name);
        // The same password is used to log back in below.
        user.setPassword("secret1");
        return user;
    }

    @Test
    public void progressFollowsTheAccountThatEarnedIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The book screen is opened for book 7 before its read and make completions are recorded.
        StoryBookActivityTest.open(Books.save(7, 0, 0, 0));
        AchievementDBControl achievements = AchievementDBControl.getInstanc();
        // before an account: a book read and a book made
        StoryBookActivity.completeRead(7);
        StoryBookActivity.completeMake(7);

        user("mum").signUp();
        // With true, the progress kept so far goes into the table for the new account, so
        // achievement 15 now counts 1.
        AchievementProgressRestore.saveSPToDB(true);
        assertEquals(1, achievements.findAchievementByIndex(15).getIsAchievementCompletedNum());
        StoryBookActivity.completeRead(7);
        assertEquals("the same book is not counted twice", 1, achievements.findAchievementByIndex(16).getIsAchievementCompletedNum());

        // another account logs in on this device, with the local rows gone
        AVUser.logOut();
        achievements.deleteAll();
        user("dad").signUp();
        AchievementProgressRestore.saveSPToDB(false);
        // With false and an account that earned nothing, no row for 15 comes back.
        assertNull(achievements.findAchievementByIndex(15));

        AVUser.logIn("mum", "secret1");
        // Logging the first account back in restores its rows, with 8 and 16 at 1 each.
        AchievementProgressRestore.saveSPToDB(false);
        assertEquals(1, achievements.findAchievementByIndex(8).getIsAchievementCompletedNum());
        assertEquals(1, achievements.findAchievementByIndex(16).getIsAchievementCompletedNum());
    }
}
