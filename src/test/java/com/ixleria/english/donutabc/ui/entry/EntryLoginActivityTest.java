/*
 * Exercises the login screen against LocalServer: input and server error messages, a blacklisted
 * user, an account the account server knows but LeanCloud does not, and QQ login. A fresh screen
 * is built before each test. The helpers mirror registration: serverAccount requests a code and
 * signs the phone up on the account server, and phoneUser adds the matching LeanCloud user named
 * "Donut" plus the phone, then signs out so the test starts with nobody logged in. All waits poll
 * through TestSupport with a 30 second limit.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.localserver.LocalServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryLoginActivityTest {

    /**
     * Rebuilt by open before every test, so no test sees another's screen state.
     */
    private EntryLoginActivity login;

    @Before
    public void open() {
        // LocalServer starts and the storage permission is granted before the activity is built,
        // so any permission check during its creation already passes.
        LocalServer.start();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = Robolectric.buildActivity(EntryLoginActivity.class, new Intent(App.ctx, EntryLoginActivity.class))
                .setup().get();
    }

    /**
     * Fills both fields and clicks login; it returns at once, so callers wait for a toast or for
     * the screen to finish.
     */
    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.login_et_phoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition, 30000);
    }

    /**
     * True once the screen has called finish, which these tests take as a successful login.
     */
    private Callable<Boolean> loginFinished() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        };
    }

    /** Signs phone up on the account server, as the register screen does. */
    private static void serverAccount(String phone, String password) throws Exception {
        final String[] answer = new String[1];
        RequestCallBack<String> done = new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) {
                answer[0] = info.result;
            }

            public void onFailure(HttpException error, String msg) {
                answer[0] = msg;
            }
        };
        UserService.ixleriaSendAuthCodeToUser(phone, 2, null, done);
        waitFor(() -> answer[0] != null);
        // Cleared so the next wait is for the sign-up's own answer and not satisfied by the code
        // request's.
        answer[0] = null;
        UserService.koolearnsingUp("web" + phone, password, phone, LocalServer.codes.get(phone), done);
        waitFor(() -> answer[0] != null);
    }

    /** A phone account as the register screen leaves it (on the account server and LeanCloud), signed out. */
    public static AVUser phoneUser(String phone, String password) throws Exception {
        // The account-server password is the one typed on the login screen, while the LeanCloud
        // user keeps DEFAULT_PASSWORD.
        serverAccount(phone, password);
        AVUser user = UserService.singUp("Donut" + phone, UserService.DEFAULT_PASSWORD);
        user.setMobilePhoneNumber(phone);
        user.save();
        AVUser.logOut();
        return user;
    }

    @Test
    public void anEmptyPhoneAWrongPasswordAndAnUnknownPhoneGetTheirMessages() throws Exception {
        phoneUser("13611110001", "abc123");

        // The empty-phone toast is checked without waiting, so that check happens synchronously
        // within the click.
        logIn("", "abc123");
        assertEquals(App.ctx.getString(R.string.username_cannot_null), ShadowToast.getTextOfLatestToast());

        // A wrong password and then an unknown phone; each expected text is looked up in
        // ixleriaResponseMSG by the code the server answers.
        logIn("13611110001", UserService.DEFAULT_PASSWORD);
        TestSupport.toastShown(UserService.ixleriaResponseMSG.get("9705"));
        logIn("13611110009", "abc123");
        TestSupport.toastShown(UserService.ixleriaResponseMSG.get("9704"));
        // After the failures the button is enabled again, nobody is signed in and the screen stays
        // open.
        assertTrue(login.findViewById(R.id.login_btn_login).isEnabled());
        assertEquals(null, AVUser.getCurrentUser());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.login_btn_skip).performClick();
        assertTrue("Skip leaves the screen", login.isFinishing());
    }

    @Test
    public void aBlacklistedUserIsSentHomeAndMarked() throws Exception {
        AVUser user = phoneUser("13611110002", "abc123");
        // Logs in on LeanCloud with the password phoneUser set, sets "Reject" to -1 and saves,
        // then logs out so the screen's login starts from scratch.
        AVUser.logIn(user.getUsername(), UserService.DEFAULT_PASSWORD).put("Reject", -1);
        AVUser.getCurrentUser().save();
        AVUser.logOut();

        logIn("13611110002", "abc123");

        // A blacklisted login starts HomeActivity40 and sets the stored blacklist flag.
        assertEquals(HomeActivity40.class.getName(), TestSupport.nextStarted(20000).getComponent().getClassName());
        assertTrue(SystemSettingHelper.getIsInBlacklist(App.ctx));
    }

    @Test
    public void anAccountLeanCloudDoesNotKnowGetsItsUserOnLogin() throws Exception {
        final String phone = "13611110003";
        // Only the account server gets this phone; no LeanCloud user exists for it.
        serverAccount(phone, "site123");
        LocalServer.start(); // as the app starts again: the account server keeps its accounts

        logIn(phone, "site123");
        waitFor(loginFinished());

        // The login creates the LeanCloud user with the phone itself as username, not "Donut" plus
        // the phone, and "from" set to "mobile".
        AVUser user = AVUser.getCurrentUser();
        assertEquals(phone, user.getUsername());
        assertEquals(phone, user.getMobilePhoneNumber());
        assertEquals("mobile", user.getString("from"));
    }

    @Test
    public void qqLoginCreatesTheThirdPartyUserOnce() throws Exception {
        login.findViewById(R.id.ll_login_qq).performClick();
        waitFor(loginFinished());
        // Idles, sleeps a second and idles again so work posted after the login, including
        // anything a background thread posts back to the main looper, has run before the toasts
        // are counted.
        TestSupport.idle(3000);
        Thread.sleep(1000);
        TestSupport.idle(3000);
        assertEquals(1, ShadowToast.shownToastCount()); // one sign-in, one "synced"

        // The QQ login leaves a user whose "from" is "QQ" and whose name starts with QQ, and
        // stores a non-empty sid.
        AVUser user = AVUser.getCurrentUser();
        assertEquals("QQ", user.getString("from"));
        assertTrue(user.getUsername().startsWith("QQ"));
        assertTrue(UserService.checkUserIsThridParty());
        assertTrue(SystemSettingHelper.getIxleriaUserSid(App.ctx).length() > 0);
    }
}
