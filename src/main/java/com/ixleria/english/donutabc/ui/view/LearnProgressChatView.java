/*
 * Draws an animated six-bar chart: a baseline and vertical axis topped by a dot and label, then
 * for each level a rounded grey track, a coloured fill whose height follows a percentage, the
 * percentage above it and a coloured "LevelN" tag below it. onSizeChanged lays out the axis and
 * the six track rectangles in setupBounds and configures the paints. onDraw reads those
 * rectangles, so it relies on a size change having happened first. setProgress stores target
 * percentages; while isSpinning is set, every onDraw calls scheduleProgress, which steps the shown
 * values toward the targets and requests the next frame until all six match.
 */
package com.ixleria.english.donutabc.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixleria.english.donutabc.R;

/**
 * 成长曲线中 动态绘制 的表格 控件类
 */
public class LearnProgressChatView extends View {
	// 刻度尺 text
	private int yAxizTextSize = 20;
	private int layout_height = 0;
	private int layout_width = 0;
	//网格线的线宽
	private int linewidth = 2;
	
//	 	引导性矩形
	private int roundRectBGOutLineWidth = 3;
	//当前进度
	private int roundRectFGOutLineWidth = 6;
//	进度的 描述 text
	private int roundRectTextSize = 20;
//	矩形的宽度
	private int roundRectWidth = 90;
//	最下方  描述的 大小
	private int downTextSize = 30;
	
//	最下方  描述的 高度
	private int downTextHeight = 200;
	
	//	最下方  描述 内部条形的高度
	private float bottomTextSize=25;
	
	
//	网格线的颜色
	private int lineColor = 0xaa000000;
	//坐标的颜色
	private int yAxisTextColor = 0xaa000000;
	//引导性矩形线的颜色
	private int roundRectOutLineColor = 0xaad0ccc8;
	
	//引导性矩形 内部的颜色
	private int roundRectInColor = 0xffe0dfdf;
	//	进度的 描述 text 的颜色
	private int roundRectTextColor = 0xffffffff;
//线
	private Paint linePaint = new Paint();
	//坐标
	private Paint yAxisTextPaint = new Paint();
	//引导性内部矩形
	private Paint roundRectBGPaint = new Paint();
	//引导性外部矩形边 颜色
	private Paint roundRectBGOutPaint = new Paint();
	//当前进度矩形内部的颜色
	private Paint roundRectFGPaint = new Paint();
	//	进度的 描述 text
	private Paint roundRectTextPaint = new Paint();
	//	最下方  描述
	private TextPaint downTextPaint = new TextPaint();
	
	//	最下方  描述 内部条形的显示
	private Paint bottomTextPaint = new Paint();
	// 线 x轴
	private int xAxizLineStart;
	private int xAxizLineEnd;
	// 线 y轴
	private int yAxizLineStart;
	private int yAxizLineEnd;
	/**
	 * Height of one row: the plot height split by the number of axis labels; setupBounds uses it
	 * as the step between bar tops.
	 */
	private int yAxizGaps;
	/**
	 * Space between bars, so that six bars and seven equal gaps fill the axis width.
	 */
	private int roundRectGaps;

//	 传递过来的数据
	/** 初始的级别集合 */
	int[] progressLEVL = new int[6];
	/**最终的级别集合*/
	int[] progressResult = new int[6];
	/**
	 * Only the length of this array is used for layout: it divides the plot height into rows.
	 */
	private String yAxisString[]={"Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6"};
	/**
	 * One colour per bar index, used for the fill, the percentage text and the bottom tag of that
	 * bar.
	 */
	private int rectColors[] = { 
			Color.parseColor("#ff9600"), 
			Color.parseColor("#ffd800"), 
			Color.parseColor("#cddb00"),
			Color.parseColor("#69b84f"),
			Color.parseColor("#01babc"),
			Color.parseColor("#569cf6")};
	
	/**
	 * Outer track rectangles built in setupBounds and read on every onDraw; entries stay null
	 * until the first size change.
	 */
	private RectF[] roundRectBG = new RectF[6];
	/**
	 * Set by setProgress and cleared by scheduleProgress once every bar has reached its target.
	 */
	private boolean isSpinning;
	private Context context;

