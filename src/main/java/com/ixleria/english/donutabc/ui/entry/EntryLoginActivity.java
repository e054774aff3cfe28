/*
 * Runs the sign-in screen, which offers three ways into the app: phone number and password, QQ or
 * WeChat sign-in through ShareSDK, or skipping. A phone sign-in first checks the credentials with
 * UserService.ixleriaLogin and stores the returned sid. It then signs into the AVUser backend with
 * the shared UserService.DEFAULT_PASSWORD, and creates that cloud user when the lookup fails with
 * code 211. Third-party sign-in starts from ShareSDK callbacks, which are turned into Messages for
 * handleMessage and then follow the same sid-then-cloud-login order. Every successful path ends in
 * syncUserData, which leaves through exitLoginActivity, and the static framActivity recorded by
 * goLoginActivity decides whether leaving also opens the home screen.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.personalsetting.CreateAccountActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.ui.view.ClearEditText;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener to receive ShareSDK results and Handler.Callback so that
 * UIHandler.sendMessage can hand those results back to handleMessage.
 */
public class EntryLoginActivity extends EntryBaseActivity implements PlatformActionListener, Handler.Callback {
    @ViewInject(R.id.login_et_password)
    private ClearEditText passwordEdit;
    @ViewInject(R.id.login_et_phoneNumber)
    private EditText phoneNumberEdit;
    @ViewInject(R.id.login_btn_login)
    private Button loginBtn;
    @ViewInject(R.id.login_ll_forget)
    private RelativeLayout ll_forget;
    @ViewInject(R.id.login_btn_back)
    private Button btn_back;
    @ViewInject(R.id.login_rl_quick_login)
    private RelativeLayout login_rl_quick_login;
    @ViewInject(R.id.login_btn_skip)
    private TextView btn_skip;
    @ViewInject(R.id.ll_login_qq)
    private LinearLayout LoginWithQQBtn;
    @ViewInject(R.id.ll_login_weixin)
    private LinearLayout LoginWithWeixin;
    @ViewInject(R.id.login_btn_register)
    private TextView registerBtn;
    @ViewInject(R.id.login_with_qq)
    private ClickImageView login_with_qq;
    @ViewInject(R.id.login_with_wenxin)
    private ClickImageView login_with_wenxin;


    /**
     * Looked up by id in onCreate rather than injected.
     */
    private TextView login_sync_pb_text;
    private ProgressBar login_sync_pb;
    /**
     * Static and set only by goLoginActivity, so it keeps the last caller even after this screen
     * closes; exitLoginActivity checks its type to decide whether to open the home screen.
     */
    public static Activity framActivity;
    /**
     * Set to the current instance in onCreate and never cleared in this class, so other screens
     * can reach the latest login screen.
     */
    public static Activity entryLoginActivityForActivityReigster = null;
    private int register_uploadCourseDataCompleteNum = 0;
    private int register_donutCoinCompleteNum = 0;
    private boolean register_isEveryDataOK = false;
    private boolean register_isCourseDataOK = false;
    /**
     * Twenty per-level slots, explicitly reset to zero in onCreate.
     */
    private int[] completeUnitNumOfLevel = new int[20];
    private boolean istoChild = false;
    private Handler sync_handler = new Handler();
    /**
     * Passed as Message.arg1 from onComplete and matched by case 1 in handleMessage as the success
     * outcome.
     */
    public static final int TO_MAINACTIVITY = 1;

    /**
     * Records the caller before starting this screen so that exitLoginActivity can finish that
     * caller as well, for example when it is a CreateAccountActivity.
     */
    public static final void goLoginActivity(Activity fatherActivity) {
        framActivity = fatherActivity;
        Intent intent = new Intent(fatherActivity, EntryLoginActivity.class);
        fatherActivity.startActivity(intent);
    }

    /**
     * Calls createNewTable on seven table singletons. Only the paths for an already existing cloud
     * account call this, and they do so just before syncUserData; the paths that create a new
     * cloud user skip it, so local data is kept for them.
     */
    private void cleanDB() {
        ResultReportDBControl resultable = ResultReportDBControl.getInstanc();
        resultable.createNewTable();
        ChildCourseDBControl childCourseTable = ChildCourseDBControl.getInstanc();
        childCourseTable.createNewTable();
        ChildUnitDBControl childUnitTable = ChildUnitDBControl.getInstanc();
        childUnitTable.createNewTable();
        UserDBControl userTable = UserDBControl.getInstanc();
        userTable.createNewTable();
        DonutCoinDBControl coinTable = DonutCoinDBControl.getInstanc();
        coinTable.createNewTable();
        AchievementDBControl achiveTable = AchievementDBControl.getInstanc();
        achiveTable.createNewTable();
        AchievementLCDBControl achiveLCTable = AchievementLCDBControl.getInstanc();
        achiveLCTable.createNewTable();
    }

