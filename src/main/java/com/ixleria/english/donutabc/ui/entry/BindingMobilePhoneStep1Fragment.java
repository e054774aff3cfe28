/*
 * First step of binding a mobile number: the user types a number and the Next button is enabled
 * only while Utils.isMobileNO accepts the trimmed text. The button or the keyboard's send action
 * calls verifyMobilePhone(), which asks UserService to send an auth code. When the server answers
 * with code "0", nextStep() wraps a BindingMobilePhoneStep2Fragment that carries the number and
 * posts it to the host EntryBindingMobilePhoneActivity's handler. The lifecycle overrides only
 * forward their events to VdsAgent after calling super.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.content.Context;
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
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.BindingMobileSuccessDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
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
public class BindingMobilePhoneStep1Fragment extends Fragment {
    @ViewInject(R.id.bindingmobile_step1_phoneNumber)
    EditText phoneNumber_et;
    @ViewInject(R.id.bindingmobile_step1_nextbtn)
    Button nextBtn;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The whole field is re-read and trimmed on every edit, so surrounding spaces never
            // affect whether the button is enabled.
            String str = phoneNumber_et.getText().toString().trim();
            if (Utils.isMobileNO(str)) {
                nextBtn.setEnabled(true);
            } else {
                nextBtn.setEnabled(false);
            }
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // nextAnim is the transition resource the fragment manager supplies; the listener waits
        // for it to finish before focusing the input field.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus is requested only once the enter or exit animation ends, so the field gets
                // focus after the transition has played.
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
        View rootView = inflater.inflate(R.layout.fragment_bindingmobile_step1, container, false);
        // Fills the @ViewInject fields and binds the @OnClick method from rootView; every use of
        // nextBtn or phoneNumber_et below depends on this call.
        ViewUtils.inject(this, rootView);
        // The field starts empty, so the button stays disabled until the watcher sees a number
        // that passes the check.
        nextBtn.setEnabled(false);
        phoneNumber_et.addTextChangedListener(watcher);
        phoneNumber_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // 4 is EditorInfo.IME_ACTION_SEND. The keyboard is hidden and the same request as
                // the button is sent, and true consumes the action; any other action returns false
                // and keeps its default handling.
                if (actionId == 4) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    verifyMobilePhone();
                    handled = true;
                }
                return handled;
            }
        });
        return rootView;
    }


    private void verifyMobilePhone() {
        final String mobilePhoneNumber = phoneNumber_et.getText().toString().trim();
        // Checked again because the keyboard action bypasses the disabled button; an invalid
        // number does nothing, with no message.
        if (Utils.isMobileNO(mobilePhoneNumber)) {
            // 3、发送验证码
            UserService.ixleriaSendAuthCodeToUser(mobilePhoneNumber, 3, null
                    , new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject json;
                            try {
                                // The server answers with a JSON "code" where "0" means sent; any
                                // other code is shown through ixleriaResponseMSG.
                                json = new JSONObject(responseInfo.result);
                                Debug.printline(responseInfo.result);
                                String code = json.getString("code");
                                if (code.compareTo("0") == 0) {
                                    Utils.toast("验证码已发送到" + mobilePhoneNumber);
                                    nextStep(mobilePhoneNumber);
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
                            // A transport failure shows a toast and leaves the user on this step
                            // so they can try again.
                            Utils.toast("验证码发送失败！");
                        }
                    });
        }
    }

    /**
     * Bound by ViewUtils.inject, which runs in onCreateView.
     */
    @OnClick(R.id.bindingmobile_step1_nextbtn)
    public void nextStepClick(View v) {
        verifyMobilePhone();
    }

    /**
     * NetAsyncTask runs UserService.capyDataToOther in doInBack and passes any exception it throws
     * to onPost on completion; a null exception counts as success.
     */
    private void capyDataToOther(final String mobilePhoneNumber) {
        new NetAsyncTask(getActivity(), true) {

            @Override
            protected void doInBack() throws Exception {
                UserService.capyDataToOther(mobilePhoneNumber);
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null) {

                    // The callback's done() finishes the host activity, ending the whole binding
                    // flow.
                    BindingMobileSuccessDialog dialog = new BindingMobileSuccessDialog(getActivity(), new BindingMobileSuccessDialog.UnLoginCallBack() {
                        @Override
                        public void done() {
                            getActivity().finish();
                        }
                    });

                } else {
                    // Any exception from the background call produces this long toast.
                    Toast toast = Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG);
                    VdsAgent.showToast(toast);
                }
            }
        }.execute();
    }


    private void nextStep(String mobilePhoneNumber) {
        // NEXT_STEP tells the host's handler that msg.obj holds the fragment to switch to.
        Message msg = new Message();
        msg.what = EntryBindingMobilePhoneActivity.NEXT_STEP;
        BindingMobilePhoneStep2Fragment fragment = new BindingMobilePhoneStep2Fragment();
        Bundle bundle = new Bundle();
        // The number travels in the fragment's arguments under "mobile", the key that step 2 reads
        // in onCreateView.
        bundle.putString("mobile", mobilePhoneNumber);
        fragment.setArguments(bundle);
        msg.obj = fragment;
        // The host must be EntryBindingMobilePhoneActivity. A null activity means the fragment was
        // detached before the server answered, so the step is dropped.
        EntryBindingMobilePhoneActivity activity = (EntryBindingMobilePhoneActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.handler.sendMessage(msg);
    }

    /**
     * Each of the lifecycle overrides below calls super first and then forwards the same event to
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
