/*
 * Checks that the first grid page of AllOpenCourseActivity lists every shown theme, with no type
 * filter, ordered highest orderNumber first. It then checks that tapping position 0 opens
 * OpenCourseActivity with that theme.
 */
package com.ixleria.english.donutabc.theme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllOpenCourseActivityTest {

    private static AVTheme theme(String title, String isShow, int order) throws Exception {
        AVTheme t = new AVTheme();
        t.put("title", title);
        t.put("isShow", isShow);
        t.put("orderNumber", order);
        t.save();
        return t;
    }

    @Test
    public void allShownThemesAreListedNewestFirstAndOpen() throws Exception {
        theme("Colours", "1", 1);
        AVTheme newest = theme("Animals", "1", 2);
        // This theme has the highest order but is hidden, so the count stays at 2 and position 0
        // must be Animals (order 2).
        theme("Hidden", "0", 3);

        AllOpenCourseActivity screen = Robolectric.buildActivity(AllOpenCourseActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.all_open_course_vp);
        final GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.all_open_course_gird_view);
        TestSupport.waitFor(() -> grid.getAdapter() != null, 5000);
        assertEquals(2, grid.getAdapter().getCount());

        // performItemClick calls the grid's item listener directly, so no layout is needed. The
        // view argument is a fresh view taken from the adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = TestSupport.nextStarted(2000);
        assertEquals(OpenCourseActivity.class.getName(), open.getComponent().getClassName());
        // The two themes are compared by objectId because the parcelled theme is a different
        // instance from the one saved.
        assertEquals(newest.getObjectId(), ((AVObject) open.getParcelableExtra(OpenCourseActivity.CURRENT_THEME)).getObjectId());
    }
}
