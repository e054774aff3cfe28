/*
 * Walks the forgot-password screen through three uses of one input field and one commit button:
 * the phone prefilled from the intent, then the SMS code, then the new password. LocalServer
 * supplies the code and answers the logins used for the final checks. Each click is followed by a
 * wait for the toast or hint that marks the next stage. After the screen finishes, loginCode logs
 * in with the new and the old password through UserService and compares the server's answer codes.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.localserver.LocalServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryFindPasswordByPhoneActivityTest {

    /** The account server's answer code to a login. */
    private static String loginCode(String phone, String password) throws Exception {
        final String[] answer = new String[1];
        UserService.ixleriaLogin(phone, password, new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) {
                answer[0] = info.result;
            }

            public void onFailure(HttpException error, String msg) {
                answer[0] = "{\"code\":\"failure\"}";
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        }, 30000);
        return new JSONObject(answer[0]).getString("code");
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneAndCode() throws Exception {
        LocalServer.start();
        String phone = "13444445555";
        // The LeanCloud user gets the phone and is then logged out, so the screen runs with nobody
        // signed in.
        AVUser user = UserService.singUp("Donut" + phone, UserService.DEFAULT_PASSWORD);
        user.setMobilePhoneNumber(phone);
        user.save();
        AVUser.logOut();

        // The MOBILENUMBER extra prefills the input, as the next assertion checks.
        Intent intent = new Intent(App.ctx, EntryFindPasswordByPhoneActivity.class)
                .putExtra(EntryFindPasswordByPhoneActivity.MOBILENUMBER, phone);
        final EntryFindPasswordByPhoneActivity find = Robolectric.buildActivity(EntryFindPasswordByPhoneActivity.class, intent)
                .setup().get();
        EditText input = (EditText) find.findViewById(R.id.findpwd_input_et);
        assertEquals(phone, input.getText().toString());

        // The first commit asks for a code; toastShown waits for the confirmation naming the
        // phone.
        find.findViewById(R.id.btn_commit).performClick();
        TestSupport.toastShown("验证码已发送到" + phone);
        // The same field now takes the code, read from LocalServer.codes.
        input.setText(LocalServer.codes.get(phone));
        find.findViewById(R.id.btn_commit).performClick();
        // After the code is accepted the field turns into the password field; its hint changing to
        // the password rule text is what the test waits on.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "6-16个字符，可使用数字和英文字母".equals(((EditText) find.findViewById(R.id.findpwd_input_et)).getHint().toString());
            }
        }, 30000);
        input.setText("newpass8");
        // The third commit sets the new password and closes the screen after its toast.
        find.findViewById(R.id.btn_commit).performClick();
        TestSupport.toastShown("已找回密码");

        assertTrue(find.isFinishing());
        // The new password gets "0" and the old one "9705"; both checks are needed to show the
        // password was replaced rather than a second one accepted.
        assertEquals("0", loginCode(phone, "newpass8"));
        assertEquals("9705", loginCode(phone, UserService.DEFAULT_PASSWORD));
    }
}
