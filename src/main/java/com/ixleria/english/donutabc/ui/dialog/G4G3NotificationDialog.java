/*
 * Shows a full-screen notice with an animated head image and two buttons, cancel and OK. Each
 * button dismisses the dialog and then calls its optional listener with this dialog. Views are
 * found in onCreate on the first show(). show() sizes the window to the display and starts the
 * animation. The listeners are set through setCancleOnClick and setOkonClick; either may stay
 * null, and then its button only dismisses.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

public class G4G3NotificationDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private Window window;
	private G4G3DialogOnClickListener cancleOnClick;
	private G4G3DialogOnClickListener okonClick;

	private ImageView donutHead;
	Button cancleBtn;
	Button okBtn;
	private AnimationDrawable donutHeadDrawable;
	Display display;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_g3g4_notification);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		donutHead = (ImageView) this.findViewById(R.id.dialog_g3g4_donut_head);
		// The head image's drawable in the layout must be an AnimationDrawable, or this cast
		// throws ClassCastException.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		cancleBtn = (Button) this.findViewById(R.id.dialog_g3g4_cancle_btn);
		okBtn = (Button) this.findViewById(R.id.dialog_g3g4_ok_btn);
		cancleBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	public G4G3NotificationDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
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

	/**
	 * Receives the dialog that was clicked, so one listener can tell dialogs apart or act on the
	 * one passed in.
	 */
	public interface G4G3DialogOnClickListener {
		public void onClick(G4G3NotificationDialog dialog);
	}
	 
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.dialog_g3g4_cancle_btn:
			// Both buttons dismiss before calling their listener, so the listener runs with the
			// dialog already closed.
			dismiss();
			if (cancleOnClick != null) {
				cancleOnClick.onClick(this);
			}
			break;

		case R.id.dialog_g3g4_ok_btn:
			Debug.printline("去兑换多纳币");
			dismiss();
			if (okonClick != null) {
				okonClick.onClick(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Can be called before or after show(), since onClick reads the listener only when a button is
	 * pressed.
	 */
	public void setCancleOnClick(G4G3DialogOnClickListener cancleOnClick) {
		this.cancleOnClick = cancleOnClick;
	}

	public void setOkonClick(G4G3DialogOnClickListener okonClick) {
		this.okonClick = okonClick;
	}
}
