/*
 * Runs phone-number sign-up. A verification code is requested with a countdown on the button, the
 * form is validated, and the code is checked with UserService. Then the account is created in two
 * steps: a server sign-up that returns a session id, then an AVUser saved in a background task and
 * seeded from the local user record. After that it stores the credentials, starts a data sync, and
 * closes this screen and the login screen once the sync ends. The countdown state is shared by
 * refreshTime, refreshHandler and runable, and every network callback is handled on the UI side
 * through toasts.
 */
package com.ixleria.english.donutabc.ui.entry;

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

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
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

public class EntryRegisterActivity extends EntryBaseActivity {
    public static final int RESET_AUTHCODE = 1;
    /**
     * Set by StartRegisterActivity to the activity that opened this screen; it is static, so it
     * holds the most recent caller across instances.
     */
    public static Activity framActivity;
    @ViewInject(R.id.register_btn_register)
    private Button registerButton;
    @ViewInject(R.id.register_mobilePhoneEdit)
    private EditText mobilePhoneEdit;
    @ViewInject(R.id.register_passwordEdit)
    private EditText passordEdit;
    @ViewInject(R.id.register_et_authcode)
    private EditText autocodeEdit;
    @ViewInject(R.id.register_btn_get_authcode)
    private TextView getAuthcodeButton;
    @ViewInject(R.id.register_btn_back)
    private Button register_btn_back;
    @ViewInject(R.id.register_btn_to_login)
    private Button btn_to_login;
    @ViewInject(R.id.register_checkbox)
    private CheckBox register_checkbox;
    @ViewInject(R.id.register_checkbox_text)
    private TextView register_checkbox_text;
    @ViewInject(R.id.register_pb)
    private ProgressBar register_pb;

