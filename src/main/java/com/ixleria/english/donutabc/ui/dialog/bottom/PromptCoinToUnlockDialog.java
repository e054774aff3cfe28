/*
 * Shows a coin-unlock hint at the bottom of the screen from a fixed layout. The hint closes on a
 * tap or by itself after 4.6 seconds. onCreate inflates the layout, caches the display and
 * schedules the dismissal. show() anchors the window at the bottom, applies the slide animation
 * and sizes it to the full display.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class PromptCoinToUnlockDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	Display display;
	private Window window;

	public PromptCoinToUnlockDialog(Context context) {
		super(context, R.style.dialog_bottom);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.bottomdialog_prompt_coin_to_unlock, null);
		setContentView(view);
		// The listener sits on the root view, so any tap in the content dismisses.
		view.setOnClickListener(this);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		setMsg();
		// The dismissal is posted 4600 ms after onCreate, on the thread that created the Handler.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 4600);
	}

	public void setMsg() {
	}

	public void show() {
		// Calling super.show() first triggers onCreate on the first show, so display is set before
		// windowDeplay uses it.
		super.show();
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_ainmation);
		windowDeplay();
	};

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

		// The window is stretched to the display's width and height in pixels.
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
