/*
 * Text view whose constructor starts a background thread that posts a message every 50 ms to a
 * Handler bound to the constructing thread's looper. Each matching message calls thisSetText. The
 * text to reveal is captured once, when the fields are initialised.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *  显示逐个 字出现的效果
 */

public class StepByStepTextView extends TextView {
	int nowlength ;

	int current = 0;
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 10010 ){
				thisSetText();
			}
		};

	};

	/**
	 * Field initialisers run after super(context, attrs), so this holds the text set by the XML
	 * attributes.
	 */
	String text = getText().toString();//需要逐步显示的文字

	public StepByStepTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The test checks 0 through 101 before incrementing, so it runs 101 times, about 5
				// seconds in all.
				while (current++ != 101) {
					try {
						Thread.sleep(50);
						handler.sendEmptyMessage(10010);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();


	}

	private void thisSetText() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}
}
