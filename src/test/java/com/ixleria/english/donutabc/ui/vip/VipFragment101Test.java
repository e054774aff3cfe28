/*
 * Drives the main screen's course tab under Robolectric. Once the unit catalogue is loaded, it
 * checks that the level grid lists six cells and that the first cell shows the English name of
 * level 1, unit 1. A tap on that cell before any sign-in must only show an alert dialog. After a
 * sign-up, the same tap must start UnitItemAcitvity with level 1 and unit 1.
 */
package com.ixleria.english.donutabc.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.MainActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VipFragment101Test {

    /**
     * Taps the discover button, then waits through TestSupport.idle(100) so the fragment tagged
     * "course" has its view before its grid is looked up.
     */
    private static GridView levelGrid(MainActivity1 main) {
        main.findViewById(R.id.btn_discover).performClick();
        TestSupport.idle(100);
        View course = main.getSupportFragmentManager().findFragmentByTag("course").getView();
        return (GridView) course.findViewById(R.id.gridview_layout);
    }

    @Test
    public void courseTabListsLevelUnitsAndOpensOneAfterLogin() throws Exception {
        // the catalogue, as the splash builds it on a first launch
        AppService.getUnitManager();
        CourseManager101.initFromJson();
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        GridView grid = levelGrid(main);
        assertEquals(6, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(CourseManager101.getCourseManager().getUnitDBModelByLevelAndUnit(1, 1).getUnitNameEN(),
                ((TextView) first.findViewById(R.id.name_en)).getText().toString());

        // The tap goes to the cell's level_bg_0 child, not to the grid item itself.
        first.findViewById(R.id.level_bg_0).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // After the sign-up the same cell view is tapped again, and the started intent must carry
        // 1 for both its level and unit extras.
        UserService.singUp("parent08", UserService.DEFAULT_PASSWORD);
        first.findViewById(R.id.level_bg_0).performClick();
        Intent unit = TestSupport.nextStarted(1000);
        assertEquals(UnitItemAcitvity.class.getName(), unit.getComponent().getClassName());
        assertEquals(1, unit.getIntExtra("level", 0));
        assertEquals(1, unit.getIntExtra("unit", 0));
    }
}
