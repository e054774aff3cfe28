/*
 * Tests the level grids of HomeActivity40, where CourseUnitAdapterL40 builds one row per unit.
 * downloaded() plants unit zips, a ChildUnitDBModel record supplies progress, and row() fetches a
 * unit's row from its level's grid. stateIcon() and field() read a row's lock or download icon and
 * the PizzaView's private counters. The tests cover row states, refresh on resume, opening a ready
 * unit, the locked review dialog and leaving the EventBus on destroy.
 */
package com.ixleria.english.donutabc.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.ui.dialog.CourseReviewDialog;
import com.ixleria.english.donutabc.ui.view.PizzaView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity40;
import com.ixleria.english.donutabc.util.PathUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseUnitAdapterL40Test {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The unit manager is created and the course JSON loaded before any home screen is built.
        AppService.getUnitManager();
        CourseManager101.initFromJson();
    }

    @Test
    public void levelRowsShowEachUnitsStateAndOpenTheUnit() throws Exception {
        downloaded(1, 1);
        // A saved progress record for level 1 unit 1; that row's pie is then expected to show
        // progress 3 of a total of 9.
        ChildUnitDBControl.getInstanc().save(new ChildUnitDBModel(0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 3, 1));
        ActivityController<HomeActivity40> controller = Robolectric.buildActivity(HomeActivity40.class).setup();
        HomeActivity40 home = controller.get();

        View ready = row(home, 1, 1);
        // A downloaded unit with progress hides the state icon and shows the pie instead.
        assertEquals(View.INVISIBLE, ready.findViewById(R.id.home40l_course_item_state_iv).getVisibility());
        PizzaView pie = (PizzaView) ready.findViewById(R.id.home40l_course_unit_progress);
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(9, field(pie, "total"));
        assertEquals(3, field(pie, "progress"));
        // Other level 1 units show the lock, checked at unit 2 and the review slot 6, while level
        // 2's first unit, also not downloaded, shows the download icon.
        assertEquals(R.drawable.home40l_course_state_lock, stateIcon(row(home, 1, 2)));
        assertEquals(R.drawable.home40l_course_state_lock, stateIcon(row(home, 1, 6)));
        View later = row(home, 2, 1);
        assertEquals(R.drawable.home40l_course_state_download, stateIcon(later));
        // a unit downloaded while another screen was in front shows ready on return
        downloaded(2, 1);
        // The same row view held in later is checked after pause and resume, so the new download
        // reaches the existing view, not a rebuilt one.
        controller.pause().resume();
        TestSupport.idle(500);
        assertEquals(View.INVISIBLE, later.findViewById(R.id.home40l_course_item_state_iv).getVisibility());

        ready.findViewById(R.id.home40l_course_item_root).performClick();
        // The ready unit opens through a started intent that carries it as the parcelable
        // "unitdbmodel".
        Intent next = TestSupport.nextStarted(3000);
        assertNotNull(next);
        assertEquals(UnitItemAcitvity40.class.getName(), next.getComponent().getClassName());
        UnitUIModel unit = next.getParcelableExtra("unitdbmodel");
        assertEquals(1, unit.getLevel());
        assertEquals(1, unit.getUnit());
    }

    @Test
    public void lockedReviewUnitExplainsInsteadOfOpening() throws Exception {
        // All five units of level 2 are downloaded, so missing files are not what keeps the review
        // locked.
        for (int unit = 1; unit <= 5; unit++) {
            downloaded(2, unit);
        }
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        // the units are downloaded, but units 2-5 of the level are not bought: the review stays locked
        View review = row(home, 2, 6);
        assertEquals(R.drawable.home40l_course_state_lock, stateIcon(review));

        review.findViewById(R.id.home40l_course_item_root).performClick();
        // One second is allowed for the dialog, and nextStarted(500) returning null shows no
        // screen was started.
        TestSupport.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CourseReviewDialog);
        assertTrue(dialog.isShowing());
        assertNull(TestSupport.nextStarted(500));
    }

    @Test
    public void closingHomeTakesTheRowsOffTheEventBus() throws Exception {
        ActivityController<HomeActivity40> controller = Robolectric.buildActivity(HomeActivity40.class).setup();
        // The row's tag is its holder, which the test expects to be registered on the default
        // EventBus.
        Object holder = row(controller.get(), 1, 1).getTag();
        assertTrue(EventBus.getDefault().isRegistered(holder));
        // Destroying the screen must unregister the holder, or the bus would keep a reference to
        // it.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(holder));
    }

    /** A unit zip already on storage, registered as the screens register it. */
    private static void downloaded(int level, int unit) throws Exception {
        // Names follow src_level_<level>_unit_<unit>.donut, so level 2 unit 3 gives
        // src_level_2_unit_3.donut, registered under type 1 with title 2_3.
        String name = "src_level_" + level + "_unit_" + unit + ".donut";
        File file = new File(PathUtils.getUnitResPath() + name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        AppService.getDownloadManager().isCanDownThisDownloadInfo("file://" + file.getPath(), 1,
                level + "_" + unit, name, file.getPath(), 64);
    }

    /** The row of a unit as the level's grid builds it. */
    private static View row(HomeActivity40 home, int level, int unit) {
        ViewGroup levels = (ViewGroup) home.findViewById(R.id.home_course_list);
        // Child level-1 of the course list is that level's block, and its grid holds the level's
        // units.
        GridView grid = (GridView) levels.getChildAt(level - 1).findViewById(R.id.home40_course_level_layout);
        CourseUnitAdapterL40 adapter = (CourseUnitAdapterL40) grid.getAdapter();
        View row = null;
        // Calls getView for positions 0 to unit-1 in turn and keeps the last one, so unit 3 builds
        // rows 0, 1 and 2 and returns row 2.
        for (int i = 0; i < unit; i++) {
            row = adapter.getView(i, null, grid);
        }
        return row;
    }

    private static int stateIcon(View row) {
        ImageView state = (ImageView) row.findViewById(R.id.home40l_course_item_state_iv);
        assertEquals(View.VISIBLE, state.getVisibility());
        // The icon is identified by the drawable resource it was created from; the visibility
        // assert makes a hidden icon fail first.
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    private static int field(Object o, String name) throws Exception {
        // Reads a private int by reflection; getDeclaredField finds only fields declared on the
        // object's own class, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }
}
