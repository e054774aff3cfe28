/*
 * Seeds four themes (two shown type-1 themes, one shown type-2 theme and one hidden theme). It
 * then checks that the first pager page of AllOpenCourseActivity44 lists only the shown type-1
 * themes, sorted by orderNumber from highest to lowest. Finally it taps the top row and expects
 * OpenCourseActivity to start with that theme parcelled into the intent.
 */
package com.ixleria.english.donutabc.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllOpenCourseActivity44Test {

    /**
     * Saves a theme with only the fields the screen filters and sorts on. isShow is a string here:
     * "1" lists the theme and "0" keeps it off the list.
     */
    private static AVTheme theme(String title, int type, int orderNumber, String isShow) throws Exception {
        AVTheme t = new AVTheme();
        t.put("title", title);
        t.put("themeType", type);
        t.put("orderNumber", orderNumber);
        t.put("isShow", isShow);
        t.save();
        return t;
    }

    @Test
    public void themesAreListedByTypeAndATapOpensTheTheme() throws Exception {
        theme("Farm", 1, 1, "1");
        theme("Zoo", 1, 3, "1");
        // Type 2 belongs to a different page, so it must not appear here even though its
        // orderNumber of 2 would place it second.
        theme("Three Pigs", 2, 2, "1");
        // With orderNumber 4 this theme would sort first, but isShow "0" excludes it, so Zoo (3)
        // must head the list ahead of Farm (1).
        theme("Hidden", 1, 4, "0");

        AllOpenCourseActivity44 activity = Robolectric.buildActivity(AllOpenCourseActivity44.class,
                new Intent(RuntimeEnvironment.getApplication(), AllOpenCourseActivity44.class)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.all_open_course_vp);
        final RecyclerView scenes = (RecyclerView) pager.getChildAt(0).findViewById(R.id.all_open_course_recycle_view);
        // The adapter is only set once the asynchronous theme query returns.
        TestSupport.waitFor(() -> scenes.getAdapter() != null, 10000);
        // Robolectric does not lay out a RecyclerView by itself. Measuring and laying it out at
        // 640 by 1000 creates the row views, so getChildAt(0) returns the first item.
        scenes.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        scenes.layout(0, 0, 640, 1000);

        // Shown scene themes only, newest (highest orderNumber) first.
        assertEquals(2, scenes.getAdapter().getItemCount());
        View first = scenes.getChildAt(0);
        assertEquals("Zoo", ((TextView) first.findViewById(R.id.open_course_item_text)).getText().toString());

        first.performClick();
        // Waits up to 2 seconds for the intent started by the tap and returns null if none
        // arrives.
        Intent next = TestSupport.nextStarted(2000);
        assertNotNull(next);
        assertEquals(OpenCourseActivity.class.getName(), next.getComponent().getClassName());
        AVTheme opened = next.getParcelableExtra(OpenCourseActivity.CURRENT_THEME);
        assertEquals("Zoo", opened.getString("title"));
    }
}
