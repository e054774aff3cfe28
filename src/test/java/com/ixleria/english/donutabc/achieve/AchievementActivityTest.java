/*
 * Checks the achievement screen under Robolectric: one achievement record is saved before the
 * activity is built. The test then inspects the first list tile's background colour and shows that
 * clicking the tile opens the completed-achievement dialog.
 */
package com.ixleria.english.donutabc.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {

    @Test
    public void coloursTheTilesAndOpensAReachedAchievement() {
        // Saved before the activity is set up, so the record already exists when the screen first
        // fills its list.
        AchievementLCDBControl.getInstanc().save(new AchievementLCDBModel(1, 1));
        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.achievement_list);
        // getView with a null convertView builds a fresh row, so the tile can be inspected without
        // the list being laid out.
        View tile = list.getAdapter().getView(0, null, list).findViewById(R.id.achievement_list_item_rl1);
        assertEquals(Color.parseColor("#" + AchievementConstant.achievementBgcolors[0]),
                ((ColorDrawable) tile.getBackground()).getColor());
        tile.performClick();
        // Gives work posted by the click time to run before the latest dialog is read.
        TestSupport.idle(500);
        Dialog reached = ShadowDialog.getLatestDialog();
        assertTrue(reached instanceof DialogCompletedAchievement);
        assertTrue(reached.isShowing());
    }
}