    private Handler sync_handler = new Handler();
    private int register_completeNum = 0;
    private int register_couseDataCompleteNum = 0;
    private int register_uploadCourseDataCompleteNum = 0;
    private int register_donutCoinCompleteNum = 0;
    private boolean register_isEveryDataOK = false;
    private boolean register_isCourseDataOK = false;
    private int[] completeUnitNumOfLevel = new int[20];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_register_activity);
        // Injection must run right after setContentView, because every @ViewInject field and the
        // @OnClick binding below are null or inert until it does.
        ViewUtils.inject(this);
        // 下划线
        register_checkbox_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Underlines the agreement text so it reads as a link; tapping it opens
        // EntryPrivacyPolicyActivity from MyOnClick.
        register_checkbox_text.getPaint().setAntiAlias(true);// 抗锯齿

        // Sets all 20 per-level counters to zero.
        for(int i = 0 ; i < completeUnitNumOfLevel.length;i++){
            completeUnitNumOfLevel[i] = 0;
        }
    }

    private void setinfo() {
        mobilePhoneEdit.setText("13900000000");
        passordEdit.setText("PLACEHOLDER_PASSWORD");
    }

    @Override
    @OnItemSelected(value = {})
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the menu selection to the GrowingIO agent before and after the normal handling,
        // and returns the superclass result unchanged.
        VdsAgent.onOptionsItemSelected(this, item);
        boolean onOptionsItemSelected1 = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(onOptionsItemSelected1));
        return onOptionsItemSelected1;
    }

    /**
     * Stores the caller in the static framActivity field and then starts this screen from it.
     */
    public static void StartRegisterActivity(Activity framActivity) {
        EntryRegisterActivity.framActivity = framActivity;
        Intent intent = new Intent(framActivity, EntryRegisterActivity.class);
        framActivity.startActivity(intent);

    }

    @OnClick({R.id.register_btn_get_authcode, R.id.register_btn_register, R.id.register_btn_back, R.id.register_btn_to_login, R.id.register_checkbox_text})
    public void MyOnClick(View v) {
        // Tells the clicks apart by comparing the view with the injected fields. The register
        // checks run in a fixed order and only the first failing rule is toasted. For example, a
        // 5-character password fails the 6–16 length check before the letters-or-digits check is
        // reached, and an unticked agreement box is only reported once every field is valid.
        if (v == registerButton) {
            MobclickAgent.onEvent(EntryRegisterActivity.this, "rigesterclick");
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
            } else if (!(passordEdit.getText().toString().length() >= 6 && passordEdit.getText().toString().length() <= 16)) {
                Utils.toast(R.string.password_long_or_short);
            } else if (!Utils.isLetterOrDigit(passordEdit.getText().toString().trim())) {
                Utils.toast(R.string.password_wrong_format);
            } else if (autocodeEdit.getText().toString().length() != 6) {
                Utils.toast(R.string.authcode_wrong_length);
            } else if (!register_checkbox.isChecked()) {
                Utils.toast(R.string.service_agreement_tip);
            } else {
                registerOnClick();
            }
        } else if (v == getAuthcodeButton) {
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
            } else {
                getAutoCodeOnClick();
            }
        }else if(v == register_btn_back){
            finish();
        }else if(v == btn_to_login){
            EntryLoginActivity.goLoginActivity(this);
            finish();
        }else if(v == register_checkbox_text){
            Intent intent = new Intent(this, EntryPrivacyPolicyActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取验证码
     */
    private void getAutoCodeOnClick() {
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else {
            // The countdown starts before the request is sent, so the button is disabled at once
            // and a second tap cannot send a second code while the first is in flight.
            refreshTime = 60;
            getAuthcodeButton.setEnabled(false);// 把它给关了
            refreshHandler.post(runable);
            // Type 2 is the same value that registerOnClick passes when verifying, so both calls
            // refer to the same kind of code.
            UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 2, null, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        Debug.printline(responseInfo.result);
                        String code = json.getString("code");
                        // A code of "0" means success. Any other code is shown through the
                        // ixleriaResponseMSG lookup. A code missing from that map gives a null
                        // toast text.
                        if (code.compareTo("0") == 0) {
                            Utils.toast("验证码已发送到" + mobilePhoneNumber);
                        } else {
                            // A rejected request stops the countdown and posts RESET_AUTHCODE, so
                            // the button is usable again at once instead of after 60 seconds.
                            refreshHandler.removeCallbacks(runable);
                            refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                        }

                    } catch (JSONException e) {
                        // A malformed response only logs the error, and the countdown keeps
                        // running to its end.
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
     * 注册按钮点击
     */
    private void registerOnClick() {
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        final String password = passordEdit.getText().toString();

        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else if (TextUtils.isEmpty(password)) {
            Utils.toast(R.string.password_can_not_null);
        } else {
            final String authcode = autocodeEdit.getText().toString();
            if (TextUtils.isEmpty(authcode)) {
                Utils.toast("验证码不能为空");
            } else {
                // The account name is the phone number with a "Donut" prefix; for example
                // 13800000000 becomes Donut13800000000, and it is used as both the name and the
                // nickname in toRegister.
                final String username = "Donut" + mobilePhoneNumber;
                // The code is checked on the server before any account is created, and toRegister
                // runs only when the reply code is "0".
                UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber, 2, authcode, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            Debug.printline(responseInfo.result);
                            String code = json.getString("code");
                            if (code.compareTo("0") == 0) {
                                toRegister(authcode, username, password, mobilePhoneNumber);
                            } else {
                                Utils.toast(UserService.ixleriaResponseMSG.get(code));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure while verifying is only logged, so the user sees no
                        // message.
                        Debug.printline("register verifyauto code koolean:" + msg + "++" + error.getExceptionCode());
                    }
                });

            }
        }
    }

    private void toRegister(final String authcode, final String name, final String pwd, final String phone) {
        UserService.koolearnsingUp(name, pwd, phone, authcode, new RequestCallBack<String>() {

            // The dialog is created in onStart, so onSuccess and onFailure rely on onStart having
            // run before them.
            ProgressDialog dialog;

            @Override
            public void onStart() {
                dialog = showSpinnerDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                dialog.dismiss();
                try {

                    JSONObject json = new JSONObject(responseInfo.result);
                    Debug.printline(responseInfo.result);
                    String code = json.getString("code");
                    if (code.compareTo("0") == 0) {
                        // The session id is read only on success and kept final so the background
                        // task can store it once the AVUser has been saved.
                        final String sid = json.getString("sid");

                        new NetAsyncTask(ctx) {

                            @Override
                            protected void doInBack() throws Exception {

                                // Reads the locally stored user so that values gathered before
                                // sign-up carry over to the new cloud account.
                                UserDBControl userDBControl = UserDBControl.getInstanc();
                               UserDBModel userDBModel = userDBControl.findUserDBModel();


                                // The AVUser is created with UserService.DEFAULT_PASSWORD rather
                                // than the typed password, which is saved only locally further
                                // below.
                                AVUser user = UserService.singUp(name, UserService.DEFAULT_PASSWORD);

                                user.setMobilePhoneNumber(phone);
                                user.put("nickname", name);
                                user.put("plaform", "android");
                                user.put("from", "mobile");

                                // Copies the two book-order flags and the coin count from the
                                // local record onto the new user before the single save call.
                                user.put("hasBuyBookOrder",userDBModel.getHasBuyBookOrderUI());
                                user.put("hasShareBookOrder", userDBModel.getHasShareBookOrderUI());
                                user.put("coinnumber",  userDBModel.getIntCoinNumber());

                                user.save();
                            }

                            @Override
                            protected void onPost(Exception e) {

                                // An exception from any step in doInBack, including the sign-up or
                                // the save, lands here, and its message is appended to the failure
                                // toast.
                                if (e != null) {
                                    e.printStackTrace();
                                    Utils.toast(App.ctx.getString(R.string.registerFailed) + e.getMessage());
                                } else
                                {
                                    MobclickAgent.onEvent(ctx, "rigesterok");



                                    // The session id and the login details are stored only after
                                    // the AVUser save has succeeded.
                                    SystemSettingHelper.setIxleriaUserSid(ctx, sid);
                                    Utils.toast(R.string.registerSucceed);
                                    // Shows the inline progress bar; the screen stays open until
                                    // syncFinishedCallback finishes it.
                                    register_pb.setVisibility(View.VISIBLE);

                                    // The sync is started before setLoginInfo and the stored name
                                    // and password are set in the lines that follow.
                                    syncUserData();
                                    UserService.setLoginInfo();
                                    // The phone number, not the Donut-prefixed name, is stored as
                                    // the user name, together with the password the user typed.
                                    SystemSettingHelper.setUserNameAndPwd(phone, pwd);

                                UserService.deleteHead();
                                }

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
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Debug.printline("singup koolean:" + msg + "++" + error.getExceptionCode());
                Utils.toast(R.string.registerFailed);
            }

        });
    }

    //注册，同步登陆用户的数据
    private void syncUserData() {
        // The spinner dialog opens in onPreExecute, shows each progress message and is dismissed
        // in onPost. After it closes, the screens are finished whether the sync succeeded or
        // failed.
        MySyncTask mySyncTask = new MySyncTask(this) {
            ProgressDialog d;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                d = Utils.showSpinnerDialog((Activity) ctx);
            }

            @Override
            protected void onProgress(String[] msg) {
                // Only the first progress string is shown.
                d.setMessage(msg[0]);
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null)
                    Utils.toast("同步成功");
                else
                    Utils.toast("同步失败");
                if (d.isShowing())
                    d.dismiss();
                syncFinishedCallback();// 同步结束后关闭当前界面

            }
        };
        mySyncTask.execute();

        // Called right after the sync task is started, on the calling thread, not from the task's
        // completion callback.
        AchievementProgressRestore.saveSPToDB(true);

    }

    /**
     * Finishes this screen and, when it is set, the login screen that opened it for registration,
     * so neither is left on the back stack after sign-up.
     */
    private void syncFinishedCallback() {
        LogUtil.log.e("syncFinishedCallback");
        finish();
        if (EntryLoginActivity.entryLoginActivityForActivityReigster != null)
            EntryLoginActivity.entryLoginActivityForActivityReigster.finish();
    }

    // 刷新界面的
    int refreshTime = 0;
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // RESET_AUTHCODE restores the button label and enables the button; any other message
            // is ignored.
            switch (msg.what) {
                case RESET_AUTHCODE:
                    getAuthcodeButton.setText("获得验证码");
                    getAuthcodeButton.setEnabled(true);
                default:
                    break;
            }
        }

    };
    /**
     * 刷新界面
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            // Counts down once a second while it reposts itself. With refreshTime at 60 the labels
            // show 60 down to 1, and on the run after that the value is 0, so the button is
            // enabled and the callbacks removed, about 60 seconds after the first run.
            if (refreshTime > 0) {
                refreshHandler.postDelayed(this, 1000);
                getAuthcodeButton.setText(refreshTime + "s后获得新验证码");
            } else {
                getAuthcodeButton.setText("获得验证码");
                getAuthcodeButton.setEnabled(true);// 把按钮开启
                refreshHandler.removeCallbacks(runable);
            }
            // The decrement also runs on that final pass, so refreshTime ends at -1 until the next
            // code request sets it back to 60.
            refreshTime--;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed to onPageStart must match the one passed to onPageEnd in onPause so
        // that Umeng pairs the two calls.
        MobclickAgent.onPageStart("注册"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册"); // 统计页面
        MobclickAgent.onPause(this); // 统计时长
    }
}
