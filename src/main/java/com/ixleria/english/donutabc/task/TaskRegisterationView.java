/*
 * Draws a daily check-in strip: a pale background, a yellow horizontal bar through the middle, and
 * for each of numOfDay days a dot, a coin reward label, a day label and a checkbox, checked for
 * the first numOfRegistered days. Every vertical size is scaled from a 230-unit design height
 * using the view's current height, and day positions from its width. onSizeChanged records the
 * size that onDraw relies on and requests a redraw.
 */
package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixleria.english.donutabc.R;

public class TaskRegisterationView extends View {

	private Paint linePaint;
	/**
	 * Day count from the styleable's index 0, read only by the two-argument constructor; the other
	 * constructors leave it 0, which draws only the bar.
	 */
	private int numOfDay = 0;
	/**
	 * Days before this index get the checked box.
	 */
	private int numOfRegistered = 0;
	private int layout_width = 0;
	private int layout_height = 0;
	
	public TaskRegisterationView(Context context) {
		super(context);
	}

	public TaskRegisterationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TaskRegisterationView);
		numOfDay = ta.getInt(0, 0);
		numOfRegistered = ta.getInt(1, 0);
	}

	public TaskRegisterationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	/**
	 * No invalidate here, so the new count shows at the next draw.
	 */
	public void setNumOfRegistered(int numOfRegistered){
		this.numOfRegistered = numOfRegistered;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
		canvas.drawARGB(255,254,247,229);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.parseColor("#ffc600"));
		// leftX holds the bar's top edge and rightY its bottom: a band 8 design units high centred
		// vertically; with height 230 it spans y 111 to 119.
		float leftX = (float)layout_height/(float)2 - (float)layout_height/(float)230*(float)8/(float)2;
		float leftY = 0;
		float rightX = 1*layout_width;
		float rightY = (float)layout_height/(float)2 + (float)layout_height/(float)230*(float)8/(float)2;
		canvas.drawRect(leftY, leftX, rightX, rightY, linePaint);
		
		for(int i = 0;i<numOfDay;i++){
			// Day i sits at width/6*(i+1), so with width 1080 the dots fall at x 180, 360, 540 and
			// so on.
			canvas.drawCircle((float)layout_width/(float)6*(i+1), (float)layout_height/(float)2, (float)layout_height/(float)230*(float)12.5, linePaint);
		}
		
		Paint coinPoint = new Paint();
		coinPoint.setAntiAlias(true);
		coinPoint.setTextSize((float)layout_height*(float)25/(float)230);
		coinPoint.setColor(Color.parseColor("#fe5933"));
		// Coin text baseline is 36 units above centre and starts 25 units left of the day's x.
		float coin_y = (float)layout_height/(float)2 - (float)layout_height/(float)230*(float)36;
		for(int i = 0;i<numOfDay;i++){
			
			
			String six = "+1币";
			
			// The last day shows the larger reward.
			if(i==numOfDay-1){
				six = "+5币";
			}
			
			
			canvas.drawText(six, (float)layout_width/(float)6*(i+1) - (float)layout_height*(float)25/(float)230, coin_y, coinPoint);
		}
		
		

		Paint dayPaint = new Paint();
		dayPaint.setAntiAlias(true);
		dayPaint.setTextSize((float)layout_height*(float)32/(float)230);
		dayPaint.setColor(Color.parseColor("#752917"));
		float one_y = (float)layout_height/(float)2 + (float)layout_height/(float)230*(float)50;
		for(int i = 0;i<numOfDay;i++){
			String three = i+1+"天";
			
			canvas.drawText(three, (float)layout_width/(float)6*(i+1), one_y, dayPaint);
		}

		
		// Both bitmaps are decoded from resources on every draw.
		Bitmap bitmap_kuang_gou = BitmapFactory.decodeResource(this.getResources(), R.drawable.task_earn_kuang_gou);
		Bitmap bitmap_kuang = BitmapFactory.decodeResource(this.getResources(), R.drawable.task_earn_kuang);
		
		
		Paint imageRectPaint = new Paint();
		imageRectPaint.setFilterBitmap(true);
		imageRectPaint.setAntiAlias(true);
		Rect imageRectPaint_src = new Rect(0, 0, 29, 29);
		// Box width is height*29/230 and its left offset from the day's x is dimen/1080*width;
		// dimen steps 39, 45, 50, 55 while the box stays wider. Example: height 460, width 1080
		// gives a box of 58, so differences 19, 13 and 8 are all positive and dimen ends at 55.
		float dimen = 39;
		// widen the checkbox offset while the box is wider than the current offset
		float image_cha = (float)layout_height/(float)230*(float)29-dimen/(float)1080*(float)layout_width;
		if(image_cha>0)dimen=45;
		image_cha = (float)layout_height/(float)230*(float)29-dimen/(float)1080*(float)layout_width;
		if(image_cha>0)dimen=50;
		image_cha = (float)layout_height/(float)230*(float)29-dimen/(float)1080*(float)layout_width;
		if(image_cha>0)dimen=55;
		for(int i = 0;i<numOfDay;i++){
			// Box spans 23 to 52 units below the centre line and is as wide as it is tall.
			RectF imageRectPaint_dst_kuang = new RectF((float)layout_width/(float)6*(i+1)-dimen/(float)1080*(float)layout_width,(float)layout_height/(float)2+(float)layout_height/(float)230*(float)23,
					(float)layout_width/(float)6*(i+1)-dimen/(float)1080*(float)layout_width+(float)layout_height/(float)230*(float)29,(float)layout_height/(float)2+(float)layout_height/(float)230*(float)52);
			if(i<numOfRegistered){
				canvas.drawBitmap(bitmap_kuang_gou,null, imageRectPaint_dst_kuang,imageRectPaint);
			}else{
				canvas.drawBitmap(bitmap_kuang,null, imageRectPaint_dst_kuang,imageRectPaint);
			}
			
		}
	
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// onDraw uses only these stored sizes, so nothing scales correctly until the first size
		// change.
		layout_height = h;
		layout_width = w;
		this.postInvalidate();
	}
	
	

}
