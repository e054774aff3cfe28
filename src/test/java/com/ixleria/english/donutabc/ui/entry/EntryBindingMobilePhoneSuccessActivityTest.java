/*
 * Checks the success screen shown after a phone is bound, where a limited-time coin reward can no
 * longer be claimed. It signs up a user with a bound phone, opens EntryBindingMbileActivity2 as
 * the launching screen and calls the static launcher, which starts the success activity and
 * finishes the launcher. The success activity is built from the intent that was started; the test
 * waits until its get button turns invisible, then clicks it and expects the ended-offer toast, a
 * disabled relabelled button, no reward record on the server and zero coins on the user.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.service.UserService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryBindingMobilePhoneSuccessActivityTest {

    /**
     * The COIN_INFO value of the reward records; finding no AVDonutCoin with it shows the click
     * wrote no reward.
     */
    private static final String REWARD = "限时活动-手机绑定奖励";

    @Test
    public void theEndedFiftyCoinOfferCannotBeClaimed() throws Exception {
        AVUser user = UserService.singUp("QQ_success", UserService.DEFAULT_PASSWORD);
        user.setMobilePhoneNumber("13766667777");
        user.save();
        Activity binding = Robolectric.buildActivity(EntryBindingMbileActivity2.class,
                new Intent(App.ctx, EntryBindingMbileActivity2.class)).setup().get();

        EntryBindingMobilePhoneSuccessActivity.toBingdingMobilePhoneSuccessActivity(binding,
                EntryBindingMobilePhoneSuccessActivity.FROM_BINDING);
        // The intent the launcher started, returned within 2 seconds; building from it passes
        // along whatever extras the launcher set, including FROM_BINDING.
        Intent intent = TestSupport.nextStarted(2000);
        final EntryBindingMobilePhoneSuccessActivity success = Robolectric.buildActivity(
                EntryBindingMobilePhoneSuccessActivity.class, intent).setup().get();
        // The later checks assume the screen has finished its startup, which the test takes as the
        // get button having gone INVISIBLE.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return success.findViewById(R.id.bindingmobile_success_getbtn).getVisibility() == View.INVISIBLE;
            }
        }, 30000);
        TestSupport.idle(200);
        assertTrue(binding.isFinishing());
        // The success text ends with the number saved on the user above.
        assertTrue(((TextView) success.findViewById(R.id.bindingmobile_success_text)).getText().toString().endsWith("13766667777"));

        Button get = (Button) success.findViewById(R.id.bindingmobile_success_getbtn);
        // performClick runs the click listener even though the button is invisible.
        get.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "很遗憾，活动已结束".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 30000);
        // Gives the click's handling time to change the button after the toast has appeared.
        TestSupport.idle(2000);
        assertEquals("活动结束", get.getText().toString());
        assertFalse(get.isEnabled());
        // Counts matching coin records on the server, not just the local user's field.
        assertEquals(0, AVQuery.getQuery(AVDonutCoin.class).whereEqualTo(AVDonutCoin.COIN_INFO, REWARD).count());
        assertEquals(0, AVUser.getCurrentUser().getInt("coinnumber"));
    }
}
