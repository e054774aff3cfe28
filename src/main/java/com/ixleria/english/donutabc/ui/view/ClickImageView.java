/*
 * ImageView that darkens itself while pressed, but only after the load flag has been set and only
 * when it shows a drawable.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ClickImageView extends ImageView implements View.OnTouchListener {
	/**
	 * Gates the pressed tint; false until a caller marks the image as loaded.
	 */
	private boolean isLoadCompleted = false;
	
	public ClickImageView(Context context) {
		super(context);
		setOnTouchListener(this);
		setEnabled(false);
	}
	
	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		setEnabled(true);
	}
	
	public ClickImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		setEnabled(true);
	}
	
	public boolean isLoadCompleted() {
		return isLoadCompleted;
	}

	public void setLoadCompleted(boolean isLoadCompleted) {
		this.isLoadCompleted = isLoadCompleted;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView imgView = (ImageView) v;
		
		if(imgView == null || imgView.getDrawable() == null) {
			return false;
		}
		
		if(isLoadCompleted) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Overlays black at alpha 50 of 255, roughly 20 percent, to show the press.
				imgView.setColorFilter(Color.argb(50, 0, 0, 0));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				imgView.clearColorFilter();
				break;
			}
		}
		
		// Always returns false so the view's own touch handling, such as click detection, still
		// runs.
		return false;
	}
}
