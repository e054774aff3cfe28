package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.personalsetting.CreateAccountActivity;
import com.ixleria.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryLoginActivityAfterCreateAccountTest {

    /** The LeanCloud placeholder password is one value: an account made after personalisation logs in on the login screen. */
    @Test
    public void accountCreatedAfterPersonalisationLogsInOnTheLoginScreen() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final String phone = "13900000031";

        Activity create = Robolectric.buildActivity(CreateAccountActivity.class, new Intent(app, CreateAccountActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.createaccount_mobilePhoneEdit)).setText(phone);
        ((EditText) create.findViewById(R.id.createaccount_passwordEdit)).setText("abc123");
        create.findViewById(R.id.createaccount_btn_get_authcode).performClick();
        TestSupport.waitFor(() -> LocalServer.codes.containsKey(phone), 10000);
        ((EditText) create.findViewById(R.id.createaccount_et_authcode)).setText(LocalServer.codes.get(phone));
        ((CheckBox) create.findViewById(R.id.createaccount_checkbox)).setChecked(true);
        create.findViewById(R.id.createaccount_btn_register).performClick();
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null, 15000);
        String account = AVUser.getCurrentUser().getObjectId();
        TestSupport.waitFor(create::isFinishing, 15000);
        AVUser.logOut();

        Activity login = Robolectric.buildActivity(EntryLoginActivity.class, new Intent(app, EntryLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText("abc123");
        login.findViewById(R.id.login_btn_login).performClick();
        TestSupport.waitFor(() -> AVUser.getCurrentUser() != null, 15000);
        TestSupport.waitFor(login::isFinishing, 15000);

        assertEquals("the same account, not a new one", account, AVUser.getCurrentUser().getObjectId());
        assertEquals(1, AVUser.getQuery().count());
        assertNotNull(AVUser.getCurrentUser().getMobilePhoneNumber());
    }
}
