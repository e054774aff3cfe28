/*
 * Binds a mobile number to the current user in several chained network steps. The user enters a
 * number, a password, a six-digit auth code and ticks the terms box. The auth-code button requests
 * a code and starts a 60-second countdown on itself, driven by refreshHandler and runable through
 * the shared refreshTime. Registration validates the input, then calls ixleriaBindMobile. On
 * success it calls reSetPWD with the typed password, then copies data in a background task. It
 * ends with a success dialog that opens EntryBindingMobilePhoneSuccessActivity. Each step runs
 * only from the previous step's success callback.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.BindingMobileSuccessDialog;
import com.ixleria.english.donutabc.util.AppUtils;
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

// 绑定手机
public class EntryBindingMbileActivity2 extends EntryBaseActivity {

    // 账号，手机号
    @ViewInject(R.id.b_register_mobilePhoneEdit)
    private EditText mobilePhoneEdit;

    // 密码
    @ViewInject(R.id.b_register_passwordEdit)
    private EditText passordEdit;

    // 验证码
    @ViewInject(R.id.b_register_et_authcode)
    private EditText autocodeEdit;

    // 获取验证码按钮
    @ViewInject(R.id.b_register_btn_get_authcode)
    private TextView getAuthcodeButton;

    // 注册按钮
    @ViewInject(R.id.b_register_btn_register)
    private Button registerButton;

    // 同意服务条款
    @ViewInject(R.id.b_register_checkbox)
    private CheckBox register_checkbox;

    // 同意服务条款 的页面跳转
    @ViewInject(R.id.b_register_checkbox_text)
    private TextView register_checkbox_text;


    @ViewInject(R.id.b_register_btn_back)
    private Button register_btn_back;
    /**
     * Static reference to the launching activity, stored by startBindingMobileActivity before this
     * screen starts.
     */
    public static Activity framActivity;

    // 存放所有级别的剧情完成情况
    private int[] completeUnitNumOfLevel = new int[20];

    /**
     * Seconds left on the auth-code countdown. getAutoCodeOnClick sets it to 60, and each run of
     * runable decrements it by one.
     */
    int refreshTime = 0;
    public static final int RESET_AUTHCODE = 1;
    /**
     * Created during activity construction on the main thread, so handleMessage and the posted
     * runable both update getAuthcodeButton on the UI thread. RESET_AUTHCODE restores the button
     * at once after a failed send.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_AUTHCODE:
                    getAuthcodeButton.setText("获得验证码");
                    getAuthcodeButton.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Reposts itself every second while refreshTime is above zero. Starting from 60, it shows
     * "60s…" down to "1s…", then on the run where refreshTime is 0 it restores the label,
     * re-enables the button and stops. That makes 61 runs, roughly 60 seconds. The decrement
     * happens after the check, so refreshTime ends at -1.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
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

    // 启动页面
    public static void startBindingMobileActivity(Activity activity) {
        // Stores the launching activity in the static framActivity before starting this screen.
        framActivity = activity;
        Intent intent = new Intent(activity, EntryBindingMbileActivity2.class);
        activity.startActivity(intent);
    }

    // 快速输入手机号跟密码
    private void setinfo() {
        mobilePhoneEdit.setText("13000000000");
        passordEdit.setText("<password>");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.entry_bindmobile_activity2);// 绑定手机布局
        ViewUtils.inject(this); // 注入view和事件

        // 同意免费条款
        register_checkbox_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        register_checkbox_text.getPaint().setAntiAlias(true);// 抗锯齿

        // 填充数组
        for (int index = 0; index < completeUnitNumOfLevel.length; index++) {
            completeUnitNumOfLevel[index] = 0;
        }

        // Together with the digits-only key listener below, this limits the code to at most six
        // digits. MyOnClick then requires exactly six.
        autocodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });// 最多六位
        // 输入6位验证码
        autocodeEdit.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                // Only the ten digits are accepted. TYPE_CLASS_PHONE makes the phone-style keypad
                // appear.
                char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
                        '0' };
                return numberChars;
            }
        });

        // 输入手机号
        mobilePhoneEdit.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                // Digits only, so characters such as '+' or '-' cannot be typed. Utils.isMobileNO
                // still validates the number on each click.
                char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
                        '0' };
                return numberChars;
            }
        });
        MobclickAgent.onEvent(App.ctx, "bindingmobilephone_activity");
        checkShowTime();
    }


    private void checkShowTime() {
        // When AppUtils.canShowBandingMobileTime returns false for the fixed time string, the time
        // label and the activity message are hidden. They are kept invisible rather than gone, so
        // the layout does not shift.
        boolean b = AppUtils.canShowBandingMobileTime("2016-06-07 01:00:00");
        if (!b) {
            TextView b_bindmobile_time = (TextView) findViewById(R.id.b_bindmobile_time);

            b_bindmobile_time.setVisibility(View.INVISIBLE);
            LinearLayout b_activity_msg = (LinearLayout) findViewById(R.id.b_activity_msg);
            b_activity_msg.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    @OnItemSelected({})
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * One handler for four views, told apart by reference comparison with the injected fields. For
     * registration, checks run in a fixed order and stop at the first failure with its own toast:
     * number format, then raw password length 6–16, then the characters of the trimmed password,
     * then exactly six code digits, then the terms checkbox.
     */
    @OnClick({R.id.b_register_btn_register, R.id.b_register_btn_get_authcode, R.id.b_register_btn_back, R.id.b_register_checkbox_text})
    public void MyOnClick(View v) {

        if (v == registerButton) {// 注册
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
                return;
            }
            if (passordEdit.getText().toString().length() < 6 || (passordEdit.getText().toString().length() > 16)) {
                Utils.toast(R.string.password_long_or_short);
                return;
            }
            String pwd =  passordEdit.getText().toString().trim();
            if (!Utils.isLetterOrDigit(pwd)) {
                Utils.toast(R.string.password_wrong_format);
                return;
            }

            if (autocodeEdit.getText().toString().length() != 6) {
                Utils.toast(R.string.authcode_wrong_length);
                return;
            }

            if (!register_checkbox.isChecked()) {
                Utils.toast(R.string.service_agreement_tip);
                return;
            }

            registerOnClick();

        } else if (v == getAuthcodeButton) {// 获取验证码
            // Requesting a code needs only a valid number; the password and terms are not checked
            // on this path.
            if (!Utils.isMobileNO(mobilePhoneEdit.getText().toString())) {
                Utils.toast(R.string.username_wrong_format);
                return;
            }
            getAutoCodeOnClick();

        } else if (v == register_btn_back) {// 返回键
            finish();
        } else if (v == register_checkbox_text) {
            // 协议文本点击
            Intent intent = new Intent(EntryBindingMbileActivity2.this, EntryPrivacyPolicyActivity.class);
            this.startActivity(intent);
        }
    }

    // 获取验证码
    private void getAutoCodeOnClick() {
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else {
            // The countdown starts before the request is sent, so the button cannot be pressed
            // again while the send is pending. Both callbacks below cancel it on failure.
            refreshTime = 60;
            getAuthcodeButton.setEnabled(false);
            refreshHandler.post(runable);
            // 发送验证码请求
            UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 3,null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        Debug.printline(responseInfo.result);
                        String code = json.getString("code");
                        if (code.compareTo("0") == 0) {// 验证码已发送到手机
                            Utils.toast("验证码已发送到" + mobilePhoneNumber);
                        } else {
                            // A non-zero code stops the countdown and re-enables the button
                            // immediately instead of waiting out the 60 seconds. A JSON parse
                            // error skips this branch, so the countdown keeps running.
                            refreshHandler.removeCallbacks(runable);
                            refreshHandler.sendEmptyMessage(RESET_AUTHCODE);
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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

    // 注册
    private void registerOnClick() {
        // The empty checks repeat what MyOnClick already enforces. They keep this method from
        // sending an empty field if it is called on its own. The password is sent untrimmed, as
        // typed.
        final String mobilePhoneNumber = mobilePhoneEdit.getText().toString();
        final String password = passordEdit.getText().toString();
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Utils.toast(R.string.password_can_not_null);
            return;
        }

        final String code = autocodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Utils.toast("验证码不能为空");
            return;
        }

        // The stored user sid identifies whose account the number is bound to, and it is reused
        // for the password reset.
        final String sid = SystemSettingHelper.getIxleriaUserSid(App.getInstance());

        Debug.printline(mobilePhoneNumber);
        UserService.ixleriaBindMobile(sid, mobilePhoneNumber, code,// 绑定手机
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            Debug.printline(responseInfo.result);
                            String code = json.getString("code");
                            // A code of "0" means the request succeeded. Then obj "0" continues to
                            // the password step, and any other obj reports that the number is
                            // already registered. Code "9709" gets a dedicated wrong-code message;
                            // other codes are looked up in ixleriaResponseMSG.
                            if (code.compareTo("0") == 0) {
                                String obj = json.getString("obj");
                                if (obj.compareTo("0") == 0) {
                                    // The password typed on this screen is sent only after the
                                    // bind succeeds. Control then chains into capyDataToOther from
                                    // the reset callback.
                                    reSetPWD(sid, mobilePhoneNumber, password);
                                } else {
                                    Utils.toastCenter(" \n   该手机号已经注册，\n      请更换手机号。\n");
                                }

                            } else {
                                if (code.equals("9709")) {
                                    Utils.toastCenter("  \n 您输入的验证码不正确，\n      请检查后重试。\n");
                                } else {
                                    Utils.toast(EntryBindingMbileActivity2.this, UserService.ixleriaResponseMSG.get(code));
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Debug.printline(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        // A "Not Found" msg shows a server-not-found toast; other failures show a
                        // network error.
                        if ("Not Found".equals(msg)) {
                            Utils.toast("没有找到服务器");
                        } else {
                            Utils.toast("网络异常");
                        }
                    }
                });
    }

    // 重置密码，绑定成功后需要
    private void reSetPWD(final String sid, final String mobilePhoneNumber, String password) {
        // Reached only from a successful bind. A "0" code moves on to copying data, and other
        // codes show the looked-up server message.
        UserService.ixleriaResetPassword(sid, mobilePhoneNumber, password, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    Debug.printline(responseInfo.result);
                    String code = json.getString("code");
                    if (code.compareTo("0") == 0) {
                        capyDataToOther(mobilePhoneNumber);
                    } else {
                        Utils.toast(EntryBindingMbileActivity2.this, UserService.ixleriaResponseMSG.get(code));

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Debug.printline(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                Utils.toast("网络异常");
            }
        });
    }

    /**
     * 拷贝数据到另一个库
     */
    private void capyDataToOther(final String mobilePhoneNumber) {
        // The second constructor argument is true, as in the fragment's copy. onPost receives null
        // when doInBack completed without throwing.
        new NetAsyncTask(this, true) {

            @Override
            protected void doInBack() throws Exception {
                UserService.capyDataToOther(mobilePhoneNumber);
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null) {
                    // The success dialog's done callback opens
                    // EntryBindingMobilePhoneSuccessActivity with 0. Recording
                    // bindingmobilephone_success only here means the event counts completed
                    // copies, not just successful binds.
                    BindingMobileSuccessDialog dialog = new BindingMobileSuccessDialog(
                            EntryBindingMbileActivity2.this,
                            new BindingMobileSuccessDialog.UnLoginCallBack() {
                                @Override
                                public void done() {
                                    //成功返回到我的里面的绑定手机
                                    EntryBindingMobilePhoneSuccessActivity.toBingdingMobilePhoneSuccessActivity(EntryBindingMbileActivity2.this,0);
                                }
                            }
                    );
                    dialog.show();
                    MobclickAgent.onEvent(App.ctx, "bindingmobilephone_success");
                } else {
                    Toast.makeText(EntryBindingMbileActivity2.this, "网络异常", Toast.LENGTH_LONG).show();

                }

            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause, so the analytics page time
        // covers only the periods when the screen is visible.
        MobclickAgent.onPageStart("bindingmobilephone");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("bindingmobilephone");
        MobclickAgent.onPause(this);
    }
}
