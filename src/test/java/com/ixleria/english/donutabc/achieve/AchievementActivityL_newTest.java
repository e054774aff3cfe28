/*
 * Robolectric tests for the achievement screen. Each test seeds achievement records, builds the
 * activity through setup(), and reads rows of the medal and trophy lists by creating and binding a
 * view holder directly instead of relying on layout. The first test checks the medal images, the
 * progress text of open achievements, and that a reached trophy's gift dialog appears only when it
 * is closed the first time. The second checks that the endless blink of a reached medal stops once
 * its dialog is dismissed.
 */
package com.ixleria.english.donutabc.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AchievementActivityL_newTest {

    /** The item at position of a medal (lv1) or trophy (lv2) row, bound as the list binds it. */
    private static View item(AchievementActivityL_new screen, int listId, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // View type 0 is passed for every row, and binding by position gives the row's content
        // without the list ever laying it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static Dialog tap(AchievementActivityL_new screen, int listId, int position) {
        item(screen, listId, position).performClick();
        // TestSupport.idle(500) runs before the latest dialog is read, so the dialog the click
        // leads to is the one returned.
        TestSupport.idle(500);
        return ShadowDialog.getLatestDialog();
    }

    private static int medalImage(AchievementActivityL_new screen, int position) {
        ImageView medal = (ImageView) item(screen, R.id.achievement_new_lv1, position)
                .findViewById(R.id.achievement_new_jiangzhuang_item_jiangzhuang);
        // getCreatedFromResId gives the drawable's resource id, which is compared with the entries
        // of the reached (S) and open (G) image arrays.
        return shadowOf(medal.getDrawable()).getCreatedFromResId();
    }

    private static String progress(Dialog notCompleted) {
        return ((TextView) notCompleted.findViewById(R.id.dialog_achievement_not_completed_info_rl2_progress_tip))
                .getText().toString();
    }

    @Test
    public void showsReachedAndOpenAchievementsAndTheTrophyGiftOnce() throws Exception {
        // Achievement 6 goes into the first table with count 3; achievements 15 and 8 go into the
        // second with count 1.
        AchievementDBControl.getInstanc().save(new AchievementDBModel(6, 3));
        AchievementLCDBControl.getInstanc().save(new AchievementLCDBModel(15, 1));
        AchievementLCDBControl.getInstanc().save(new AchievementLCDBModel(8, 1));
        AchievementActivityL_new screen = Robolectric.buildActivity(AchievementActivityL_new.class).setup().get();

        // (the reached medal's dialog blinks its frame in an endless animation chain, which
        // Robolectric's looper plays out at once: it is not opened here)
        assertEquals("medal 9 is achievement 15, reached", AchievementConstant_new.Achievement_new_JIANGZHUANG_S[9], medalImage(screen, 9));
        assertEquals(AchievementConstant_new.Achievement_new_JIANGZHUANG_G[5], medalImage(screen, 5));
        Dialog photo = tap(screen, R.id.achievement_new_lv1, 5);
        assertTrue(photo instanceof DialogAchievementNotCompleted);
        assertEquals("当前进度：0/1", progress(photo));
        // The 3 in 3/15 matches the count seeded for achievement 6.
        assertEquals("trophy 0 is 15 speaking duels", "当前进度：3/15", progress(tap(screen, R.id.achievement_new_lv2, 0)));

        // Trophy 2 opens the completed-trophy dialog, and closing it is expected to open the
        // reward dialog.
        Dialog trophy = tap(screen, R.id.achievement_new_lv2, 2);
        assertTrue(trophy instanceof DialogCompletedJiangBei);
        trophy.dismiss();
        TestSupport.idle(500);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue("the gift of a reached trophy shows on closing it", reward instanceof DialogAchievementReward);
        assertEquals("入群口令：读故事成就礼包", ((TextView) reward.findViewById(R.id.dialog_achievement_reward_get_kouling)).getText().toString());
        reward.dismiss();

        // On the second opening the gift panel is still shown, but closing it must not bring up
        // the reward dialog again.
        trophy = tap(screen, R.id.achievement_new_lv2, 2);
        assertEquals(View.VISIBLE, trophy.findViewById(R.id.dialog_achievement_completed_gift_ll).getVisibility());
        trophy.dismiss();
        TestSupport.idle(500);
        assertFalse("shown once", ShadowDialog.getLatestDialog() instanceof DialogAchievementReward);
    }

    @Test
    public void aReachedMedalStopsBlinkingOnceClosed() {
        AchievementLCDBControl.getInstanc().save(new AchievementLCDBModel(15, 1));
        AchievementActivityL_new screen = Robolectric.buildActivity(AchievementActivityL_new.class).setup().get();
        item(screen, R.id.achievement_new_lv1, 9).performClick();
        Dialog medal = ShadowDialog.getLatestDialog();
        assertTrue(medal instanceof DialogCompletedJiangZhuang);
        medal.dismiss();
        // the host plays animations at once: an endless blink never lets the looper go idle
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop is capped at 10000 tasks, so an animation that keeps posting fails the
        // assertion below instead of hanging the test.
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }
}
