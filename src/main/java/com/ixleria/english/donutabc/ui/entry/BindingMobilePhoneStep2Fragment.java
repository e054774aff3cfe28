/*
 * Second step of binding a mobile number: it shows the number received in its arguments and takes
 * the verification code the user enters. Next is enabled only while Utils.isVerifyCode accepts the
 * trimmed input. Next or the keyboard's next action sends the stored user sid, the number and the
 * code to UserService.ixleriaBindMobile, and the flow moves to BindingMobilePhoneStep3Fragment
 * only when both "code" and "obj" in the reply are "0". An underlined link opens a one-item dialog
 * that asks the server to send the code again. nextStep() hands the next fragment to the host
 * activity's handler in the same way that step 1 does.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机Fragment
 */
@Instrumented
public class BindingMobilePhoneStep2Fragment extends Fragment {
    @ViewInject(R.id.bindingmobile_step2_info)
    TextView info;

    /**
     * Despite the field's name, this EditText holds the verification code, not the phone number.
     */
    @ViewInject(R.id.bindingmobile_step2_code)
    EditText phoneNumber_et;
    @ViewInject(R.id.bindingmobile_step2_next)
    Button nextBtn;
    @ViewInject(R.id.bindingmobile_getcode)
    TextView getCode;

    /**
     * Set once in onCreateView from the "mobile" argument and shared by verify, resend and
     * nextStep.
     */
    protected String mobilePhoneNumber;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-reads and trims the whole field after each edit, so the button tracks the current
            // code exactly.
            String str = phoneNumber_et.getText().toString().trim();
            if (Utils.isVerifyCode(str)) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Focusing the code field waits until the transition animation ends.
            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumber_et.setFocusableInTouchMode(true);
                phoneNumber_et.setFocusable(true);
                phoneNumber_et.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bindingmobile_step2, container, false);
        // Injects the annotated views and binds both @OnClick methods; the view fields are null
        // before this call.
        ViewUtils.inject(this, rootView);
        // Disabled at first because the code field starts empty.
        nextBtn.setEnabled(false);
        phoneNumber_et.addTextChangedListener(watcher);
        phoneNumber_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // 5 is EditorInfo.IME_ACTION_NEXT. The keyboard is hidden and the bind request is
                // submitted; other actions return false and keep their default handling.
                if (actionId == 5) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    verifyMobilePhone();
                    handled = true;
                }
                return handled;
            }
        });

        // The fragment must be created with arguments holding "mobile", as step 1's nextStep does;
        // getString on a null Bundle would throw here.
        Bundle bundle = getArguments();
        mobilePhoneNumber = bundle.getString("mobile");
        info.setText("已经发送验证码到 " + mobilePhoneNumber);

        // setFlags replaces all paint flags with the underline flag alone, which also clears
        // anti-aliasing, so the next line sets it again.
        getCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getCode.getPaint().setAntiAlias(true);
        return rootView;
    }


    private void verifyMobilePhone() {
        String code = phoneNumber_et.getText().toString().trim();
        // Checked again because the keyboard path bypasses the disabled button; an invalid code
        // does nothing.
        if (Utils.isVerifyCode(code)) {
            // The sid is read from the app's saved settings at the moment of submitting, not when
            // the fragment is created.
            String sid = SystemSettingHelper.getIxleriaUserSid(App.getInstance());
            Debug.printline(mobilePhoneNumber);
            UserService.ixleriaBindMobile(sid, mobilePhoneNumber, code, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject json;
                    try {
                        json = new JSONObject(responseInfo.result);
                        Debug.printline(responseInfo.result);
                        // Both keys are read before branching, so a reply with no "obj" goes to
                        // the catch block even when "code" is non-zero, and no toast appears.
                        String code = json.getString("code");
                        String obj = json.getString("obj");
                        if (code.compareTo("0") == 0) {
                            // With code "0", only obj "0" advances. Any other obj shows a fixed
                            // toast and keeps the user here.
                            if (obj.compareTo("0") == 0) {
                                nextStep(mobilePhoneNumber);
                            } else {
                                Utils.toast("该手机号已绑定其它账号");
                            }
                        } else {
                            // 激活手机号失败
                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Debug.printline(responseInfo.result);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport failure is only printed; unlike step 1, the user sees no
                    // message.
                    error.printStackTrace();
                }
            });
            // Runs as soon as the request is queued, before any reply arrives.
            Debug.printline("");
        }
    }

    @OnClick(R.id.bindingmobile_step2_next)
    public void nextStepClick(View v) {
        verifyMobilePhone();
    }

    @OnClick(R.id.bindingmobile_getcode)
    public void getCode(View v) {

        // A list dialog with one item plus a Cancel button; the item index arrives as which.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(null)
                .setItems(new String[]{"重新获取验证码"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // Index 0 is the only item. It repeats step 1's send request for
                                // the same number, but success only shows a toast, since the user
                                // is already on the step that takes the code.
                                switch (which) {
                                    case 0:
                                        // 重新获取验证码
                                        UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 3, null
                                                , new RequestCallBack<String>() {

                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                                        JSONObject json;
                                                        try {
                                                            json = new JSONObject(responseInfo.result);
                                                            Debug.printline(responseInfo.result);
                                                            String code = json.getString("code");
                                                            if (code.compareTo("0") == 0) {
                                                                Utils.toast("验证码已发送到" + mobilePhoneNumber);
                                                            } else {
                                                                Utils.toast(UserService.ixleriaResponseMSG.get(code));
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        Debug.printline(responseInfo.result);
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException error, String msg) {
                                                        // The resend failed, so the user can open the dialog
                                                        // again.
                                                        Utils.toast("验证码发送失败！");
                                                    }
                                                });
                                        break;
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Cancel only closes the dialog and sends no request.
                        dialog.dismiss();
                    }
                }).create();
        // The built dialog is passed to VdsAgent.showDialog, not shown here with dialog.show().
        VdsAgent.showDialog(dialog);



    }

    private void nextStep(String mobilePhoneNumber) {
        // Same handoff as step 1: NEXT_STEP with the next fragment in msg.obj and the number in
        // its "mobile" argument.
        Message msg = new Message();
        msg.what = EntryBindingMobilePhoneActivity.NEXT_STEP;

        BindingMobilePhoneStep3Fragment fragment = new BindingMobilePhoneStep3Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobilePhoneNumber);
        fragment.setArguments(bundle);
        msg.obj = fragment;
        // A null activity means the fragment was detached before the bind reply arrived, so the
        // step is dropped. A host other than EntryBindingMobilePhoneActivity would fail this cast.
        EntryBindingMobilePhoneActivity activity = (EntryBindingMobilePhoneActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.handler.sendMessage(msg);
    }

    /**
     * This override and the three after it call super and then forward the lifecycle event to
     * VdsAgent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
