/*
 * Drives two preference screens. The feedback screen must refuse an empty message with a toast and
 * start nothing. Given text, it must hand that text to a mail app through a SENDTO intent and
 * finish. The about screen opens a dialog during setup and must finish once that dialog's close
 * button is pressed.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackGoesOutByMail() throws Exception {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        screen.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // The empty click may not start any screen, so the mail checks below come only from the
        // click made after text is entered.
        assertNull(TestSupport.nextStarted(100));

        ((EditText) screen.findViewById(R.id.feedback_content_et)).setText("The game freezes");
        screen.findViewById(R.id.feedback_send_btn).performClick();
        Intent mail = TestSupport.nextStarted(1000);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + FeedBackActivity.FEEDBACK_MAIL, mail.getDataString());
        // The body is checked with endsWith, not equals, so text placed before the user's message
        // does not fail the test; only the tail is pinned down.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("The game freezes"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutUsShowsTheDialogAndClosesWithIt() {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertFalse(screen.isFinishing());
        about.findViewById(R.id.dialog_about_us_close).performClick();
        // Finishing is checked only after a pause, so a close that finishes the screen a little
        // later still passes.
        TestSupport.idle(100);
        assertTrue(screen.isFinishing());
    }
}
