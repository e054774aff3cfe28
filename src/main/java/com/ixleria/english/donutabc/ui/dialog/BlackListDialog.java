/*
 * Shows a full-screen dialog that the user cannot close. Pressing its only button shuts the app
 * down. dismiss() does nothing and the back key is consumed, so the dialog stays on screen. A
 * click posts TO_EXIT_APP to mHandler, which reports the process kill to analytics and closes the
 * app's activities.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.umeng.analytics.MobclickAgent;

public class BlackListDialog extends Dialog implements View.OnClickListener {

	private Window window;
	private Display display;
	private Context context;
	private Button knowBtn;
	/**
	 * The message code that onClick sends and mHandler's handleMessage acts on.
	 */
	public static final int TO_EXIT_APP = 3;

	public BlackListDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_blacklist);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		knowBtn = (Button) findViewById(R.id.dialog_blacklist_btn);
		knowBtn.setOnClickListener(this);

	}

	@Override
	public void show() {
		super.show();
		windowDeplay();

	}

	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so the
	 * exit runs on that thread after onClick returns.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_EXIT_APP:
				// Uses the static HomeActivity40.HomeActivityThis as the analytics context, so
				// that field must be set when the button is pressed.
				MobclickAgent.onKillProcess(HomeActivity40.HomeActivityThis);
				App.getInstance().cloaseAppActivity();
				break;
			}
		}
	};

	/**
	 * Because super.dismiss() is never called, every dismissal path leaves the dialog on screen
	 * until the app closes.
	 */
	@Override
	public void dismiss() {
		// 此对话框不允许关闭
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// This call has no effect because dismiss() is overridden as a no-op; the exit happens
		// through the handler message.
		dismiss();
		mHandler.sendEmptyMessage(TO_EXIT_APP);
	}

	/**
	 * 拦截后退键，使对话框无法通过后退键关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default cancel, which would dismiss the
		// dialog, never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
