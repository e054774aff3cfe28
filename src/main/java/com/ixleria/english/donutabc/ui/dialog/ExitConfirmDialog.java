/*
 * Shows a full-screen exit confirmation with an animated head image, a confirm button, a close
 * icon and a progress bar. Views are looked up in onCreate, which runs on the first show(). show()
 * then sizes the window to the display and starts the head animation. Confirm hands control to the
 * caller through ExitConfirmCallback and leaves the dialog open. The progress bar accessors let
 * the caller show work in progress; the close icon only dismisses.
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
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class ExitConfirmDialog extends Dialog implements View.OnClickListener {

	private ExitConfirmCallback callback;
	private Context context;

	Display display;
	private AnimationDrawable donutHeadDrawable;
	ImageView donutHead;
	Button confirmBtn;
	ImageView dialog_exit_close;
    private ProgressBar dialog_exit_confirm_pb ;
	private Window window;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_exit_confirm);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		donutHead = (ImageView) this.findViewById(R.id.dialog_exit_donut_head);
		// The head image's drawable in the layout must be an AnimationDrawable, or this cast
		// throws ClassCastException.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		confirmBtn = (Button) this.findViewById(R.id.dialog_exit_btn);
		dialog_exit_close = (ImageView) this.findViewById(R.id.dialog_exit_close);
        dialog_exit_confirm_pb = (ProgressBar) this.findViewById(R.id.dialog_exit_confirm_pb);

		confirmBtn.setOnClickListener(this);
		dialog_exit_close.setOnClickListener(this);

		setMsg();
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE. Both accessors need
	 * onCreate to have run, since the progress bar field is null before then.
	 */
	public void setProgressBarVisible(int visible) {
		dialog_exit_confirm_pb.setVisibility(visible);
	}

	public int getProgressBarVisible() {
		return dialog_exit_confirm_pb.getVisibility();
	}

	public void setMsg() {
	}

	public ExitConfirmDialog(Context context, ExitConfirmCallback callback) {
		super(context, R.style.dialog);
		this.context = context;
		this.callback = callback;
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
	 * 确认退出回调
	 */
	public interface ExitConfirmCallback {
		void onExitConfirmClicked();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.dialog_exit_btn:
			// The callback is called directly, so the one passed to the constructor must not be
			// null. The dialog is not dismissed here; closing it is left to the caller.
			callback.onExitConfirmClicked();
			break;

		case R.id.dialog_exit_close:
			dismiss();
			break;

		default:
			break;
		}
	}
}