    /**
     * Starts a MySyncTask with a spinner dialog and always closes the screen when the task reports
     * back, whether or not the sync worked.
     */
    private void syncUserData() {
        MySyncTask sync = new MySyncTask(EntryLoginActivity.this) {
            ProgressDialog d;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                d = Utils.showSpinnerDialog((Activity) ctx);
            }

            @Override
            protected void onProgress(String[] s) {
                // Only the first string of each progress batch is shown as the dialog text.
                d.setMessage(s[0]);
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null) {
                    Utils.toast("同步成功");

                } else {
                    Utils.toast("同步失败");
                }
                if (d.isShowing()) {
                    d.dismiss();
                }
                // Runs on both success and failure, so a failed sync still leaves the login screen
                // after the failure toast.
                exitLoginActivity();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EntryLoginActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                // The learn_time preference goes back to 0 after every sync attempt; commit writes
                // it synchronously before returning.
                editor.putInt("learn_time", 0);
                editor.commit();
            }
        };
        sync.execute();
        // Called right after execute() returns, on the calling thread, so it does not wait for the
        // sync task to report back.
        AchievementProgressRestore.saveSPToDB(false);
    }

    /**
     * When the caller recorded by goLoginActivity was a CreateAccountActivity, opens the home
     * screen and finishes that caller too; otherwise only this screen finishes and the user
     * returns to whatever was underneath.
     */
    private void exitLoginActivity() {
        if (EntryLoginActivity.framActivity instanceof CreateAccountActivity) {
            HomeActivity40.goMainActivityFromActivity(this);
            EntryLoginActivity.framActivity.finish();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_login_activity);
        // Must run before anything touches the injected views; login_with_qq two lines below would
        // otherwise still be null.
        ViewUtils.inject(this);
        login_sync_pb_text = (TextView) findViewById(R.id.login_sync_pb_text);
        login_sync_pb = (ProgressBar) findViewById(R.id.login_sync_pb);
        login_with_qq.setEnabled(true);
        login_with_wenxin.setEnabled(true);
        // Published here so other screens can reach and finish this instance.
        entryLoginActivityForActivityReigster = this;
        for (int i = 0; i < completeUnitNumOfLevel.length; i++) {
            completeUnitNumOfLevel[i] = 0;
        }
        // Fills the saved name and password only when storage permission is already held.
        setDefaultPWD();
    }

    /**
     * When storage permission is missing, it is requested and only a denial is handled, so on this
     * visit the fields stay empty even if the user grants it. Prefilling happens only on the
     * branch where requesetSDPermission already returned true.
     */
    private void setDefaultPWD() {
        if (!AppUtils.requesetSDPermission()) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied(String permission) {
                            AppUtils.showSDCardPermission(EntryLoginActivity.this);
                        }
                    });

        } else {
            // Index 0 holds the saved user name and index 1 the saved password; an empty string
            // means nothing was stored, and compareTo returning non-zero means the strings differ.
            final String[] nameandpwd = SystemSettingHelper.getUserNameAndPWD();
            if (nameandpwd[0].compareTo("") != 0) {
                phoneNumberEdit.setText(nameandpwd[0]);
            }
            if (nameandpwd[1].compareTo("") != 0) {
                passwordEdit.setText(nameandpwd[1]);
            }
            // Clearing the password field deletes the stored password for the typed number, but
            // only when that number passes isMobileNO; a blank or malformed number leaves saved
            // data untouched.
            passwordEdit.setClearEditTextLisenler(new ClearEditText.ClearEditTextLisenler() {
                @Override
                public void onCleared() {
                    String username = phoneNumberEdit.getText().toString();
                    if (!TextUtils.isEmpty(username) && Utils.isMobileNO(username)) {
                        SystemSettingHelper.deletepwd(username);
                    }
                }
            });
        }
    }

    @OnClick({R.id.login_btn_register, R.id.login_btn_login, R.id.ll_login_qq, R.id.ll_login_weixin, R.id.login_btn_back, R.id.login_btn_skip, R.id.login_ll_forget, R.id.login_with_qq, R.id.login_with_wenxin})
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before the click is dispatched.
        VdsAgent.onClick(this, v);
        // The register and login buttons are matched by reference to the injected views; all other
        // cases are matched by view id.
        if (v == registerBtn) {
            EntryRegisterActivity.StartRegisterActivity(this);
        } else if (v == loginBtn) {
            login();
        } else if (v.getId() == R.id.ll_login_qq) {
            login_with_qq.performClick(); // its own click signs in
        } else if (v.getId() == R.id.ll_login_weixin) {
            // Forwards to the WeChat image so its own click runs loginWithThirdParty with
            // Wechat.NAME.
            login_with_wenxin.performClick();
        } else if (v.getId() == R.id.login_btn_back) {
            // Plain finish without exitLoginActivity, so the home screen is never opened from here
            // even when the caller was a CreateAccountActivity.
            finish();
        } else if (v.getId() == R.id.login_btn_skip) {
            skipLogin();
        } else if (v.getId() == R.id.login_ll_forget) {
            tofindpwd();
        } else if (v.getId() == R.id.login_with_qq) {
            loginWithThirdParty(QQ.NAME);
        } else if (v.getId() == R.id.login_with_wenxin) {
            loginWithThirdParty(Wechat.NAME);
        }

    }

    /**
     * Toggles the quick-login panel; the tag shows ︾ while the panel is expanded and ︽ while it is
     * collapsed.
     */
    @OnClick({R.id.login_tv_third_party_titile, R.id.login_tv_third_party_tag})
    public void onThirdPartyTitleClick(View v) {
        if (login_rl_quick_login.getVisibility() == View.GONE) {
            login_rl_quick_login.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.login_quick_login_tag)).setText("︾");
        } else {
            login_rl_quick_login.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.login_quick_login_tag)).setText("︽");
        }
    }

    /**
     * Leaves without signing in, through the same exit rules as a finished sync.
     */
    private void skipLogin() {
        exitLoginActivity();
    }


    /**
     * Removes any stored authorization first, so each tap starts a fresh authorization, then
     * requests the user's profile. The result arrives in onComplete with ACTION_USER_INFOR, or in
     * onError or onCancel.
     */
    private void loginWithThirdParty(String Name) {
        Platform p = ShareSDK.getPlatform(ctx, Name);
        if (p.isValid()) {
            p.removeAccount(true); //删除三方平台账号。
        }
        p.SSOSetting(false);
        p.setPlatformActionListener(this);
        p.showUser(null);
    }

    /**
     * Passes whatever is typed, including an empty string, so the recovery screen can prefill it.
     */
    private void tofindpwd() {
        String phone = phoneNumberEdit.getText().toString();
        EntryFindPasswordByPhoneActivity.goFindPasswordByPhone(ctx, phone);
    }

    /**
     * Returns true only when a signed-in, non-anonymous user has a REJECT value below zero. In
     * that case it stores the blacklist flag, opens HomeActivity40 and finishes this screen, so
     * the caller must stop its sign-in flow. For example, REJECT -1 gives true and REJECT 0 stores
     * false and returns false. With no user or an anonymous user, the flag is left as it was.
     */
    private boolean checkInBlacklist() {
        boolean isInBlack = true;
        AVUser u = AVUser.getCurrentUser();
        if (u != null && !u.isAnonymous()) {
            int state = u.getInt(User.REJECT);
            if (state < 0) {
                SystemSettingHelper.setIsInBlacklist(getApplicationContext(), true);
                Intent i = new Intent(this, HomeActivity40.class);
                startActivity(i);
                finish();
                return isInBlack;
            }
            SystemSettingHelper.setIsInBlacklist(getApplicationContext(), false);
        }
        return false;
    }

    /**
     * Checks the input in a fixed order and shows only the first failing message; the phone number
     * is used as typed, while the password is trimmed. For example, "abc12" (5 characters) or a
     * 17-character password gets the length message even if it would also fail the letter-or-digit
     * check.
     */
    private void login() {
        final String phone = phoneNumberEdit.getText().toString();
        final String password = passwordEdit.getText().toString().trim();
        MobclickAgent.onEvent(this, "loginclick");

        if (TextUtils.isEmpty(phone)) {
            Utils.toast(R.string.username_cannot_null);
        } else if (!Utils.isMobileNO(phone)) {
            Utils.toast(R.string.username_wrong_format);
        } else if (TextUtils.isEmpty(password)) {
            Utils.toast(R.string.password_can_not_null);
        } else if (password.length() < 6 || password.length() > 16) {
            Utils.toast(R.string.password_long_or_short);
        } else if (!Utils.isLetterOrDigit(password)) {
            Utils.toast(R.string.password_wrong_format);
        } else {
            final String name = phone;
            // Disabled to block a second submission while requests run; every handled failure
            // below turns it back on.
            loginBtn.setEnabled(false);
            final ProgressDialog spinner = showSpinnerDialog();
            UserService.ixleriaLogin(name, password, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String code = json.getString("code");
                        // The string code "0" means success and comes with a sid; any other code
                        // is shown using the text mapped in ixleriaResponseMSG.
                        if (code.compareTo("0") == 0) {
                            String sid = json.getString("sid");
                            SystemSettingHelper.setIxleriaUserSid(ctx, sid);
                            Debug.d("login", "leanCloudloginWithNumber");
                            // The name and phone passed on are the same value, because name was
                            // copied from phone.
                            leanCloudloginWithNumber(phone, password, name, spinner);
                        } else {
                            spinner.dismiss();
                            loginBtn.setEnabled(true);
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        loginBtn.setEnabled(true);
                    }
                }

                private void leanCloudloginWithNumber(final String phone, final String password, final String name, final ProgressDialog spinner) {
                    // The cloud sign-in uses the shared DEFAULT_PASSWORD, not the typed one; the
                    // typed password was already checked by ixleriaLogin.
                    AVUser.loginByMobilePhoneNumberInBackground(phone, UserService.DEFAULT_PASSWORD, new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            if (e == null) {
                                spinner.dismiss();
                                MobclickAgent.onEvent(ctx, "loginsuccess");
                                // Avatar download starts before the blacklist check, so it runs
                                // even for a blocked account.
                                UserService.downUserAndChildHead();
                                // A blacklisted user has already been sent to the home screen by
                                // checkInBlacklist, so nothing more happens here and the login
                                // button stays disabled.
                                if (!checkInBlacklist()) {
                                    new NetAsyncTask(App.getInstance(), false) {
                                        @Override
                                        protected void doInBack() throws Exception {

                                        }

                                        @Override
                                        protected void onPost(Exception e) {
                                            if (e == null) {
                                                // Local tables are recreated before the sync starts,
                                                // then the credentials are saved so setDefaultPWD
                                                // can prefill them on a later visit.
                                                cleanDB();
                                                syncUserData();
                                                UserService.setLoginInfo();
                                                SystemSettingHelper.setUserNameAndPwd(phone, password);
                                            } else {
                                                // On failure the cloud session is logged out and the
                                                // head image is deleted, so the next attempt starts
                                                // signed out.
                                                Utils.toastCenter("该账号已在多台设备登陆，请更换其他账号。");
                                                loginBtn.setEnabled(true);
                                                AVUser.logOut();
                                                UserService.deleteHead();
                                            }
                                        }
                                    }.execute();
                                }
                            } else {
                                switch (e.getCode()) {
                                    case 210:
                                        spinner.dismiss();
                                        loginBtn.setEnabled(true);
                                        // Code 210 is shown using its text from
                                        // leanCloudResponseMSG.
                                        Utils.toast(UserService.leanCloudResponseMSG.get(210));
                                        break;
                                    // Code 211 creates the cloud user on the spot and copies the
                                    // purchase flags and coin count from the local UserDBModel.
                                    // cleanDB is skipped here, so local progress carries into the
                                    // new account before syncUserData runs.
                                    case 211:
                                        new NetAsyncTask(ctx, false) {
                                            @Override
                                            protected void onPost(Exception e) {
                                                spinner.dismiss();
                                                if (e == null) {
                                                    syncUserData();
                                                } else {
                                                    loginBtn.setEnabled(true);
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            protected void doInBack() throws Exception {
                                                UserDBControl db = UserDBControl.getInstanc();
                                                UserDBModel model = db.findUserDBModel();
                                                AVUser u = UserService.singUp(name, UserService.DEFAULT_PASSWORD);
                                                u.setMobilePhoneNumber(phone);
                                                u.put("nickname", name);
                                                u.put("plaform", "android");
                                                u.put("from", "mobile");
                                                u.put("hasBuyBookOrder", model.getHasBuyBookOrderUI());
                                                u.put("hasShareBookOrder", model.getHasShareBookOrderUI());
                                                u.put("coinnumber", model.getIntCoinNumber());
                                                // save runs inside doInBack, so any exception it
                                                // throws reaches onPost as e and keeps the user on
                                                // this screen.
                                                u.save();
                                            }
                                        }.execute();
                                        break;
                                    default:
                                        // Any other code closes the spinner and turns the button
                                        // back on, with no message shown.
                                        spinner.dismiss();
                                        loginBtn.setEnabled(true);
                                        e.printStackTrace();
                                        break;
                                }
                            }
                        }
                    });
                }


                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failures of the first request show a dialog instead of a toast.
                    NetworkUngelivableDialog networkUngelivableDialog = new NetworkUngelivableDialog(EntryLoginActivity.this);
                    networkUngelivableDialog.show();

                    Debug.d(msg);
                    spinner.dismiss();
                    loginBtn.setEnabled(true);
                    error.printStackTrace();
                }


            });
        }
    }

    /**
     * Sends the platform name, the platform user id (as name), the nickname and the access token
     * to ixleriaLoginThirdParty. On code "0" it stores the sid and continues to the cloud sign-in;
     * no spinner or button state is involved on this path.
     */
    private void singUpThirdParty(final String platform, final String token, final String name, final String nickName, final String avaterPath, final String gender) {
        UserService.ixleriaLoginThirdParty(platform, name, nickName, token, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    Debug.printline(responseInfo.result);
                    String code = json.getString("code");
                    if (code.compareTo("0") == 0) {
                        String sid = json.getString("sid");
                        SystemSettingHelper.setIxleriaUserSid(ctx, sid);
                        leanCloudThreadLogin(platform, name, nickName, avaterPath, gender);

                    } else {
                        Utils.toast(UserService.ixleriaResponseMSG.get(code));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A reply that is not valid JSON, or one missing "code" or "sid", ends here
                    // with a parse-failure toast.
                    Utils.toast("解析服务器数据失败！");
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast((Toast) toast);
                }
            }
        });
    }

    /**
     * Signs into the cloud backend with the platform user id as the user name and the shared
     * default password. An existing user follows the same steps as the phone path, but without
     * saving credentials or calling setLoginInfo.
     */
    private void leanCloudThreadLogin(final String platform, final String name, final String nickName, final String avaterPath, final String gender) {
        AVUser.logInInBackground(name, UserService.DEFAULT_PASSWORD, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if (e == null) {
                    UserService.downUserAndChildHead();
                    if (!checkInBlacklist()) {
                        new NetAsyncTask(App.getInstance(), false) {
                            @Override
                            protected void doInBack() throws Exception {
                            }

                            @Override
                            protected void onPost(Exception e) {
                                if (e == null) {
                                    cleanDB();
                                    syncUserData();
                                } else {
                                    Utils.toastCenter("该账号已在多台设备登陆，请更换其他账号。");
                                    loginBtn.setEnabled(true);
                                    AVUser.logOut();
                                    UserService.deleteHead();
                                }
                            }
                        }.execute();
                    }
                } else if (e.getCode() == 211) { // 不存在相应的用户
                    new NetAsyncTask(ctx) {
                        @Override
                        protected void doInBack() throws Exception {
                            UserDBControl db = UserDBControl.getInstanc();
                            UserDBModel model = db.findUserDBModel();
                            final AVUser u = UserService.singUp(name, UserService.DEFAULT_PASSWORD);
                            u.put("nickname", nickName);
                            int genterint = 1;
                            // Only "m" maps to 0; "f", an empty string or null all give 1.
                            if ("m".equals(gender)) {
                                genterint = 0;
                            }
                            u.put("gender", genterint);
                            u.put("from", platform);
                            u.put("plaform", "android");
                            u.put("hasBuyBookOrder", model.getHasBuyBookOrderUI());
                            u.put("hasShareBookOrder", model.getHasShareBookOrderUI());
                            u.put("coinnumber", model.getIntCoinNumber());
                            u.save();
                            // The download callback runs independently of this task, so
                            // syncUserData in onPost can run before the avatar is stored.
                            UserService.thirdPartyDownAvater(avaterPath, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    final String imagePath = responseInfo.result.getAbsolutePath();
                                    new NetAsyncTask(ctx, false) {
                                        @Override
                                        protected void doInBack() throws Exception {
                                            // Scales the image to a 300x300 thumbnail, rounds it,
                                            // saves it as userphoto.temp under the photo path, and
                                            // uploads that file with saveAvater.
                                            Bitmap bm = PhotoUtils.getImageThumbnail(imagePath, 300, 300);
                                            bm = PhotoUtils.toRoundBitmap(bm);
                                            String filename = "userphoto.temp";
                                            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), filename, bm, true);
                                            UserService.saveAvater(PathUtils.getPhotoPath() + "/" + filename);
                                        }

                                        @Override
                                        protected void onPost(Exception e) {

                                        }
                                    }.execute();
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A failed avatar download is only logged; the account and the
                                    // sync are not affected.
                                    error.printStackTrace();
                                }
                            });
                        }

                        @Override
                        protected void onPost(Exception e) {
                            if (e == null) {
                                syncUserData();
                            } else {
                                e.printStackTrace();
                                Toast toast = Toast.makeText(ctx, "登陆失败，请检查网络连接", Toast.LENGTH_LONG);
                                if (!(toast instanceof Toast)) {
                                    toast.show();
                                } else {
                                    VdsAgent.showToast((Toast) toast);
                                }

                            }

                        }
                    }.execute();
                } else {
                    // Any other code shows its text from leanCloudResponseMSG and leaves the user
                    // on this screen.
                    Toast toast = Toast.makeText(ctx, UserService.leanCloudResponseMSG.get(e.getCode()), Toast.LENGTH_LONG);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast((Toast) toast);
                    }

                }

            }
        });
    }

    @Override
    public void onCancel(Platform p, int action) {
        Debug.printline("onCancel");
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = MSG_CANCEL_NOTIFY;
        msg.arg2 = action;
        msg.obj = p;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform p, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = TO_MAINACTIVITY;
        msg.arg2 = action;
        msg.obj = p;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform p, int action, Throwable t) {
        Debug.printline("onError");
        t.printStackTrace();
        t.getMessage();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * MSG_TOAST shares the value 1 with TO_MAINACTIVITY but is compared against Message.what, not
     * arg1, so the two never collide.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    /**
     * Enables or disables the QQ and WeChat container rows together.
     */
    private void setButtonEnable(boolean enabled) {
        LoginWithQQBtn.setEnabled(enabled);
        LoginWithWeixin.setEnabled(enabled);
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TOAST:
                break;
            case MSG_ACTION_CCALLBACK: {
                switch (msg.arg1) {
                    case 1: {
                        // 成功
                        if (msg.arg2 == Platform.ACTION_USER_INFOR) {
                            // obj is a Platform here because onComplete puts one there; in case 2
                            // it is a Throwable.
                            Platform p = (Platform) msg.obj;
                            PlatformDb platDB = p.getDb();
                            String token = platDB.getToken();
                            String userGender = platDB.getUserGender();
                            String iconpath = platDB.getUserIcon();
                            String userid = platDB.getUserId();
                            String userName = platDB.getUserName();
                            String platform = p.getName();
                            // WeChat is sent to the server as "WeiXin", while QQ keeps QQ.NAME;
                            // the user id becomes the login name and the user name becomes the
                            // nickname.
                            if (platform.equals(Wechat.NAME)) {
                                platform = "WeiXin";
                            }
                            singUpThirdParty(platform, token, userid, userName, iconpath, userGender);

                        }
                    }
                    break;
                    case 2: {
                        // 失败
                        String filetext = null;
                        // Both WeChat exceptions share one message; any exception that is not
                        // recognized gets the generic client-and-network hint.
                        if (msg.obj instanceof WechatClientNotExistException) {
                            filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                        } else if (msg.obj instanceof WechatTimelineNotSupportedException) {
                            filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                        } else if (msg.obj instanceof QQClientNotExistException) {
                            filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                        } else {
                            filetext = "检查你是否安装了客户端和网络连接是否正常!";
                        }
                        Utils.toast(filetext);
                    }
                    break;
                    case 3: {
                        // 取消
                        Utils.toast("退出第三方登陆");
                    }
                    break;
                }
            }
            break;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing under the same label that onPause ends, so each visit is counted as
        // one page view.
        MobclickAgent.onPageStart("登陆"); //统计页面
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登陆");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Forwards the result to PermissionsManager so the PermissionsResultAction from
        // setDefaultPWD is called; without this, onDenied would never run.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
