/*
 * Shows a full-screen dialog with an animated head image, two coin text views, an exchange button
 * and a close icon. Views are found in onCreate on the first show(), and show() sizes the window
 * to the display and starts the head animation. Pressing exchange passes this dialog to
 * CourseExchangeCallBack.onExchangeBtn and leaves the dialog open. The caller can then switch the
 * button's clickability or dismiss the dialog. The close icon only dismisses; no code in this
 * class calls done().
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

public class GrantPermissionDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window window;
	private CourseExchangeCallBack callBack;

	ImageView donutHead;
	ImageView close;
	RelativeLayout rootLayout;
	TextView needCoin;
	TextView hadCoin;
	Display display;
	private AnimationDrawable donutHeadDrawable;
	private Button exchangeBtn;

	/**
	 * Returns null until onCreate has run, because the button is found there.
	 */
	public Button getExchangeBtn() {
		return exchangeBtn;
	}
	
	/**
	 * Only replaces the field. The click listener set in onCreate stays on the layout's button,
	 * and onCreate overwrites this field on its first run.
	 */
	public void setExchangeBtn(Button exchangeBtn) {
		this.exchangeBtn = exchangeBtn;
	}
	
	/**
	 * Lets the caller block repeated exchange presses while a request runs. It needs onCreate to
	 * have run, since exchangeBtn is null before then.
	 */
	public void setExchangeBtnClickable(boolean enable) {
		exchangeBtn.setClickable(enable);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_grant_permission);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.rootLayout = (RelativeLayout) this.findViewById(R.id.dialog_grant_permission_root);
		this.needCoin = (TextView) this.findViewById(R.id.dialog_grant_permission_needcoin);
		this.hadCoin = (TextView) this.findViewById(R.id.dialog_grant_permission_hadcoin);
		this.close = (ImageView) this.findViewById(R.id.dialog_grant_permission_close);
		this.donutHead = (ImageView) this.findViewById(R.id.dialog_grant_permission_donut_head);
		// The head image's drawable in the layout must be an AnimationDrawable, or this cast
		// throws ClassCastException.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		this.exchangeBtn = (Button) this.findViewById(R.id.dialog_grant_permission_btn);

		this.close.setOnClickListener(this);
		this.exchangeBtn.setOnClickListener(this);

		initCoinAnimation();
	}

	/**
	 * 构造方法
	 * @param context Context
	 */
	public GrantPermissionDialog(Context context, CourseExchangeCallBack callBack) {
		super(context, R.style.dialog);
		this.context = context;
		this.callBack = callBack;
	}

	public void initCoinAnimation() {

	}

	public void CoinInAnimation() {

	}
	
	public void CoinOutAnimation() {

	}
	
	public void BoxAnimation() {
		
	}

	/**
	 * 购买回调
	 */
	public interface CourseExchangeCallBack {

		void onExchangeBtn(GrantPermissionDialog dlg);
		
		void done();
	}

	@Override
	public void show() {
		// super.show() triggers onCreate on the first call, so display and donutHeadDrawable are
		// set before the next two lines use them.
		super.show();
		windowDeplay();
		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Sets the window's layout width and height to the default display's pixel size so the dialog
	 * covers the whole screen.
	 */
	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	public void recodeGetGiftBox() {

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.dialog_grant_permission_btn:
			// The callback is called directly, so the one passed to the constructor must not be
			// null; the dialog stays open for the callback to handle.
			callBack.onExchangeBtn(this);
			break;

		case R.id.dialog_grant_permission_close:
			// Closing only dismisses, and neither callback method is called.
			dismiss();
			Debug.printline("close");
			break;
		default:
			break;
		}
	}
}