	public LearnProgressChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// parseAttributeSet reads this array and then recycles it, so it must not be used after
		// that call.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LearnProgressChatView);
		//为属性赋值
		parseAttributeSet(array);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.layout_width = w;
		this.layout_height = h;
		// Bounds come before paints and the redraw, because onDraw needs the rectangles computed
		// here.
		setupBounds();
		setupPaints();
		invalidate();
	}

	/**
	 * setPaint
	 */
	private void setupPaints() {
		yAxisTextPaint.setColor(yAxisTextColor);
		yAxisTextPaint.setAntiAlias(true);
		yAxisTextPaint.setStyle(Paint.Style.STROKE);
		yAxisTextPaint.setTextSize(yAxizTextSize);
		
		linePaint.setColor(lineColor);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(linewidth);

        roundRectBGPaint.setColor(roundRectInColor);
        roundRectBGPaint.setAntiAlias(true);
        roundRectBGPaint.setStyle(Paint.Style.FILL);
        
        roundRectBGOutPaint.setColor(roundRectOutLineColor);
        roundRectBGOutPaint.setAntiAlias(true);
        roundRectBGOutPaint.setStyle(Paint.Style.STROKE);
        roundRectBGOutPaint.setStrokeWidth(roundRectBGOutLineWidth);
        
        roundRectFGPaint.setAntiAlias(true);
        roundRectFGPaint.setStyle(Paint.Style.FILL);
        
        
        roundRectTextPaint.setColor(roundRectTextColor);
        roundRectTextPaint.setAntiAlias(true);
        roundRectTextPaint.setStyle(Paint.Style.STROKE);
        roundRectTextPaint.setTextSize(roundRectTextSize);

        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setStyle(Paint.Style.STROKE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm. widthPixels;
		System.out.println("width2 : " + width);
		
        // The label size scales with screen width from 25 at 1080 px, times 0.9: 22.5 on a 1080 px
        // screen, 15 on a 720 px one.
        bottomTextSize=(float) (0.9f*width/1080*25f);
        bottomTextPaint.setTextSize(bottomTextSize);
        
        downTextPaint.setAntiAlias(true);
        downTextPaint.setStyle(Paint.Style.STROKE);
        downTextPaint.setTextSize(downTextSize);

	}

	/**
	 * 计算直线，柱状图起始位置，柱状内部矩形的起始位置
	 */
	private void setupBounds() {
		int width = getWidth();
		// The bottom downTextHeight pixels are kept out of the plot for the tags under the bars.
		int height = getHeight() - downTextHeight;
		String s = yAxisString[0];

		// 计算坐标线位置
		xAxizLineStart = getPaddingLeft();
		xAxizLineEnd = width - getPaddingRight();

		yAxizLineStart = getPaddingTop();
		// Example: view height 800, downTextHeight 200, no padding gives a 600 px plot and rows of
		// 100.
		yAxizGaps = (height - (getPaddingTop() + getPaddingBottom()))
				/ yAxisString.length;
		// y轴结束位置
		yAxizLineEnd = height - getPaddingBottom();
		// Integer division: a width of 1000 with 90 px bars gives (1000 - 540) / 7 = 65, so up to
		// 6 px remain unused at the right.
		roundRectGaps = ((xAxizLineEnd - xAxizLineStart) - roundRectWidth * 6)/7;
		
		// 初始化各个柱状项目
		int top;
		
		for (int i = 0; i < 6; i++) {
			// Each bar is one row taller than the one before it. With 100 px rows and a baseline
			// at 600, bar 0 starts at 500 and bar 5 at 0, forming a staircase.
			top = yAxizLineEnd - (yAxizGaps * i + yAxizGaps);
			
			RectF rbgout = new RectF();
			rbgout.left = xAxizLineStart + roundRectGaps + (roundRectWidth + roundRectGaps) * i;
			rbgout.right = rbgout.left + roundRectWidth; 
			rbgout.top = top;
			// Ends 2 px above the baseline, so the outline does not cover the axis line.
			rbgout.bottom = yAxizLineEnd - 2;
			roundRectBG[i] = rbgout;

		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Indexes follow the attribute order of the styleable. getDimension returns pixels and the int
	 * cast drops the fraction. The defaults are the field values set at declaration.
	 */
	private void parseAttributeSet(TypedArray a) {

		//网格线的颜色
		lineColor = a.getColor(2, lineColor);
		///网格线的线宽
		linewidth = (int) a.getDimension(3, linewidth);
		//	坐标的颜色
		yAxisTextColor = a.getColor(0, yAxisTextColor);
		//	坐标 text
		yAxizTextSize = (int) a.getDimension(1, yAxizTextSize);
		//	进度的 描述 text
		roundRectTextSize = (int) a.getDimension(4, roundRectTextSize);
		//	矩形的宽度
		roundRectWidth = (int) a.getDimension(5, roundRectWidth);
//		下方  描述的 大小
		downTextSize = (int) a.getDimension(6, downTextSize);
//		下方  描述的 高度，
		downTextHeight = (int) a.getDimension(7, downTextHeight);
		a.recycle();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

//		画沿线和坐标
		float yAxizHei = (yAxizLineEnd);
		for (int i = 0; i <= yAxisString.length; i++) {
			if( i == 0){
				canvas.drawLine(xAxizLineStart, yAxizHei, xAxizLineEnd,yAxizHei, linePaint);
			}
		}
		 // The start y reduces to yAxizLineStart - yAxizTextSize, so the vertical axis runs from
		 // the dot drawn below down to the baseline.
		 canvas.drawLine(xAxizLineStart, 
					yAxizHei - (yAxizLineEnd + yAxizTextSize*0.5f) + (yAxizLineStart - yAxizTextSize + yAxizTextSize*0.5f),
					xAxizLineStart, yAxizHei, linePaint);

		
		// Switched to fill so the dot is solid; drawLine ignores this style, so the grid lines
		// still draw.
		linePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle( xAxizLineStart, yAxizLineStart - yAxizTextSize, 7, linePaint);
		canvas.drawText("完成度", xAxizLineStart + 14, yAxizLineStart - yAxizTextSize + linePaint.getTextSize()/2 + yAxizTextSize*0.5f, yAxisTextPaint);
		
		

		for (int i = 0; i < 6; i++) {

			RectF rbgout = roundRectBG[i];
			 rbgout.top = rbgout.top;
			 rbgout.bottom = rbgout.bottom;
			 RectF rbg = new  RectF(); 
			 // The inner fill sits 2 px inside the outline on each side.
			 rbg.left = rbgout.left + 2;
			 rbg.right = rbgout.right - 2;
			 rbg.top =  rbgout.top + 2;
			 rbg.bottom = rbgout.bottom - 2;
			 
			canvas.drawRoundRect(rbgout, 10, 10, roundRectBGOutPaint);//  画圆矩形
			canvas.drawRoundRect(rbg, 10, 10, roundRectBGPaint);
			
            
//			绘制当前进度
			RectF rfg = new RectF();
			rfg.left = rbgout.left + roundRectFGOutLineWidth;
			rfg.right = rbgout.right - roundRectFGOutLineWidth;
			
			// The empty top part of the track is (100 - percent)% of its height. Example: a 400 px
			// track at 25% gives addY 300, so the fill starts 300 px below the top.
			float addY = (((100 - progressLEVL[i])*0.01f))*(rbgout.bottom - rbgout.top);
			if(i == 0){
				if(progressResult[i] < 30){
					// For bar 0 with a target under 30, the empty part shrinks by 1.1, so the fill
					// shows taller: 300 becomes about 272.7.
					addY = (float)(addY/1.1);
				}
				
			}
				
			rfg.top = rbgout.top + roundRectFGOutLineWidth +  addY;
			rfg.bottom = rbgout.bottom  - roundRectFGOutLineWidth;
			roundRectFGPaint.setColor(rectColors[i]);
            canvas.drawRoundRect(rfg, 10, 10, roundRectFGPaint);
            
            //			绘制 百分比
        	String present = progressLEVL[i]+"%";
        	roundRectTextPaint.setColor(rectColors[i]);
        	// With a 90 px bar and text size 20, x is left - 5; the text baseline sits 7 px above
        	// the track top.
        	canvas.drawText(present, rbgout.left - (rbgout.width() - roundRectTextSize*4)/2 , rbgout.top - 7 - roundRectTextSize*0, roundRectTextPaint);
 		    //按屏幕宽度缩放的圆角半径
            DisplayMetrics dm = getResources().getDisplayMetrics();
    		int width = dm. widthPixels;
    		// Corner radius of 10 px at 1080 px screen width, scaled linearly with width.
    		float i10 = (float)(10f*width/1080);
            // The tag below is filled with this paint, in the bar's colour that was set above.
            roundRectTextPaint.setStyle(Paint.Style.FILL);
            
// 			底部描述
            RectF rfg2 = new RectF();
            rfg2.left = rbg.left ;
            rfg2.right = rbg.right;
            rfg2.top = rbg.bottom + 10 + yAxizTextSize*0.5f;
            // The tag starts 10 px plus half the axis text size below the inner bar and is 10 +
            // roundRectTextSize tall.
            rfg2.bottom =  rbg.bottom + 10 + 10 + roundRectTextSize + yAxizTextSize*0.5f;
            canvas.drawRoundRect(rfg2, i10, i10, roundRectTextPaint);
		    
            bottomTextPaint.setColor(0xffffffff);
            String levelText = "Level" + (i+1);
            // The measured width centres the label on the bar.
            float measureText = bottomTextPaint.measureText(levelText);
            
            canvas.drawText(levelText, (rbg.left+rbg.right)/2f - measureText/2, rbg.bottom + 10 + 10 + bottomTextSize- 5 + yAxizTextSize*0.5f, bottomTextPaint); 

		}
		// While animating, each frame advances the values and schedules the next frame.
		if(isSpinning){
			scheduleProgress();
		}
		
	}

	
	/**
	 * Bar i grows by 6 - i per frame, so bar 0 rises fastest and bar 5 by 1. A value that passes
	 * its target is set back to the target on the next call: with a target of 20, bar 0 shows 0,
	 * 6, 12, 18, 24 and then 20. A value above its target drops straight to it. j counts the bars
	 * already at their target.
	 */
	private void scheduleProgress() {
		int j = 0;
		for(int i = 0; i < progressLEVL.length; i++){
			if(progressLEVL[i] < progressResult[i]){
				progressLEVL[i] +=(6 - i);
			}else{
				progressLEVL[i] = progressResult[i];
				j++;
			}
		}
		if(j >= progressLEVL.length){
			isSpinning = false;
			
		}
		// Also posts one more redraw after the animation stops.
		postInvalidateDelayed(1);
	}

	/**
	 * Only the first progress.length entries are copied; more than six values throw, fewer keep
	 * old targets. The animation starts on the draw this method requests.
	 */
	public void setProgress(int[] progress) {
		for(int i = 0; i < progress.length; i++){
			progressResult[i] = progress[i];
		}
		isSpinning = true;
		invalidate();
	}
}
