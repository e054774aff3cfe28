/*
 * Shows a full-screen dialog that confirms a mobile number was bound. It plays a frame animation
 * on the head image and shows a coloured tip telling the user to log in with the phone account.
 * onCreate inflates the layout and wires both buttons. show() then stretches the window to the
 * display and starts the animation. Either button dismisses the dialog and then notifies the
 * optional callback.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

public class BindingMobileSuccessDialog extends Dialog implements
		View.OnClickListener {
	private Window window;
	Display display;
	RelativeLayout rootLayout;
	ImageView close;
	ImageView donutHead;
	Button toLogin;
	TextView login_tip;
	private AnimationDrawable donutHeadDrawable;
	private Context context;
	/**
	 * May be null; onClick checks it before calling done().
	 */
	private UnLoginCallBack callBack;

	public BindingMobileSuccessDialog(Context context, UnLoginCallBack callBack) {
		super(context, R.style.dialog);
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_binding_mobile_success);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		rootLayout = (RelativeLayout) findViewById(R.id.dialog_bindingmobile_root);
		toLogin = (Button) findViewById(R.id.dialog_bindingmobile_btn);
		close = (ImageView) findViewById(R.id.dialog_bindingmobile_close);
		donutHead = (ImageView) findViewById(R.id.dialog_bindingmobile_donut_head);
		// The cast requires the layout to give this image an AnimationDrawable; show() starts it
		// and nothing here stops it.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		login_tip = (TextView) findViewById(R.id.dialog_bindingmobile_tip);
		close.setOnClickListener(this);
		toLogin.setOnClickListener(this);

		setMsg();
		initCoinAnimation();
	}

	public void setMsg() {

		// Html.fromHtml renders the font tag as a colour span and the br tag as a line break, so
		// the tip shows as two coloured lines.
		login_tip.setText(Html
				.fromHtml("<font color=#783000>恭喜你，绑定成功啦！<br>记得以后用手机账号登录哟。</font>"));
	}

	public void initCoinAnimation() {

	}

	public void BoxAnimation() {

	}

	public void recodeGetGiftBox() {

	}

	public void CoinOutAnimation() {

	}

	public void CoinInAnimation() {

	}

	@Override
	public void show() {
		super.show();
		// Dialog.show() runs onCreate on the first call, so display and donutHeadDrawable are
		// already set when these two lines run.
		windowDeplay();
		donutHeadDrawable.start();

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Copies the default display's pixel size into the window attributes; for example, a 1080x1920
	 * display gives a 1080x1920 dialog window.
	 */
	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Both buttons do the same thing: they dismiss first and then call the callback. The close
		// button only adds a debug print.
		switch (v.getId()) {
		case R.id.dialog_bindingmobile_btn:
			dismiss();
			if (callBack != null) {
				callBack.done();
			}
			break;
		case R.id.dialog_bindingmobile_close:
			dismiss();
			Debug.printline("close");
			if (callBack != null) {
				callBack.done();
			}
			break;
		}

	}

	public interface UnLoginCallBack {
		public void done();

	}
}
