/*
 * Image view that paints a yellow rounded rectangle over its full size behind the image and
 * darkens the image while a finger is down. The view listens to its own touches and returns false,
 * so click handling still proceeds. isLoadCompleted is only stored for callers. Views made with
 * the one-argument constructor start disabled; the XML constructors enable them.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 带圆角背景的图片控件，按下时显示颜色变化
 */
public class OutLineClickImageView extends ImageView implements
		View.OnTouchListener {

	/**
	 * Created in onSizeChanged, so it exists before the first onDraw of a laid-out view.
	 */
	Paint bgPaint;
	RectF r;
	//用于标识图片是否加载完成
	private boolean isLoadCompleted = false;
	

	public OutLineClickImageView(final Context context) {
		super(context);
		// The listener is registered on the view itself in every constructor, so onTouch receives
		// this view.
		this.setOnTouchListener(this);
		this.setEnabled(false);
	}

	public OutLineClickImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
		this.setEnabled(true);
	}

	public OutLineClickImageView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
		this.setEnabled(true);
	}

	/**
	 * 设置背景画笔
	 */
	private void setPaint() {
		bgPaint = new Paint();
		bgPaint.setColor(Color.parseColor("#ffeb40"));
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 大小改变时创建背景画笔
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setPaint();
	}

	/**
	 * 先绘制圆角背景，再绘制图片
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		r = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(r, 10, 10, bgPaint);
		// The image is drawn after the background so it appears on top.
		super.onDraw(canvas);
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
		if (imgView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A black filter at alpha 50 of 255 darkens the image slightly.
				imgView.setColorFilter(Color.argb(50, 0, 0, 0));
				break;

			case MotionEvent.ACTION_UP:
				// Your gesture's over
				imgView.clearColorFilter();
				break;

			case MotionEvent.ACTION_CANCEL:
				// Cancel also clears the filter, so it does not stay when the gesture is taken
				// away.
				imgView.clearColorFilter();
			}
		}
		// Returning false leaves the event unconsumed, so normal click handling still runs.
		return false;
	}
}
