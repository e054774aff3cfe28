/*
 * Runs the phone sign-up screen and its skip path. Before any network call, MyOnClick validates
 * the form and copies the age and theme tags into the local user record. getAutoCodeOnClick
 * requests a code and runs a countdown on refreshHandler. registerOnClick verifies the code,
 * toRegister signs up and then creates a cloud user in the background, and syncUserData stores the
 * results. syncFinishedCallback then closes this screen and the login screen. Skip and the back
 * key save the same tags but make no network calls.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.entry.EntryPrivacyPolicyActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends EntryBaseActivity {

    @ViewInject(R.id.createaccount_mobilePhoneEdit)
    private EditText mobilePhoneEdit;
    @ViewInject(R.id.createaccount_passwordEdit)
    private EditText passordEdit;
    @ViewInject(R.id.createaccount_et_authcode)
    private EditText autocodeEdit;
    @ViewInject(R.id.createaccount_btn_register)
    private Button registerButton;
     @ViewInject(R.id.createaccount_btn_to_login)
    private Button btn_to_login;
    @ViewInject(R.id.createaccount_btn_get_authcode)
    private TextView getAuthcodeButton;
    @ViewInject(R.id.createaccount_pb)
    private ProgressBar createaccount_pb;
  @ViewInject(R.id.createaccount_checkbox)
    private CheckBox createaccount_checkbox;
    @ViewInject(R.id.createaccount_checkbox_text)
    private TextView createaccount_checkbox_text;
    @ViewInject(R.id.createaccount_skip)
    private Button createaccount_skip;
    private int[] completeUnitNumOfLevel = new int[20];
    /**
     * Assigned only in StartRegisterActivity, so if this screen is started any other way, the
     * field keeps whatever value an earlier launch left.
     */
    public static Activity framActivity;

    public static void StartRegisterActivity(Activity activity) {
        framActivity = activity;
        Intent intents = new Intent(activity, CreateAccountActivity.class);
        activity.startActivity(intents);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcount);
        ViewUtils.inject(this);
        Intent i=getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // defaults; null is then written to the user record on register or skip.
        childAgeTag=i.getStringExtra("childAgeTag");
        themeTag=i.getStringExtra("themeTag");
        // The underline makes the agreement text look like a link; tapping it opens the privacy
        // policy screen through MyOnClick.
        createaccount_checkbox_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        createaccount_checkbox_text.getPaint().setAntiAlias(true);
        for (int i1 = 0; i1 < completeUnitNumOfLevel.length; i1++)
            completeUnitNumOfLevel[i1] = 0;
    }

    @Override
    @OnItemSelected({})
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The analytics agent is notified before and after delegating, and the result from super
        // is returned unchanged.
        VdsAgent.onOptionsItemSelected(this, item);
        boolean result = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(result));
        return result;
    }

    /**
     * A single handler serves every bound view and branches by comparing the clicked view with the
     * injected fields.
     */
    @OnClick({2131755266, 2131755255, 2131756141, 2131755267, 2131755265, 2131755269})
    public void MyOnClick(View view) {
        // The checks run in order and stop at the first failure: phone format, password length
        // 6–16, letters or digits only (after trimming), a code of exactly 6 characters, then the
        // agreement box. For example, "abc12" fails on length before its characters are checked.
        if (view == registerButton) {
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
            } else if (passordEdit.getText().toString().length() < 6 || passordEdit.getText().toString().length() > 16) {
                Utils.toast(R.string.password_long_or_short);
            } else if (!Utils.isLetterOrDigit(passordEdit.getText().toString().trim())) {
                Utils.toast(R.string.password_wrong_format);
            } else if (autocodeEdit.getText().toString().length()!= 6) {
                Utils.toast(R.string.authcode_wrong_length);
            } else if (!createaccount_checkbox.isChecked()) {
                Utils.toast(R.string.service_agreement_tip);
            } else {
                // The tags are saved before any request is sent, so they persist even if
                // verification or sign-up later fails.
                UserDBControl udc = UserDBControl.getInstanc();
                UserDBModel um = udc.findUserDBModel();
                if (um!=null){
                    um.setThemeTypeTag(themeTag);
                    um.setChildAgeTag(childAgeTag);
                    udc.update(um);
                }
                // Shown only when the age-choosing flow was entered from the "Me" screen.
                if (ChooseAgeActivity.isFromMeActivity){
                    Toast toast = Toast.makeText(this, "恭喜您设置成功，请前往【更多精彩主题】查看。",Toast.LENGTH_LONG);
                    VdsAgent.showToast(toast);
                }
                registerOnClick();
            }
        } else if (view == getAuthcodeButton) {
            // Only the phone format gates the code request; the password and agreement are not
            // checked here.
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
            } else {
                getAutoCodeOnClick();
            }
        } else if (view == btn_to_login) {
            EntryLoginActivity.goLoginActivity(this);
        } else if (view == createaccount_checkbox_text) {
            startActivity(new Intent(this, EntryPrivacyPolicyActivity.class)); //用户协议
        } else if (view == createaccount_skip) {
            UserDBControl udc = UserDBControl.getInstanc();
            UserDBModel um = udc.findUserDBModel();
            if (um!=null){
                um.setThemeTypeTag(themeTag);
                um.setChildAgeTag(childAgeTag);
                udc.update(um);
            }
            if (ChooseAgeActivity.isFromMeActivity){
                Toast toast = Toast.makeText(this, "恭喜您设置成功，请前往【更多精彩主题】查看。",Toast.LENGTH_LONG);
                VdsAgent.showToast(toast);
            }
            // Coming from the video screen leads to home, otherwise the screen just closes and
            // returns to the caller.
            if (ChooseAgeActivity.isFromVideoActivity){
                HomeActivity40.goMainActivityFromActivity(this);
            }else {
                finish();
            }
        }
    }

    public static final int RESET_AUTHCODE = 1;
    /**
     * Seconds left before the code button is enabled again; set to 60 by getAutoCodeOnClick and
     * decremented by runable.
     */
    int refreshTime = 0;

    /**
     * The handler is created with the activity on the main thread, so both the reset message and
     * the posted runnable can update views directly.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RESET_AUTHCODE:
                    getAuthcodeButton.setText("获得验证码");
                    getAuthcodeButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private String childAgeTag="";
    private String themeTag="";
    /**
     * Each run reschedules itself one second later while refreshTime is above zero. Starting at
     * 60, it shows 60 down to 1, then on the 61st run refreshTime is 0, so it restores the label
     * and enables the button. The counter ends at -1.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (refreshTime > 0) {
                refreshHandler.postDelayed(this, 1000);
                getAuthcodeButton.setText(refreshTime + "s后获得新验证码");
            } else {
                getAuthcodeButton.setText("获得验证码");
                getAuthcodeButton.setEnabled(true);
                refreshHandler.removeCallbacks(this);
            }
            refreshTime--;

        }
    };

    /**
     * The countdown starts and the button is disabled before the request goes out, so repeated
     * taps cannot send a second request. A non-zero code or an HTTP failure stops the runnable and
     * sends RESET_AUTHCODE. A JSON parse error leaves the countdown running.
     */
    private void getAutoCodeOnClick() {
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else {

            refreshTime = 60;
            getAuthcodeButton.setEnabled(false);//防止重复触发发送验证码
            refreshHandler.post(runable);

            UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 2, null,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                Debug.printline(responseInfo.result);
                                String code = json.getString("code");
                                // "0" means success; any other code is turned into a toast through
                                // the ixleriaResponseMSG lookup, which yields null for unknown
                                // codes.
                                if (code.compareTo("0") == 0) {
                                    Utils.toast("验证码已发送到" + mobilePhoneNumber);
                                } else {
                                    refreshHandler.removeCallbacks(runable);
                                    refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                                    Utils.toast(UserService.ixleriaResponseMSG.get(code));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Debug.printline(responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Utils.toast("验证码发送失败！");
                            refreshHandler.removeCallbacks(runable);
                            refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                        }
                    });

        }
    }

    /**
     * Sign-up is reached only through a successful code check. A verification HTTP failure is only
     * logged and shows the user nothing.
     */
    private void registerOnClick() {
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        final String password = passordEdit.getText().toString();

        // 验证非空
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else if (TextUtils.isEmpty(password)) {
            Utils.toast(R.string.password_can_not_null);
        } else {
            final String authcode = autocodeEdit.getText().toString();
            if (TextUtils.isEmpty(authcode)) {
                Utils.toast("验证码不能为空");
            } else {
                // The account name is the phone number with a fixed prefix; for example,
                // 13800000000 becomes "Donut13800000000".
                final String name = "Donut" + mobilePhoneNumber;
                UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber, 2, authcode,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject json = new JSONObject(responseInfo.result);
                                    Debug.printline(responseInfo.result);
                                    String code = json.getString("code");
                                    if (code.compareTo("0") == 0) {
                                        toRegister(authcode, name, password, mobilePhoneNumber);
                                    } else {
                                        Utils.toast(UserService.ixleriaResponseMSG.get(code));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Debug.printline("register verifyauto code koolean:"
                                        + msg + "++" + error.getExceptionCode());
                            }
                        });
            }

        }
    }

    /**
     * The spinner created in onStart is dismissed in both onSuccess and onFailure, so it relies on
     * onStart having run first. A "0" code hands the returned sid to a background task; any other
     * code only shows a toast.
     */
    private void toRegister(final String authcode, final String name,
                            final String pw, final String phone) {
        UserService.koolearnsingUp(name, pw, phone, authcode,
                new RequestCallBack<String>() {
                    private ProgressDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = showSpinnerDialog();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            Debug.printline(responseInfo.result);
                            String code = json.getString("code");
                            if (code.compareTo("0") == 0) {
                                // The sid is saved only after the background user save succeeds,
                                // in onPost's else branch. A cloud failure shows registerFailed
                                // plus the exception message and stores nothing.
                                final String sid = json.getString("sid");
                                new NetAsyncTask(ctx) {

                                    @Override
                                    protected void onPost(Exception e) {
                                        if (e != null) {
                                            Utils.toast(App.ctx
                                                    .getString(R.string.registerFailed)
                                                    + e.getMessage());
                                        } else {
                                            SystemSettingHelper.setIxleriaUserSid(ctx, sid);
                                            Utils.toast(R.string.registerSucceed);
                                            createaccount_pb.setVisibility(View.VISIBLE);
                                            syncUserData();
                                        }
                                    }

                                    @Override
                                    protected void doInBack() throws Exception {
                                        // This runs off the main thread; any exception from
                                        // sign-up or save reaches onPost as e.
                                        AVUser user = UserService.singUp(name, "aA111111");
                                        user.setMobilePhoneNumber(phone);
                                        user.put("nickname", name);
                                        user.put("plaform", "android");
                                        user.put("from", "mobile");
                                        user.save();
                                    }
                                }.execute();
                            } else {
                                Utils.toast(UserService.ixleriaResponseMSG.get(code));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        Debug.printline("singup koolean:" + msg + "++"
                                + error.getExceptionCode());
                        Utils.toast(R.string.registerFailed);
                    }
                });
    }

    /**
     * Both success and failure end in syncFinishedCallback, so the screen always closes once the
     * sync task finishes. saveSPToDB runs right after execute, without waiting for the task.
     */
    private void syncUserData() {
        MySyncTask task = new MySyncTask(this) {

            ProgressDialog d;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                d = Utils.showSpinnerDialog((Activity) ctx);
            }

            @Override
            protected void onProgress(String[] msg) {
                // Only the first element of each progress array is shown as the dialog text.
                d.setMessage(msg[0]);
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

                syncFinishedCallback();
            }

        };
        task.execute();
        AchievementProgressRestore.saveSPToDB(true);
    }

    /**
     * The login screen is also finished if it is still held in its static field, so after
     * registration neither entry screen stays on the back stack.
     */
    private void syncFinishedCallback() {
        Debug.e("syncFinishedCallback");
        if (ChooseAgeActivity.isFromVideoActivity) {
            HomeActivity40.goMainActivityFromActivity(this);
        }
        finish();
        if (EntryLoginActivity.entryLoginActivityForActivityReigster != null) {
            EntryLoginActivity.entryLoginActivityForActivityReigster.finish();//EntryLoginActivity
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the pair to count as
        // one page visit.
        MobclickAgent.onPageStart("创建账号");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建账号"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause
        // 中会保存信息
        MobclickAgent.onPause(this);
    }

    /**
     * super finishes the activity first, then the simulated skip click saves the tags and, when
     * coming from the video screen, opens home.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        createaccount_skip.performClick();
    }

}
