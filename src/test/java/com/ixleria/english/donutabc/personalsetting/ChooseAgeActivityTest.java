/*
 * Checks the age-choice screen. The stored age starts selected, and a tapped grid tile replaces
 * it. The next button passes the age to ChooseThemeActivity and finishes the screen, while skip
 * goes straight to HomeActivity40.
 */
package com.ixleria.english.donutabc.personalsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseAgeActivityTest {

    private ChooseAgeActivity open() {
        // These static flags choose which entry path the screen follows, and statics outlive a
        // single test, so every open sets both.
        ChooseAgeActivity.isFromVideoActivity = true;
        ChooseAgeActivity.isFromMeActivity = false;
        ChooseAgeActivity a = Robolectric.buildActivity(ChooseAgeActivity.class,
                new Intent(App.ctx, ChooseAgeActivity.class)).setup().get();
        // The screen is built with an explicit intent, and the wait lets the tile animation end so
        // that later taps register.
        TestSupport.idle(3500); // the tiles scale in before they take taps
        return a;
    }

    @Test
    public void theChosenAgeGoesToTheThemeScreen() throws Exception {
        UserDBModel user = UserDBControl.getInstanc().findUserDBModel();
        // Seeding the local user with age 3 is what makes that tile start out selected.
        user.setChildAgeTag("3");
        UserDBControl.getInstanc().update(user);

        ChooseAgeActivity age = open();
        age.findViewById(R.id.chooseage_next_step).performClick();
        Intent next = TestSupport.nextStarted(2000);
        assertEquals(ChooseThemeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("childAgeTag")); // the stored age starts chosen

        age = open();
        GridView grid = (GridView) age.findViewById(R.id.chooseage_age_gv);
        // The test expects the tile at position 5, the sixth one, to give the age tag "6".
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        age.findViewById(R.id.chooseage_next_step).performClick();
        next = TestSupport.nextStarted(2000);
        assertEquals("6", next.getStringExtra("childAgeTag"));
        // The age screen must finish once next has started the theme screen.
        assertTrue(age.isFinishing());
    }

    @Test
    public void skipFromTheIntroGoesHome() throws Exception {
        // Skip is checked on a fresh screen with the video entry flags set by open().
        open().findViewById(R.id.chooseage_skip).performClick();
        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
    }
}
