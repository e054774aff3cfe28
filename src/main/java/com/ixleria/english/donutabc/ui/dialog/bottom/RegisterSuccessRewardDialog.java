/*
 * Shows a registration reward message at the bottom of the screen. The message closes on any tap
 * or after 4.6 seconds. onCreate inflates the layout, caches the display and fills the hint line
 * from the stored user record, then schedules the dismissal. show() anchors the window, sets its
 * animation and stretches it to the display size. The hint line gives the coin count only when the
 * user has more than 50 coins and has not bought all of levels 1 to 6.
 */
package com.ixleria.english.donutabc.ui.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;

public class RegisterSuccessRewardDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private Display display;
	private Window window;
	/**
	 * This holds the hint line that setMsg fills or clears.
	 */
	private TextView bottomdialog_register_success_reward_unlock_text;

	public RegisterSuccessRewardDialog(Context context) {
		super(context, R.style.dialog_bottom);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.bottomdialog_register_success_reward, null);
		setContentView(view);
		bottomdialog_register_success_reward_unlock_text = (TextView) findViewById(R.id.bottomdialog_register_success_reward_unlock_text);
		// The root view handles clicks, so a tap anywhere closes the dialog.
		view.setOnClickListener(this);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		setMsg();
		// The Handler posts on the creating thread's looper and dismisses 4600 ms after onCreate.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 4600);

	}

	private void setMsg() {
		UserDBControl userDBControl = UserDBControl.getInstanc();
		UserDBModel userDBModel = userDBControl.findUserDBModel();
		int coinNumber = userDBModel.getIntCoinNumber();
		// This is false only when all six levels are bought.
		boolean needBuyALl = !(userDBModel.isBuyLevel(1)
				&& userDBModel.isBuyLevel(2) && userDBModel.isBuyLevel(3)
				&& userDBModel.isBuyLevel(4) && userDBModel.isBuyLevel(5) && userDBModel
					.isBuyLevel(6));
		// For example, 51 coins with level 2 unbought shows the hint; 50 coins, or all six levels
		// bought, leaves it empty.
		if (coinNumber > 50 && needBuyALl)// 大于50纳币且未全部解锁则提示去解锁新单元
			bottomdialog_register_success_reward_unlock_text.setText("你已有"
					+ coinNumber + "纳币，可以解锁新单元啦！");
		else
			bottomdialog_register_success_reward_unlock_text.setText("");
	}

	public void show() {
		// This runs onCreate first on the first show, so display is non-null when windowDeplay
		// reads it.
		super.show();
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_ainmation);
		windowDeplay();
	}

	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 设置窗口大小
	 */
	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// The window is sized to the full display in pixels.
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;

		window.setAttributes(lp);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		dismiss();
	}
}
