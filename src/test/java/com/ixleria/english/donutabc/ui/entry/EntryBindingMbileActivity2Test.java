/*
 * Tests binding a phone to an account created through third-party login on
 * EntryBindingMbileActivity2, against LocalServer. setUp signs up a user, marks it as coming from
 * a third-party login, gets a sid from the account server's third-party login, stores it in the
 * settings and opens the screen. serve turns the callback-based UserService calls into blocking
 * calls, and bindPhone fills the form with the verification code that LocalServer recorded for the
 * phone. One test covers a successful bind, which must set the phone on the user locally, in the
 * local user database and on the account server. The other covers two refusals.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.BindingMobileSuccessDialog;
import com.ixleria.localserver.LocalServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryBindingMbileActivity2Test {

    /**
     * Built fresh in setUp for each test.
     */
    private EntryBindingMbileActivity2 bind;

    /** A signed-in QQ user with the account server's sid, as the third-party login leaves it. */
    @Before
    public void qqUserOpensTheBindingScreen() throws Exception {
        LocalServer.start();
        // The nanoTime suffix keeps usernames distinct between tests that share the server.
        AVUser user = UserService.singUp("QQ_" + System.nanoTime(), UserService.DEFAULT_PASSWORD);
        user.put("from", "QQ");
        user.save();
        // The sid comes from the JSON reply. A failed request yields JSON without a sid, so
        // getString throws and setUp fails.
        SystemSettingHelper.setIxleriaUserSid(App.ctx, new JSONObject(serve(new Call() {
            public void run(RequestCallBack<String> cb) {
                UserService.ixleriaLoginThirdParty("QQ", AVUser.getCurrentUser().getUsername(), "Tom", "token", cb);
            }
        })).getString("sid"));
        bind = Robolectric.buildActivity(EntryBindingMbileActivity2.class,
                new Intent(App.ctx, EntryBindingMbileActivity2.class)).setup().get();
    }

    private interface Call {
        void run(RequestCallBack<String> cb);
    }

    /**
     * Runs the call, waits up to 30 seconds for its callback and returns the reply body. On
     * failure it returns a fixed failure JSON, so callers always get parseable JSON.
     */
    private static String serve(Call call) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final String[] answer = new String[1];
        call.run(new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) {
                answer[0] = info.result;
            }

            public void onFailure(HttpException error, String msg) {
                answer[0] = "{\"code\":\"failure\"}";
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition, 30000);
    }

    /** Fills the form with a code sent to phone (wrong if asked) and presses bind. */
    private void bindPhone(String phone, boolean rightCode) throws Exception {
        ((EditText) bind.findViewById(R.id.b_register_mobilePhoneEdit)).setText(phone);
        bind.findViewById(R.id.b_register_btn_get_authcode).performClick();
        // Waits for the toast confirming the code was sent. The code is only present in
        // LocalServer.codes after that point.
        TestSupport.toastShown("验证码已发送到" + phone);
        String code = LocalServer.codes.get(phone);
        if (!rightCode) {
            // Chooses a six-digit code different from the real one, so the code is wrong even when
            // the real code happens to be 111111.
            code = code.equals("111111") ? "222222" : "111111";
        }
        ((EditText) bind.findViewById(R.id.b_register_passwordEdit)).setText("bind1234");
        ((EditText) bind.findViewById(R.id.b_register_et_authcode)).setText(code);
        ((CheckBox) bind.findViewById(R.id.b_register_checkbox)).setChecked(true);
        // The agreement box is checked first so that the tap goes on to the bind request.
        bind.findViewById(R.id.b_register_btn_register).performClick();
    }

    @Test
    public void bindingAPhoneSetsItsPasswordAndMovesTheAccountToIt() throws Exception {
        final String phone = "13755556666";
        bindPhone(phone, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof BindingMobileSuccessDialog;
            }
        });

        assertEquals(phone, AVUser.getCurrentUser().getMobilePhoneNumber());
        assertEquals(phone, UserDBControl.getInstanc().findUserDBModel().getMobilePhoneNumber());
        // Logging in on the account server with the phone and the new password returns code "0",
        // which shows the bind also set the password there.
        assertEquals("0", new JSONObject(serve(new Call() {
            public void run(RequestCallBack<String> cb) {
                UserService.ixleriaLogin(phone, "bind1234", cb);
            }
        })).getString("code"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_bindingmobile_btn).performClick();
        assertEquals(EntryBindingMobilePhoneSuccessActivity.class.getName(),
                TestSupport.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void aWrongCodeOrAPhoneOfAnotherAccountIsRefused() throws Exception {
        assertEquals(View.INVISIBLE, bind.findViewById(R.id.b_activity_msg).getVisibility()); // the offer ended

        bindPhone("13755557777", false);
        TestSupport.toastShown("  \n 您输入的验证码不正确，\n      请检查后重试。\n");

        AVUser current = AVUser.getCurrentUser();
        AVUser other = UserService.singUp("Donut13755558888", UserService.DEFAULT_PASSWORD);
        other.setMobilePhoneNumber("13755558888");
        other.save();
        // Signing up the other account makes it the current user. Restoring the first user makes
        // the next bind attempt apply to it.
        AVUser.changeCurrentUser(current, true);
        TestSupport.idle(61000); // the code button counts down a minute first
        bindPhone("13755558888", true);
        TestSupport.toastShown(" \n   该手机号已经注册，\n      请更换手机号。\n");

        // Neither refusal put a phone on the user, and no dialog of any kind was shown.
        assertNull(AVUser.getCurrentUser().getMobilePhoneNumber());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }
}
