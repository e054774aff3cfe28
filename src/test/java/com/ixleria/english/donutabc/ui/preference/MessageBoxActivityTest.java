/*
 * Seeds five messages of types 1 to 4 aimed at everyone, at each platform, at the new user and at
 * another user. The inbox must then list exactly the three meant for this Android user. Tapping
 * the personal message must mark it read in the cloud. Tapping the broadcast must store its order
 * value locally as the message box maximum.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

    /**
     * Saves one unread message with a fixed order of 7, so the maximum order stored after any tap
     * is known ahead: 7.
     */
    private static AVMessage message(int type, String userId, String text) throws Exception {
        AVMessage m = new AVMessage();
        m.put(AVMessage.TYPE, type);
        m.put(AVMessage.RELATION_USERID, userId);
        m.put(AVMessage.TEXT, text);
        m.put(AVMessage.ORDER, 7);
        m.put(AVMessage.HAVEREAD, false);
        m.save();
        return m;
    }

    @Test
    public void inboxListsTheUsersMessagesAndATapMarksThemRead() throws Exception {
        AVUser user = UserService.singUp("parent04", UserService.DEFAULT_PASSWORD);
        message(1, null, "for everyone");
        message(2, "android", "for android");
        message(2, "ios", "for ios");
        AVMessage own = message(3, user.getObjectId(), "for you");
        // This type 4 row with a foreign user id must be filtered out, as must the type 2 row for
        // ios.
        message(4, "someone-else", "for another user");

        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        final ListView list = (ListView) box.findViewById(R.id.message_box_lv);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        // Rows are mapped by text because their order in the list is not fixed. A duplicate text
        // would collapse into one key and fail the size check.
        Map<String, Integer> rows = new HashMap<String, Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.put(((AVMessage) list.getAdapter().getItem(i)).getString(AVMessage.TEXT), i);
        }
        assertEquals(3, rows.size());
        assertTrue(rows.containsKey("for everyone") && rows.containsKey("for android") && rows.containsKey("for you"));

        // The row is built straight from the adapter at the index found for its text and clicked
        // directly.
        list.getAdapter().getView(rows.get("for you"), null, list).performClick();
        final String id = own.getObjectId();
        // The read flag is written to the cloud after the click, so a fresh query is polled until
        // it flips.
        TestSupport.waitFor(() -> AVQuery.getQuery(AVMessage.class).get(id).getBoolean(AVMessage.HAVEREAD), 5000);
        list.getAdapter().getView(rows.get("for everyone"), null, list).performClick();
        assertEquals(7, SystemSettingHelper.getMessageBoxMaxOrder(RuntimeEnvironment.getApplication()));
    }
}
