/*
 * Covers two flows of the settings screen. With the CHILD_INFO tag in the intent, it loads the
 * child's nickname from the cloud into an edit box and saves an edited name back to the same child
 * record. Without the tag, it shows a daily limit row and a logout button. The limit row's choice
 * dialog writes the limit to local settings and updates the label. The logout button's confirm
 * dialog clears the current user and finishes the screen.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The test application serves both as the intent context and to read local settings back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void childInfoIsSavedToTheAccount() throws Exception {
        AVUser user = UserService.singUp("parent01", UserService.DEFAULT_PASSWORD);
        AVChild child = UserService.getUserChild(user);
        child.put(AVChild.NICKNAME, "Tom");
        child.save();

        Intent intent = new Intent(app, SettingActivity.class)
                .putExtra(SettingActivity.FRAGMENT_TAG, SettingActivity.CHILD_INFO);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        final EditText name = (EditText) screen.findViewById(R.id.setting_child_name_et);
        // The field starts empty and is filled once the child loads. Typing before "Tom" arrives
        // could be overwritten by that load, so the test waits first.
        TestSupport.waitFor(() -> "Tom".equals(name.getText().toString()), 5000);
        name.setText("Lily");
        screen.findViewById(R.id.setting_child_save_btn).performClick();
        // The success toast is the only sign the save is done. Reading the cloud before it appears
        // would race the save.
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        AVChild stored = AVQuery.getQuery(AVChild.class).get(child.getObjectId());
        assertEquals("Lily", stored.getString(AVChild.NICKNAME));
    }

    @Test
    public void dailyLimitIsChosenAndLogoutSignsOut() throws Exception {
        UserService.singUp("parent02", UserService.DEFAULT_PASSWORD);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView limit = (TextView) screen.findViewById(R.id.setting_limit_tv);
        // A fresh install starts with no limit, shown as "无限制".
        assertEquals("无限制", limit.getText().toString());

        screen.findViewById(R.id.setting_limit_rl).performClick();
        ShadowAlertDialog choice = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 2 stores "30", and the label shows the same value with the 分钟 suffix: "30" becomes
        // "30分钟".
        choice.clickOnItem(2);
        assertEquals("30", SystemSettingHelper.getLimitTime(app));
        assertEquals("30分钟", limit.getText().toString());

        screen.findViewById(R.id.setting_logout_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A pause lets the sign-out and the finish take effect before they are checked.
        TestSupport.idle(100);
        assertNull(AVUser.getCurrentUser());
        assertTrue(screen.isFinishing());
    }
}
