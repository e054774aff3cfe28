/*
 * Draws an animated callout one frame per redraw: a hollow circle, then a diagonal line to a bend
 * point, then a horizontal line, and finally two lines of text. time counts frames. Each onDraw
 * renders the stage for the current count and, while isSpinning is set, scheduleProgress advances
 * the count and posts the next redraw 1 ms later, until time reaches time2. setProgress supplies
 * the text and starts the loop, and all geometry is in units of width/430, with the size taken
 * from onSizeChanged.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.ixleria.english.donutabc.util.Debug;

public class CZYH_ProgressView extends View {

    //百分比内容
    private String progress = "";

    private int width = 0;
    private int height = 0;
    //已绘制的帧数
    private int time = 0;
    //画笔对象
    private Paint mPaint = new Paint();
    //是否继续刷新下一帧
    private boolean isSpinning = true;
    //第一段折线绘制结束的帧数
    private final float time1 = 10;
    //第二段折线绘制结束的帧数
    private final float time2 = 90;
    //线条宽度
    private final float strokeWidth = 3.5f;
    //关键点
    private PointF point1;//起点
    private PointF point2;//拐点
    private PointF point3;//终点
    public CZYH_ProgressView(Context context) {
        super(context);
    }
    public CZYH_ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CZYH_ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * 设置显示内容
     * @param progress
     */
    public void setProgress(String progress) {
        this.progress = progress;
        // Sets isSpinning only while time is below 90, so calling this after the animation has
        // ended does not restart it; the posted redraw just repaints the last frame with the new
        // text.
        isSpinning = time < time2;
        postInvalidateDelayed(1);
    }
    /**
     * 显示内容
     * @return
     */
    public String getProgress(){
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.parseColor("#00bfff"));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        // These points are recomputed each frame from the current size. With width 430, the circle
        // has radius 8.5, and point2 sits 22 units from the left and 45 units up from the bottom.
        point1 = new PointF(strokeWidth + width * 17/430f/2, height - width * 17/430f - strokeWidth);
        point2 = new PointF(strokeWidth + width * 22/430f, height - width * 45/430f);
        point3 = new PointF(strokeWidth + width, height - width * 45/430f);

        Debug.e("time = "+time);
        // Frame 0 matches no branch and draws nothing. Frame 1 draws only the circle, and frames 2
        // to 10 also grow the diagonal by time/10 of its length, so it reaches point2 at frame 10.
        if (time == 1){//当time == 1时(开始动画)	空心圆
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(strokeWidth + width * 17/430f/2, height - width * 17/430f/2 - strokeWidth, width * 17/430f/2, mPaint); //空心圆
        }else if (time >= 1 && time <= time1) { // 圆--起点--拐点
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(strokeWidth + width * 17/430f/2, height - width * 17/430f/2 - strokeWidth, width * 17/430f/2, mPaint); //空心圆
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(point1.x, point1.y, point1.x + (point2.x - point1.x) * time / time1, point1.y + (point2.y - point1.y) * time / time1, mPaint); //实心斜线
        }else if (time >= time1 && time <= time2) {// 圆--起点--拐点--终点
            //保留第一段折线的最后一帧
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(strokeWidth + width * 17/430f/2, height - width * 17/430f/2 - strokeWidth, width * 17/430f/2, mPaint); //空心圆
            mPaint.setStyle(Paint.Style.FILL);
            // The fixed factor 10/time1 keeps the diagonal at its full length.
            canvas.drawLine(point1.x, point1.y, point1.x + (point2.x - point1.x) * 10 / time1, point1.y + (point2.y - point1.y) * 10 / time1, mPaint); //实心斜线

            //绘制第二段折线
            mPaint.setStyle(Paint.Style.FILL);
            // Grows by (time-10)/90, so at the last frame, 90, the line covers 80/90 of the way to
            // point3.
            canvas.drawLine(point2.x, point2.y, point2.x + (point3.x - point2.x) * (time - 10) / 90, point2.y, mPaint); //实心横线

            // Text before the first a goes on the upper line and the text after it on the lower
            // line. Any further parts are ignored, and with no a both lines stay empty.
            String[] _progress = progress.split("a");
            String str1 = "";
            String str2 = "";
            if (null!=_progress && _progress.length>=2){
                str1 = "" + _progress[0];
                str2 = "" + _progress[1];
            }
            if (time == time2){ // 展示文字
                WindowManager wm = (WindowManager) getContext().getSystemService(
                        Context.WINDOW_SERVICE);
                int screenWidth = wm.getDefaultDisplay().getWidth();
                int screenHeight = wm.getDefaultDisplay().getHeight();
                mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Scales the text with the screen width, giving 22 px at 1920 wide, or about 14.7
                // px at 1280.
                float textSize = (screenWidth * 22 * 1.0f / 1920);
                mPaint.setTextSize(textSize);
                Debug.e("textSize=" + textSize);
                canvas.drawText(str1, width * 30/430f, height - width * 105/430f, mPaint);//“真棒！你已超过” 和"了不起！你已超过"
                canvas.drawText(str2, width * 45/430f, height - width * 60/430f, mPaint); //80%的a小伙伴，要坚持哦！
            }
        }

        // Frame 90 is the last one: scheduleProgress cleared isSpinning on reaching it, so the
        // text drawn in that frame stays on screen.
        if(isSpinning) {
            scheduleProgress();
            Debug.e("isSpinning=true");
        }
    }

    /**
     * Advances the frame counter and posts the next redraw. Reaching time2 clears isSpinning, so
     * the frame at 90 is still drawn but schedules no further frame.
     */
    private void scheduleProgress(){
        Debug.e("scheduleProgress time = "+time);
        time++;
        if(time == time2) {
            isSpinning = false;
        }
        postInvalidateDelayed(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height stay 0 until layout, so any frame drawn before then has zero-size
        // geometry.
        width = getWidth();
        height = getHeight();
    }
}
