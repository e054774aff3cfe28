/*
 * Drives the three-step phone-binding wizard end to end against LocalServer for a user who arrived
 * through a third-party login. The test first creates a LeanCloud user marked as from WeiXin, logs
 * it in through the account server's third-party login and stores the returned sid, so the wizard
 * opens with that session already saved. At each step it fills in the fields and clicks next, then
 * polls until a view of the following step exists before going on. It ends by checking the bound
 * number, that the user no longer counts as third-party, and that the success dialog's button
 * closes the wizard.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.BindingMobileSuccessDialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryBindingMobilePhoneActivityTest {

    /**
     * Polls the condition through TestSupport with a 30 second limit, so a step that never appears
     * fails the test by timeout instead of hanging it.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition, 30000);
    }

    @Test
    public void theWizardBindsThePhoneInThreeSteps() throws Exception {
        LocalServer.start();
        final String phone = "13788889999";
        final AVUser user = UserService.singUp("WeiXin_wizard", UserService.DEFAULT_PASSWORD);
        user.put("from", "WeiXin");
        user.save();
        // One-element array that lets the anonymous callback hand the response body back to the
        // test thread; null means no answer yet. onFailure leaves it null, so a failed login ends
        // in the wait below timing out.
        final String[] answer = new String[1];
        UserService.ixleriaLoginThirdParty("WeiXin", user.getUsername(), "Tom", "token", new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) {
                answer[0] = info.result;
            }

            public void onFailure(HttpException error, String msg) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Saves the sid from the login answer before the wizard is built, so the wizard starts
        // with the session in place.
        SystemSettingHelper.setIxleriaUserSid(App.ctx, new JSONObject(answer[0]).getString("sid"));

        final EntryBindingMobilePhoneActivity wizard = Robolectric.buildActivity(EntryBindingMobilePhoneActivity.class,
                new Intent(App.ctx, EntryBindingMobilePhoneActivity.class)).setup().get();
        // Lets the work the activity posted during setup run before its views are inspected.
        TestSupport.idle(1000);
        EditText number = (EditText) wizard.findViewById(R.id.bindingmobile_step1_phoneNumber);
        // The next button starts disabled while the number field is empty, and is clicked only
        // after the number is typed.
        assertFalse(wizard.findViewById(R.id.bindingmobile_step1_nextbtn).isEnabled());
        number.setText(phone);
        wizard.findViewById(R.id.bindingmobile_step1_nextbtn).performClick();
        // Step two's views are found only once the wizard has moved on, so the wait is for the
        // code field to appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wizard.findViewById(R.id.bindingmobile_step2_code) != null;
            }
        });
        assertEquals("已经发送验证码到 " + phone,
                ((TextView) wizard.findViewById(R.id.bindingmobile_step2_info)).getText().toString());

        ((EditText) wizard.findViewById(R.id.bindingmobile_step2_code)).setText(LocalServer.codes.get(phone));
        // Submits the code typed above, read from LocalServer.codes, the local server's record of
        // the code it sent to each phone.
        wizard.findViewById(R.id.bindingmobile_step2_next).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wizard.findViewById(R.id.bindingmobile_step3_pwd) != null;
            }
        });

        ((EditText) wizard.findViewById(R.id.bindingmobile_step3_pwd)).setText("wizard12");
        // Submitting the password is the last step; success shows as a BindingMobileSuccessDialog
        // becoming the latest dialog.
        wizard.findViewById(R.id.bindingmobile_step3_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof BindingMobileSuccessDialog;
            }
        });
        // After binding, the current LeanCloud user carries the phone and checkUserIsThridParty
        // returns false.
        assertEquals(phone, AVUser.getCurrentUser().getMobilePhoneNumber());
        assertFalse(UserService.checkUserIsThridParty());

        // The dialog's button is what finishes the wizard activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bindingmobile_btn).performClick();
        assertTrue(wizard.isFinishing());
    }
}
