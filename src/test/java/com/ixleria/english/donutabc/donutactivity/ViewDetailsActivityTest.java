/*
 * Opens ViewDetailsActivity with a newType 0 ad whose link holds #1 and #2 placeholders, and
 * checks that the button shows the ad's name. With no signed-in user, a tap shows UnLoginDialog
 * and starts nothing. After a sign-up, a later tap starts DonutActivity with #1 replaced by the
 * user's objectId and #2 by android.
 */
package com.ixleria.english.donutabc.donutactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewDetailsActivityTest {

    @Test
    public void anAdForSignedInUsersAsksForTheLoginThenOpensItsPageWithTheUserId() throws Exception {
        AVFile image = new AVFile("ad.png", new byte[]{1, 2, 3});
        image.save();
        AVAds ad = new AVAds();
        ad.put("newType", 0);
        ad.put("name", "Sign up");
        // The two placeholders are filled in only when the page opens, so the saved ad keeps them
        // as they are.
        ad.put("hrefUrl", "http://events.example/live?userid=#1&plated=#2");
        ad.put("imageScale", image);
        ad.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDetailsActivity.class);
        intent.putExtra(ViewDetailsActivity.NOW_ADS, ad);
        intent.putExtra(ViewDetailsActivity.FROM_WHERE, "视频区广告");
        ViewDetailsActivity activity = Robolectric.buildActivity(ViewDetailsActivity.class, intent).setup().get();
        Button button = (Button) activity.findViewById(R.id.view_details_btn);
        assertEquals("Sign up", button.getText().toString());

        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);
        // A 200 ms wait that returns null shows the first tap started no activity.
        assertNull(TestSupport.nextStarted(200));

        AVUser user = new AVUser();
        user.setUsername("Donut13800000000");
        user.setPassword("secret");
        // The second tap relies on signUp leaving this user signed in; the objectId checked below
        // is the one the sign-up gave it.
        user.signUp();
        Thread.sleep(1100); // taps within a second of each other count once
        button.performClick();
        Intent page = TestSupport.nextStarted(500);
        assertEquals(DonutActivity.class.getName(), page.getComponent().getClassName());
        // Only the placeholders change: #1 becomes the objectId and #2 becomes the fixed word
        // android.
        assertEquals("http://events.example/live?userid=" + user.getObjectId() + "&plated=android",
                page.getStringExtra("url"));
    }
}
