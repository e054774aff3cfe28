/*
 * Drives the coin centre's daily share row on TaskActivity, with ShareSDK and OnekeyShare test
 * fields deciding the outcome. Checks the server coins after a cancelled share, a completed one
 * and a second completed one on the same day. shareAndReturn does one round: it sets the outcome,
 * taps the share button and waits for the share to be recorded. It then pauses and resumes the
 * activity as a return from the share would. Login, list lookup, row buttons, coin reads and
 * settling come from TaskActivityTest.
 */
package com.ixleria.english.donutabc.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.task.TaskActivityTest;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareCenterTest {

    /** Taps the coin centre's daily share, lets the share end, and comes back to the screen. */
    private static void shareAndReturn(ActivityController<TaskActivity> controller, int outcome) throws Exception {
        ListView earn = TaskActivityTest.list(controller.get(), 0);
        // The outcome must be set before the tap. lastShare is cleared so the wait below sees only
        // this share.
        ShareSDK.nextOutcome = outcome;
        OnekeyShare.lastShare = null;
        // Row 1 of the earn list holds the daily share button.
        TaskActivityTest.rowButton(earn, 1, R.id.task_listview3_item_btn).performClick();
        TestSupport.waitFor(() -> OnekeyShare.lastShare != null, 3000);
        // Gives the share's follow-up work time before the activity comes back.
        TestSupport.idle(2500);
        controller.pause().resume();
        TaskActivityTest.settle(3000);
    }

    @Test
    public void dailyShareFromTheCoinCentrePaysForACompletedShareOnceADay() throws Exception {
        AVUser user = TaskActivityTest.loggedIn(0);
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)).setup();
        ListView earn = TaskActivityTest.list(controller.get(), 0);
        // The button reading 分享 shows the row has loaded before any tap.
        TestSupport.waitFor(() -> "分享".contentEquals(TaskActivityTest.rowButton(earn, 1, R.id.task_listview3_item_btn).getText()), 5000);

        shareAndReturn(controller, ShareSDK.OUTCOME_CANCEL);
        // The server count stays at 0 after a cancel.
        assertEquals("a cancelled share pays nothing", 0, TaskActivityTest.serverCoins(user));

        shareAndReturn(controller, ShareSDK.OUTCOME_COMPLETE);
        // A completed share pays 3 coins.
        TestSupport.waitFor(() -> TaskActivityTest.serverCoins(user) == 3, 5000);

        shareAndReturn(controller, ShareSDK.OUTCOME_COMPLETE);
        // A second completed share on the same day leaves the count at 3.
        assertEquals("the daily share pays once a day", 3, TaskActivityTest.serverCoins(user));
    }
}
