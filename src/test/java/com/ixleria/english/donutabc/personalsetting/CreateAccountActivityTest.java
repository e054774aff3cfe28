/*
 * Checks account creation after the age and theme steps, with the age 5 and themes 3,6 extras set
 * in open(). LocalServer is started first and records the verification codes it sends, keyed by
 * phone, so a test can read the code a phone received. Registration needs a phone, a password, a
 * ticked checkbox and the right code; a wrong code shows a toast and signs no one in. Success
 * stores the choice on the server user, and the same account can then log in by phone with the
 * default password. Going to login instead, or skipping, also ends at HomeActivity40.
 */
package com.ixleria.english.donutabc.personalsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivityTest;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    /**
     * This is rebuilt before every test, so each test starts on a fresh screen with the same
     * extras.
     */
    private CreateAccountActivity screen;

    @Before
    public void open() {
        // Started before the screen is built so the server is running for every request the tests
        // make.
        LocalServer.start();
        ChooseAgeActivity.isFromVideoActivity = true;
        ChooseAgeActivity.isFromMeActivity = false;
        Intent intent = new Intent(App.ctx, CreateAccountActivity.class)
                .putExtra("childAgeTag", "5").putExtra("themeTag", "3,6");
        screen = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
    }

    /**
     * Sets the text of an EditText found by id on the current screen.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithPhoneAndCodeThenGoesHome() throws Exception {
        String phone = "13900001234";
        type(R.id.createaccount_mobilePhoneEdit, phone);
        screen.findViewById(R.id.createaccount_btn_get_authcode).performClick();
        // The confirmation toast names the phone the code was sent to.
        TestSupport.toastShown("验证码已发送到" + phone);
        // Reads the code LocalServer recorded for this phone; if none was recorded this is null,
        // and the next use of code throws.
        String code = LocalServer.codes.get(phone);
        type(R.id.createaccount_passwordEdit, "abc123");
        ((CheckBox) screen.findViewById(R.id.createaccount_checkbox)).setChecked(true);

        // Any value that differs from the real code will do: if the code is 123456 the wrong guess
        // is 654321, otherwise it is 123456.
        type(R.id.createaccount_et_authcode, code.equals("123456") ? "654321" : "123456");
        screen.findViewById(R.id.createaccount_btn_register).performClick();
        TestSupport.toastShown("验证码不正确");
        // A rejected code must leave no user signed in.
        assertNull(AVUser.getCurrentUser());

        type(R.id.createaccount_et_authcode, code);
        screen.findViewById(R.id.createaccount_btn_register).performClick();

        // Registering can take several server round trips, so the wait for the home screen allows
        // up to 20 s.
        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(20000).getComponent().getClassName());
        AVUser user = AVUser.getCurrentUser();
        // The username is the phone prefixed with Donut; for example, 13900001234 becomes
        // Donut13900001234.
        assertEquals("Donut" + phone, user.getUsername());
        assertEquals(phone, user.getMobilePhoneNumber());
        // A non-empty session id in the settings shows that one was saved after sign-up.
        assertFalse(SystemSettingHelper.getIxleriaUserSid(App.ctx).isEmpty());
        AVObject stored = AVObject.createWithoutData("_User", user.getObjectId());
        stored.fetch();
        assertEquals("5", stored.getString("childAgeTag"));
        assertEquals("3,6", stored.getString("themeTypeTag"));
        // The create screen finishes so that back from home does not return to it.
        assertTrue(screen.isFinishing());
        // the login screen logs in by phone with UserService.DEFAULT_PASSWORD: the same account
        assertEquals(user.getObjectId(), AVUser.loginByMobilePhoneNumber(phone, UserService.DEFAULT_PASSWORD).getObjectId());
    }

    @Test
    public void loggingInFromHereGoesHome() throws Exception {
        // The login path in this test needs storage write permission, so it is granted here only.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates the phone account that the login form will use.
        AVUser user = EntryLoginActivityTest.phoneUser("13900005678", "abc123");

        screen.findViewById(R.id.createaccount_btn_to_login).performClick();
        Intent next = TestSupport.nextStarted(2000);
        assertEquals(EntryLoginActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed into a real EntryLoginActivity so the form can be filled
        // in and submitted.
        EntryLoginActivity login = Robolectric.buildActivity(EntryLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText("13900005678");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("abc123");
        login.findViewById(R.id.login_btn_login).performClick();

        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(20000).getComponent().getClassName());
        // Both the create screen and the login screen must finish once home opens.
        assertTrue(screen.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
    }

    @Test
    public void skipKeepsTheChoiceLocallyAndGoesHome() throws Exception {
        // Skip keeps the age and theme extras only in the local user record.
        screen.findViewById(R.id.createaccount_skip).performClick();

        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
        UserDBModel local = UserDBControl.getInstanc().findUserDBModel();
        assertEquals("5", local.getChildAgeTag());
        assertEquals("3,6", local.getThemeTypeTag());
        // No current user confirms that skip created no account.
        assertNull(AVUser.getCurrentUser());
    }
}
