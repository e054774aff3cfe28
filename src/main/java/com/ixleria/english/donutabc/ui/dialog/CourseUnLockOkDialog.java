/*
 * Shows a full-screen dialog saying a course level and unit are unlocked, with an animated head
 * image, a close icon and a button that leads onward. The constructor only stores the level, unit
 * and callback. onCreate runs on the first show(); it finds the views and writes the level and
 * unit into the layout text. show() then stretches the window to the display size and starts the
 * head animation. Only the onward button reports back, by calling done() after the dialog is
 * dismissed.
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
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

public class CourseUnLockOkDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Window window;
	TextView unkoolInfo;
	CourseUnLockCallBack callBack;
	private int level;
	private int unit;
	ImageView donutHead;
	ImageView close;
	Display display;
	private AnimationDrawable donutHeadDrawable;
	Button toDownUnit;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_course_unlookok);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		this.unkoolInfo = (TextView)this.findViewById(R.id.dialog_course_unlook_info);
		this.close = (ImageView)this.findViewById(R.id.dialog_unlook_close);
		this.donutHead = (ImageView)this.findViewById(R.id.dialog_unlook_donut_head);
		// The head image's drawable in the layout must be an AnimationDrawable, or this cast
		// throws ClassCastException; show() starts it later.
		donutHeadDrawable = (AnimationDrawable)donutHead.getDrawable();
		this.toDownUnit = (Button)this.findViewById(R.id.dialog_course_unlock_todown_btn);
		
		this.close.setOnClickListener(this);
		this.toDownUnit.setOnClickListener(this);
		setMsg();
	}
	
	/**
	 * Replaces the $1 and $2 placeholders in the layout's text with level and unit. For a text of
	 * "Level $1, Unit $2" with level 2 and unit 5, the result is "Level 2, Unit 5". It needs
	 * onCreate to have run, because unkoolInfo is null before then. A second call changes nothing
	 * once the placeholders are gone.
	 */
	public void setMsg(){
		String needString = unkoolInfo.getText().toString();
		needString = needString.replace("$1", level+"");
		needString = needString.replace("$2", unit+"");
		unkoolInfo.setText(needString);
	}
	
	public CourseUnLockOkDialog(Context context,int level,int unit,CourseUnLockCallBack callBack) {
		super(context, R.style.dialog);
		this.context = context;
		this.level = level;
		this.unit = unit;
		this.callBack = callBack;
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
	 * 购买回调
	 */
	public interface CourseUnLockCallBack {
		void done();
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// The onward button dismisses first and then calls done() if a callback was given; the
		// close icon only dismisses, so done() is not called.
		case R.id.dialog_course_unlock_todown_btn:
			Debug.printline("去兑换多纳币");
			dismiss();
			if (callBack != null) {
				callBack.done();
			}
			break;
		case R.id.dialog_unlook_close:
			dismiss();
			break;
			default:
				break;
		}
	}
}
