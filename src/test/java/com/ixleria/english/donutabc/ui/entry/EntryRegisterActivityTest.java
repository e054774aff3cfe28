/*
 * Registers a new phone account through the register screen and then logs in with it on the login
 * screen, checking both lead to the same LeanCloud user. Both screens run against LocalServer,
 * whose codes map supplies the SMS code. Registration follows a fixed order: the phone first to
 * request a code, then password, code and the agreement checkbox before the register click.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.localserver.LocalServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryRegisterActivityTest {

    /**
     * Sets the text of the EditText with the given id on the given screen.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition, 30000);
    }

    @Test
    public void registerWithPhoneAndCodeThenLogInWithTheSamePassword() throws Exception {
        LocalServer.start();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final String phone = "13522223333";
        final EntryRegisterActivity register = Robolectric.buildActivity(EntryRegisterActivity.class,
                new Intent(App.ctx, EntryRegisterActivity.class)).setup().get();
        type(register, R.id.register_mobilePhoneEdit, phone);
        // The wait is for the latest toast to be the sent-code message, so the code is in
        // LocalServer.codes before it is read.
        register.findViewById(R.id.register_btn_get_authcode).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ("验证码已发送到" + phone).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        type(register, R.id.register_passwordEdit, "pass123");
        type(register, R.id.register_et_authcode, LocalServer.codes.get(phone));
        ((CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(true);
        // The agreement checkbox is checked just before the click, as the screen requires.
        register.findViewById(R.id.register_btn_register).performClick();
        // The screen finishing is the sign that registration succeeded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });
        AVUser user = AVUser.getCurrentUser();
        // The registered username is "Donut" followed by the phone.
        assertEquals("Donut" + phone, user.getUsername());
        assertEquals(phone, user.getMobilePhoneNumber());

        // Logs out and blanks the stored sid, so the later length check passes only if the login
        // stores a sid of its own.
        AVUser.logOut();
        SystemSettingHelper.setIxleriaUserSid(App.ctx, "");
        final EntryLoginActivity login = Robolectric.buildActivity(EntryLoginActivity.class,
                new Intent(App.ctx, EntryLoginActivity.class)).setup().get();
        type(login, R.id.login_et_phoneNumber, phone);
        type(login, R.id.login_et_password, "pass123");
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The same objectId shows the login found the registered user instead of creating another.
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
        assertTrue(SystemSettingHelper.getIxleriaUserSid(App.ctx).length() > 0);
    }
}
