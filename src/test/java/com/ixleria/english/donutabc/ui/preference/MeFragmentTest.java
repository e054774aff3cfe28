/*
 * Opens the main screen, switches to its profile tab and exercises the fragment found under the
 * "profile" tag. Its settings list sets the daily limit through a choice dialog and opens the
 * feedback and about screens. Its two shortcut rows open downloads and, with nobody signed in, the
 * login screen. The parent name slot shows the log-in prompt because no account exists in this
 * test.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.download.DownloadActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.ui.MainActivity1;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private static String next() throws Exception {
        Intent intent = TestSupport.nextStarted(1000);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void meTabSetsTheDailyLimitAndOpensItsPages() throws Exception {
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.btn_my_space).performClick();
        // A pause follows the tab click so the fragment is in place before it is looked up by its
        // tag.
        TestSupport.idle(100);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        ListView rows = (ListView) me.getView().findViewById(android.R.id.list);
        assertEquals("点击登录", ((TextView) me.getView().findViewById(R.id.me_parent_name_tv)).getText().toString());

        rows.performItemClick(null, 0, 0);
        // Choice 3 in the limit dialog stores "45", and the first row's summary becomes "45分钟".
        // The stored value and the list text must change together.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("45", SystemSettingHelper.getLimitTime(RuntimeEnvironment.getApplication()));
        // Each list item is a HashMap, so the first row's text is read from its "summary" key
        // rather than from a view.
        assertEquals("45分钟", ((HashMap<?, ?>) rows.getAdapter().getItem(0)).get("summary"));

        // Rows 2 and 3 are the feedback and about entries; the position and id arguments are
        // passed equal.
        rows.performItemClick(null, 2, 2);
        assertEquals(FeedBackActivity.class.getName(), next());
        rows.performItemClick(null, 3, 3);
        assertEquals(AboutUsActivity.class.getName(), next());
        me.getView().findViewById(R.id.fragment_me_download_rl).performClick();
        assertEquals(DownloadActivity.class.getName(), next());
        me.getView().findViewById(R.id.fragment_me_collect_rl).performClick();
        assertEquals("favourites need a login", EntryLoginActivity.class.getName(), next());
    }
}
