/*
 * Checks the tab host and home page of MainActivity1. The first test switches from home to the
 * report tab while signed out, then posts a PushEvent on the default EventBus, which must show a
 * "New!" badge beside the home button. The second test seeds two shown themes and an
 * AndroidHomePage that points at one of them. It waits for the home title to render and then
 * follows the more-themes link into MoreThemeActivity2. Fragments are looked up by the tags "home"
 * and "result", and the badge is found as a sibling view instead of by id.
 */
package com.ixleria.english.donutabc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.resultreport.ResultReportFragment;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.ui.home.HomeFragment;
import com.ixleria.english.donutabc.ui.home.MoreThemeActivity2;
import com.ixleria.english.donutabc.ui.view.BadgeView;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    @Before
    public void setUp() {
        // Grants storage read and write before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void tabsSwitchScreensAndPushMarksHome() throws Exception {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment home = fragments.findFragmentByTag("home");
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());

        main.findViewById(R.id.btn_result_report).performClick();
        TestSupport.idle(100);
        // Without a signed-in user the report tab still opens, but it shows the login-needed
        // toast.
        assertEquals("登录后可以查看学习报告", ShadowToast.getTextOfLatestToast());
        assertTrue(fragments.findFragmentByTag("result") instanceof ResultReportFragment);
        assertTrue(fragments.findFragmentByTag("result").isVisible());
        // Switching tabs hides the home fragment instead of removing it, so the same instance
        // stays in the manager.
        assertTrue(home.isHidden());

        // The event is posted from the test thread and the badge is checked right away, so the
        // subscriber must update the view before post returns.
        EventBus.getDefault().post(new PushEvent(1));
        BadgeView badge = badgeBeside(main.findViewById(R.id.btn_home));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("New!", badge.getText().toString());
    }

    @Test
    public void homeTabShowsThisWeeksThemeAndOpensMoreThemes() throws Exception {
        AVTheme theme = new AVTheme();
        theme.put("title", "Week 12");
        theme.put("name", "Animals");
        theme.put("isShow", "1");
        // Here order is a string, unlike the int orderNumber the theme-list screens sort on.
        theme.put("order", "12");
        theme.put("themeImage", new AVFile("week12.png", new byte[] {1}));
        theme.save();
        AVTheme older = new AVTheme();
        older.put("isShow", "1");
        older.put("order", "11");
        older.put("themeImage", new AVFile("week11.png", new byte[] {2}));
        older.save();
        AndroidHomePage page = new AndroidHomePage();
        // themeNew decides which theme the home title shows. The older theme only adds a second
        // page to the more-themes list.
        page.put("themeNew", theme);
        page.save();

        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final TextView title = (TextView) main.findViewById(R.id.home_theme_title);
        // The expected title is a fixed prefix followed by the title and the name, joined by a
        // space.
        TestSupport.waitFor(() -> "本期主题:Week 12 Animals".equals(title.getText().toString()), 10000);

        main.findViewById(R.id.home_more_theme).performClick();
        Intent next = TestSupport.nextStarted(2000);
        assertNotNull(next);
        assertEquals(MoreThemeActivity2.class.getName(), next.getComponent().getClassName());
        // Robolectric does not run the started intent, so the test builds MoreThemeActivity2 from
        // it directly.
        MoreThemeActivity2 more = Robolectric.buildActivity(MoreThemeActivity2.class, next).setup().get();
        final PagerAdapter pages = ((PullToRefreshViewPager) more.findViewById(R.id.pull_refresh_viewpager))
                .getRefreshableView().getAdapter();
        // Two pages are expected, one for each shown theme.
        TestSupport.waitFor(() -> pages.getCount() == 2, 10000);
    }

    /**
     * Returns the first BadgeView among the target's siblings, or throws AssertionError if there
     * is none.
     */
    private static BadgeView badgeBeside(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) parent.getChildAt(i);
            }
        }
        throw new AssertionError("no badge beside " + target);
    }
}
