/*
 * Lets the user set a password for a mobile number that arrives in the "mobile" fragment argument.
 * The OK button stays enabled only while the trimmed input passes Utils.isLetterOrDigit. The OK
 * button and the keyboard Done action both call verifyMobilePhone, which sends a reset-password
 * request with the stored user sid. When the server returns code "0", a background NetAsyncTask
 * copies data for that number. If the copy succeeds, a success dialog is shown, and closing it
 * finishes the hosting activity.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.content.Context;
import android.os.Bundle;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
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

@Instrumented
public class BindingMobilePhoneStep3Fragment extends Fragment {

	@ViewInject(R.id.bindingmobile_step3_pwd)
	EditText phoneNumber_et;

	@ViewInject(R.id.bindingmobile_step3_ok)
	Button okBtn;

	/**
	 * Set from the "mobile" argument in onCreateView and later sent by both the reset request and
	 * the data copy, so the fragment must be created with that argument.
	 */
	String mobilePhoneNumber;

	/**
	 * Listens to the password field, so OK can only be pressed while the current text is
	 * acceptable.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The whole trimmed text is checked again after every edit. Deleting a character can
			// disable OK just as typing one can enable it.
			String autocode = phoneNumber_et.getText().toString().trim();
			if (Utils.isLetterOrDigit(autocode)) {
				okBtn.setEnabled(true);
			} else {
				okBtn.setEnabled(false);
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

			@Override
			public void onAnimationEnd(Animation animation) {
				// Focus is requested only after the transition animation ends, so the field gets
				// focus once the fragment is in place.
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

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_bindingmobile_step3, container, false);
		ViewUtils.inject(this, rootView);

		// Starts disabled because the field is empty; the watcher enables it once the text passes
		// the check.
		okBtn.setEnabled(false);

		phoneNumber_et.addTextChangedListener(watcher);
		phoneNumber_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is handled: the keyboard is hidden and the same path as the
				// OK button runs. Other actions return false so the system's default handling
				// still applies.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					verifyMobilePhone();
					handled = true;
				}
				return handled;
			}
		});

		mobilePhoneNumber = getArguments().getString("mobile");

		return rootView;
	}

	/**
	 * 验证手机号，密码
	 */
	private void verifyMobilePhone() {
		// The text is sent as the new password. The character check is repeated here because this
		// method can also be reached from the Done key. If the check fails, nothing is sent and no
		// message is shown.
		final String password = phoneNumber_et.getText().toString().trim();
		if (Utils.isLetterOrDigit(password)) {
			final String sid = SystemSettingHelper.getIxleriaUserSid(App.getInstance());
			UserService.ixleriaResetPassword(sid, mobilePhoneNumber, password, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						Debug.printline(responseInfo.result);
						String code = json.getString("code");
						// The server reports success with the string code "0"; any other code is
						// shown through the ixleriaResponseMSG lookup.
						if (code.compareTo("0") == 0) {
							capyDataToOther(mobilePhoneNumber);
						} else {
							Utils.toast(UserService.ixleriaResponseMSG.get(code));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Debug.printline(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		}
	}

	/**
	 * 拷贝数据到另一个库
	 *
	 * @param mobilePhoneNumber
	 */
	private void capyDataToOther(final String mobilePhoneNumber) {
		// onPost receives the exception thrown by doInBack, or null when the copy completed.
		new NetAsyncTask(this.getActivity(), true) {

			@Override
			protected void doInBack() throws Exception {
				UserService.capyDataToOther(mobilePhoneNumber);
			}

			@Override
			protected void onPost(Exception e) {
				// The fragment can be detached while the copy runs. Returning here keeps the
				// dialog and toast below from using a null activity.
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					// Closing the success dialog finishes the hosting activity, which ends the
					// binding flow.
					BindingMobileSuccessDialog dialog = new BindingMobileSuccessDialog(getActivity(), new BindingMobileSuccessDialog.UnLoginCallBack() {
						@Override
						public void done() {
							//成功返回到我的里面的绑定手机
							getActivity().finish();
						}
					});
					dialog.show();
				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	@OnClick(R.id.bindingmobile_step3_ok)
	public void oKClick(View v) {
		verifyMobilePhone();
	}
}
