/*
 * Image view that rotates its canvas about its centre by rotetion degrees before the image is
 * drawn. The angle can come from an XML attribute or from setRotetion. The setter does not request
 * a redraw, so a new value appears on the next draw.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixleria.english.donutabc.R;

public class RotateImageView  extends ImageView {
	//旋转角度
	private int rotetion = 0;
	public RotateImageView(Context context) {
		super(context);
	}

	
	public RotateImageView(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray a = context.obtainStyledAttributes(attr,R.styleable.RotateImageView);
		parseAttributeSet(a);
	}

	public int getRotetion() {
		return rotetion;
	}
	public void setRotetion(int rotetion) {
		this.rotetion = rotetion;
	}
	
	private void parseAttributeSet(TypedArray a) {
			// getDimension converts the value to pixels for the screen density, and the int cast
			// drops any fraction.
			this.rotetion = (int) a.getDimension(0,rotetion);
			a.recycle();
		}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(rotetion,getMeasuredWidth()/2,getMeasuredHeight()/2);
		super.onDraw(canvas);
	}
	
	
}
