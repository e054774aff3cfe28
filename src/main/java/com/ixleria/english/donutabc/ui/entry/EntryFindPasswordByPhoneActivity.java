/*
 * Walks the user through resetting a password by phone in three steps, using a single input field
 * whose meaning depends on `current_step`: step 1 is the phone number, step 2 the six-digit code,
 * and step 3 the new password. The commit button checks the input for the current step and calls
 * the matching `UserService` request. Each server reply is JSON with a `code` field; "0" advances
 * the step and restyles the step indicators, icon, hint and button text, and any other code is
 * shown through `UserService.ixleriaResponseMSG`. `mobile_number` and `auth_code` are captured at
 * steps 1 and 2 and sent again with the password at step 3.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.UserService;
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

public class EntryFindPasswordByPhoneActivity extends EntryBaseActivity {
    @ViewInject(R.id.btn_commit)        private Button commitButton;
    @ViewInject(R.id.findpwd_btn_back)        private Button findpwd_btn_back;
    @ViewInject(R.id.finpwd_step1_btn) private Button finpwd_step1_btn;
    @ViewInject(R.id.finpwd_step2_btn) private Button finpwd_step2_btn;
    @ViewInject(R.id.finpwd_step3_btn) private Button finpwd_step3_btn;
    @ViewInject(R.id.finpwd_step1_text) private TextView finpwd_step1_text;
    @ViewInject(R.id.finpwd_step2_text) private TextView finpwd_step2_text;
    @ViewInject(R.id.finpwd_step3_text) private TextView finpwd_step3_text;
    @ViewInject(R.id.findpwd_line1) private ImageView findpwd_line1;
    @ViewInject(R.id.findpwd_line2) private ImageView findpwd_line2;
    @ViewInject(R.id.findpwd_input_icon) private ImageView findpwd_input_icon;
    @ViewInject(R.id.findpwd_input_et) private EditText findpwd_input_et;
    /**
     * Phone number captured at step 1 and reused by the verify and reset requests.
     */
    private String mobile_number = "";
    /**
     * Code captured at step 2 and sent with the new password at step 3.
     */
    private String auth_code = "";
    public static final int RESET_AUTHCODE = 1;
    /**
     * Stays 0 until `onCreate` sets 1; the commit handler ignores any value outside 1 to 3.
     */
    private  int current_step = 0;          // 1: 正在输入手机号码发验证码 2: 正在输入验证码 3: 正在输入密码
    public static final String MOBILENUMBER = "mobileNumber";

    int refreshTime = 0;

    /**
     * Passes an optional phone number through the intent so step 1 opens prefilled.
     */
    public static void goFindPasswordByPhone(Context context,String phoneNumber){
        Intent intent=new Intent(context,EntryFindPasswordByPhoneActivity.class);
        intent.putExtra(MOBILENUMBER,phoneNumber);
        context.startActivity(intent);
    }

    private void setinfo(){
        String phonenumber=getIntent().getStringExtra(MOBILENUMBER);
        findpwd_input_et.setText(phonenumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_findpasswordsbyphone_activity);
        ViewUtils.inject(this);
        setinfo();

        // The step starts at 1 only after the views are injected and prefilled.
        current_step = 1;
    }

    /**
     * Only the step-1 indicator is bound to a click, so the user can jump back to step 1 but
     * cannot jump forward.
     */
    @OnClick({R.id.btn_commit,R.id.findpwd_btn_back,R.id.finpwd_step1_btn})
    public void MyOnClick(View view){
        if(view == commitButton){  //点击下一步
            // The step does not change here; it advances only after the server accepts the send
            // request.
            if(current_step == 1){  // 需要得到 验证码
                if (!Utils.isMobileNO(findpwd_input_et.getText().toString()))
                    Utils.toast(R.string.username_wrong_format);
                else{
                    // Stored before the request; if sending fails, a later commit overwrites it.
                    mobile_number = findpwd_input_et.getText().toString();
                    getAutoCodeOnClick();
                }
            }else if(current_step == 2){  // 验证验证码
                // Only the length is checked here, and the server decides whether the code is
                // valid.
                if (findpwd_input_et.getText().toString().length() != 6)
                    Utils.toast(R.string.authcode_wrong_length);
                else{
                    auth_code = findpwd_input_et.getText().toString();
                    ixleriaVerifyAuthCodeToUser(mobile_number,auth_code);
                }
            }else if(current_step == 3) { // 完成  发送密码
                // Length is checked on the untrimmed text, while the format check and the value
                // sent use the trimmed text; for example, "abc123 " passes with length 7, and
                // "abc123" is what gets checked and sent.
                if(findpwd_input_et.getText().toString().length() < 6 || findpwd_input_et.getText().toString().length() > 16)
                    Utils.toast(R.string.password_long_or_short);
                else if (!Utils.isLetterOrDigit(findpwd_input_et.getText().toString().trim()))
                    Utils.toast(R.string.password_wrong_format);
                else
                    ixleriaFindPwdByPhone(mobile_number, auth_code, findpwd_input_et.getText().toString().trim());
            }
        }else if(view == findpwd_btn_back){
            // Leaves the screen without resetting any step state.
            finish();
        }else if(view == finpwd_step1_btn){
            // Resets to step 1 without clearing `mobile_number` or `auth_code`; both are
            // overwritten when the user advances again.
            current_step = 1;
            finpwd_step1_btn.setBackgroundResource(R.drawable.claw_selected);
            finpwd_step2_btn.setBackgroundResource(R.drawable.claw_normal);
            finpwd_step3_btn.setBackgroundResource(R.drawable.claw_normal);
            finpwd_step1_text.setTextColor(getResources().getColor(R.color.findpwd_text_selected_color));
            finpwd_step2_text.setTextColor(getResources().getColor(R.color.findpwd_text_normal_color));
            finpwd_step3_text.setTextColor(getResources().getColor(R.color.findpwd_text_normal_color));

            Bitmap bitmap_brown=BitmapFactory.decodeResource(getResources(), R.drawable.line_brown);
            BitmapDrawable bd_brown=new BitmapDrawable(bitmap_brown);
            Bitmap bitmap_orange=BitmapFactory.decodeResource(getResources(), R.drawable.line_orange);
            BitmapDrawable bd_orange=new BitmapDrawable(bitmap_orange);
            bd_brown.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
            bd_orange.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
            // Both connector lines get the tiled brown drawable.
            findpwd_line1.setBackgroundDrawable(bd_brown);
            findpwd_line2.setBackgroundDrawable(bd_brown);
            findpwd_input_icon.setBackgroundResource(R.drawable.login_icon_account);
            // Clears the field so the user enters a phone number again from an empty input.
            findpwd_input_et.setText("");
            findpwd_input_et.setHint("请输入已验证的手机号码");
            commitButton.setText("发送验证码");
        }
    }
    /**
     * Forwards the menu event to the analytics agent and returns the superclass result unchanged.
     */
    @Override
    @OnItemSelected({})
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean onOptionsItemSelected1 = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(onOptionsItemSelected1));
        return onOptionsItemSelected1;
    }

    //向服务器发送找回密码请求
    private void  ixleriaFindPwdByPhone(String mobilePhoneNumber, String authcode, String password) {

        UserService.ixleriaFindPwdByPhone(mobilePhoneNumber,  password, authcode,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){
                try {
                    JSONObject obj_response = new JSONObject(responseInfo.result);
                    String code=obj_response.getString("code");
                    // `compareTo` returning 0 means the code equals "0"; on success the screen
                    // closes, back to the previous screen.
                    if(code.compareTo("0") == 0){
                        Utils.toast("已找回密码");
                        finish();
                    } else
                        Utils.toast(UserService.ixleriaResponseMSG.get(code));
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Any transport failure shows the same generic failure message, whatever the
                // error.
                Utils.toast(R.string.registerFailed);
            }
        });
    }

    private void ixleriaVerifyAuthCodeToUser(String mobilePhoneNumber, String authcode) {
        // Sends the same literal 1 that `getAutoCodeOnClick` passes to the send request.
        UserService.ixleriaVerifyAuthCodeToUser(mobilePhoneNumber, 1, authcode,new RequestCallBack<String>() {
            // Set in `onStart`, so the dismiss calls in `onSuccess` and `onFailure` depend on
            // `onStart` running first.
            ProgressDialog dialog;
            @Override
            public void onStart() {
                dialog = showSpinnerDialog();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){
                // Dismissed before parsing, so the spinner closes even when the reply cannot be
                // parsed.
                dialog.dismiss();
                try {
                    JSONObject obj_response = new JSONObject(responseInfo.result);
                    String code=obj_response.getString("code");
                    if(code.compareTo("0") == 0){
                        // Advances only on code "0"; any other code leaves the user on step 2 to
                        // retry the code.
                        current_step = 3;

                        finpwd_step1_btn.setBackgroundResource(R.drawable.claw_normal);
                        finpwd_step2_btn.setBackgroundResource(R.drawable.claw_normal);
                        finpwd_step3_btn.setBackgroundResource(R.drawable.claw_selected);
                        finpwd_step1_text.setTextColor(getResources().getColor(R.color.findpwd_text_normal_color));
                        finpwd_step2_text.setTextColor(getResources().getColor(R.color.findpwd_text_normal_color));
                        finpwd_step3_text.setTextColor(getResources().getColor(R.color.findpwd_text_selected_color));

                        Bitmap bitmap_brown=BitmapFactory.decodeResource(getResources(), R.drawable.line_brown);
                        BitmapDrawable bd_brown=new BitmapDrawable(bitmap_brown);
                        Bitmap bitmap_orange=BitmapFactory.decodeResource(getResources(), R.drawable.line_orange);
                        BitmapDrawable bd_orange=new BitmapDrawable(bitmap_orange);
                        bd_brown.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
                        bd_orange.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
                        findpwd_line1.setBackgroundDrawable(bd_brown);
                        findpwd_line2.setBackgroundDrawable(bd_brown);
                        findpwd_input_icon.setBackgroundResource(R.drawable.login_icon_password_new);
                        // Clears the code that was just entered so that the field can take the new
                        // password.
                        findpwd_input_et.setText("");
                        findpwd_input_et.setHint("6-16个字符，可使用数字和英文字母");
                        commitButton.setText("确定");
                    }else
                        Utils.toast(UserService.ixleriaResponseMSG.get(code));
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Utils.toast("找回失败！");
            }
        });
    }




    /**
     * Sends the code for step 1: it rereads the field, which matches `mobile_number` because the
     * caller has just assigned it.
     */
    private void getAutoCodeOnClick() {
        final String mobilePhoneNumber = findpwd_input_et.getText().toString();
        // The name is the number with a prefix; for example, "12345" becomes "Donut12345".
        String name = "Donut"+mobilePhoneNumber;
        // An empty number shows a message and sends no request.
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            Utils.toast(R.string.username_cannot_null);
        } else {
            UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 1, name,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        String code = new JSONObject(responseInfo.result).getString("code");
                        // A non-zero code shows the server message and keeps the user on step 1.
                        if (code.compareTo("0") != 0) {
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    Utils.toast("验证码已发送到"+mobilePhoneNumber);

                    // Reached only after code "0"; moving to step 2 makes the next commit verify
                    // the code.
                    current_step = 2;
                    finpwd_step1_btn.setBackgroundResource(R.drawable.claw_normal);
                    finpwd_step2_btn.setBackgroundResource(R.drawable.claw_selected);
                    finpwd_step3_btn.setBackgroundResource(R.drawable.claw_normal);
                    finpwd_step1_text.setTextColor(getResources().getColor(R.color.findpwd_text_normal_color));
                    finpwd_step2_text.setTextColor(getResources().getColor( R.color.findpwd_text_selected_color));
                    finpwd_step3_text.setTextColor(getResources().getColor(R.color.findpwd_text_normal_color));

                    Bitmap bitmap_brown=BitmapFactory.decodeResource(getResources(), R.drawable.line_brown);
                    BitmapDrawable bd_brown=new BitmapDrawable(bitmap_brown);
                    Bitmap bitmap_orange=BitmapFactory.decodeResource(getResources(), R.drawable.line_orange);
                    BitmapDrawable bd_orange=new BitmapDrawable(bitmap_orange);
                    bd_brown.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
                    bd_orange.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
                    findpwd_line1.setBackgroundDrawable(bd_brown);
                    findpwd_line2.setBackgroundDrawable(bd_brown);
                    findpwd_input_icon.setBackgroundResource(R.drawable.login_icon_confirmcode_new);
                    // Clears the phone number so the field can take the six-digit code.
                    findpwd_input_et.setText("");
                    findpwd_input_et.setHint("请输入6位验证码");
                    commitButton.setText("下一步");
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport failure leaves `current_step` at 1, so tapping again resends the
                    // code.
                    Utils.toast("验证码已发失败！");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with the `onPageEnd` call in `onPause` under the same page name.
        MobclickAgent.onPageStart("找回密码"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("找回密码");
        MobclickAgent.onPause(this);
    }
}
