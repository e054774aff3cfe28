/*
 * Draws a radar chart. It paints five concentric guide rings, one spoke per item spaced evenly
 * clockwise from the top, a half-transparent polygon whose vertices sit along the spokes in
 * proportion to 0–100 scores, and a label near each spoke tip. The two-argument constructor reads
 * colors and item count from XML attributes, onSizeChanged supplies the size, and the setters swap
 * the data and redraw. onDraw computes the spoke tips first and reuses them to place the labels.
 */
package com.ixleria.english.donutabc.resultreport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class HistoryScoreRadarView extends View {

    private int[] scoresOfItems;
    private String[] stringsOfItems;
    private Paint paint;

    private int height;
    private int width;
    private int textColor;
    private int circleColor;
    private int lineColor;
    private int polygonInnerColor;
    private int polygonBoundsColor;
    /**
     * Number of spokes and vertices drawn; the label and score arrays need at least this many
     * entries.
     */
    private int numberOfItems;

    public HistoryScoreRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public HistoryScoreRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Placeholder data: labels "0" to "5" with scores 0, 10, …, 50.
        stringsOfItems = new String[6];
        scoresOfItems = new int[6];
        for (int i = 0; i < stringsOfItems.length; i++) {
            stringsOfItems[i] = "" + i;
            scoresOfItems[i] = 10 * i;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HistoryScoreRadarView);
        // Attribute indices 0–4 give the text, ring, spoke, polygon fill and polygon outline
        // colors, each with a fallback when unset; index 5 is the item count, default 6.
        textColor = array.getColor(0, Color.parseColor("#cbc7c6"));
        circleColor = array.getColor(1, Color.parseColor("#cbc7c6"));
        lineColor = array.getColor(2, Color.parseColor("#cbc7c6"));
        polygonInnerColor = array.getColor(3, Color.parseColor("#f9b701"));
        polygonBoundsColor = array.getColor(4, Color.parseColor("#ffd800"));
        numberOfItems = array.getInteger(5, 6);
        paint = new Paint();


    }

    public HistoryScoreRadarView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rings are spaced by a fifteenth of the height, so height 600 gives radii 40, 80, …, 200.
        float uLength = (float) (0.06666666666666667 * height);
        paint.setColor(circleColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < 5; i++) {
            // width and height are ints, so the center uses integer division; for example, 601 / 2
            // is 300.
            canvas.drawCircle(width / 2, height / 2, uLength * (i + 1), paint);
        }

        // Collects each spoke tip so the label loop can place text next to it.
        List<PointF> lastList = new ArrayList<>();
        //画伞
        float len = (float) (height * 0.4);
        for (int i = 0; i < numberOfItems; i++) {
            // Every quadrant branch works out to x = cx + len·sin(angle), y = cy − len·cos(angle)
            // in screen coordinates, so 0° points straight up and angles grow clockwise. With six
            // items, i = 1 at 60° lands at (cx + 207.8, cy − 120).
            double angle = 360.0 * i / numberOfItems;
            float x = width / 2;
            float y = height / 2;
            if (angle >= 0 && angle < 90) {
                x += len * Math.sin(Math.PI / 180 * angle);
                y -= len * Math.cos(Math.PI / 180 * angle);
            } else if (angle >= 90 && angle < 180) {
                angle -= 90;
                x += len * Math.cos(Math.PI / 180 * angle);
                y += len * Math.sin(Math.PI / 180 * angle);
            } else if (angle >= 180 && angle < 270) {
                angle -= 180;
                x -= len * Math.sin(Math.PI / 180 * angle);
                y += len * Math.cos(Math.PI / 180 * angle);
            } else if (angle >= 270 && angle < 360) {
                angle -= 270;
                x -= len * Math.cos(Math.PI / 180 * angle);
                y -= len * Math.sin(Math.PI / 180 * angle);
            }
            paint.setStrokeWidth(2);
            canvas.drawLine(width / 2, height / 2, x, y, paint);
            // The style switches to FILL for the tip dots and stays FILL for later spokes;
            // drawLine ignores the style.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, 4, paint);
            lastList.add(new PointF(x, y));
        }

        Path path = new Path();
        // A score of 100 reaches a third of the height, 200 for height 600, which matches the
        // outermost ring.
        float length = (float) (0.3333333333333333 * height);
        List<PointF> pointsList = new ArrayList<>();
        for (int i = 0; i < numberOfItems; i++) {
            // Uses the same clockwise-from-top placement as the spokes, scaled by score / 100; a
            // score above 100 puts its vertex beyond the outer ring.
            double angle = 360.0 * i / numberOfItems;
            Debug.e("angle", "" + angle);
            float x = width / 2;
            float y = height / 2;
            if (angle >= 0 && angle < 90) {
                x += scoresOfItems[i] / 100.0 * length * Math.sin(Math.PI / 180 * angle);
                y -= scoresOfItems[i] / 100.0 * length * Math.cos(Math.PI / 180 * angle);
            } else if (angle >= 90 && angle < 180) {
                angle -= 90;
                x += scoresOfItems[i] / 100.0 * length * Math.cos(Math.PI / 180 * angle);
                y += scoresOfItems[i] / 100.0 * length * Math.sin(Math.PI / 180 * angle);
            } else if (angle >= 180 && angle < 270) {
                angle -= 180;
                x -= scoresOfItems[i] / 100.0 * length * Math.sin(Math.PI / 180 * angle);
                y += scoresOfItems[i] / 100.0 * length * Math.cos(Math.PI / 180 * angle);
            } else if (angle >= 270 && angle < 360) {
                angle -= 270;
                x -= scoresOfItems[i] / 100.0 * length * Math.cos(Math.PI / 180 * angle);
                y -= scoresOfItems[i] / 100.0 * length * Math.sin(Math.PI / 180 * angle);
            }
            Debug.e("sin=" + Math.sin(Math.PI / 180 * angle), "cos=" + Math.cos(Math.PI / 180 * angle));
            Debug.e("stopX=" + x, "stopY=" + y);
            pointsList.add(new PointF(x, y));
        }
        // Moves to the first vertex, lines to each later one, and after the last closes back to
        // the first. With a single item only moveTo runs, so the path has no segment.
        for (int i = 0; i < pointsList.size(); i++) {
            if (i == 0) {
                path.moveTo(pointsList.get(i).x, pointsList.get(i).y);
            } else {
                path.lineTo(pointsList.get(i).x, pointsList.get(i).y);
                if (i == pointsList.size() - 1) {
                    path.lineTo(pointsList.get(0).x, pointsList.get(0).y);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(polygonInnerColor);
        // setColor also sets alpha from the color, so the half-transparent alpha must come after
        // it.
        paint.setAlpha(127);
        canvas.drawPath(path, paint);
        // The same path is drawn again over the fill as a full-opacity, 8 px outline.
        paint.setStrokeWidth(8);
        paint.setAlpha(255);
        paint.setColor(polygonBoundsColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        // Label size equals the ring spacing, 40 px for height 600.
        float textSize = (float) (0.06666666666666667 * height);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);


        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setFakeBoldText(false);
        textPaint.setStrokeWidth(0);
        for (int i = 0; i < numberOfItems; i++) {
            PointF pointF = new PointF();
            // Spokes within 15° of straight up or down have their text shifted left by two text
            // sizes so it sits roughly centered. The top label goes 6 px above its tip and the
            // bottom one a text size below.
            if (
                    Math.abs(360.0 * i / numberOfItems) < 15
                            ||
                            Math.abs(360.0 * i / numberOfItems - 180) < 15) {
                pointF.x = lastList.get(i).x - 2 * textSize;
                if (Math.abs(360.0 * i / numberOfItems) < 15) {
                    pointF.y = lastList.get(i).y - 6;
                } else {
                    pointF.y = lastList.get(i).y + textSize;
                }
            } else if (360.0 * i / numberOfItems < 180) {
                pointF.x = lastList.get(i).x + 6;
                pointF.y = lastList.get(i).y;
            } else {
                pointF.x = lastList.get(i).x - 4 * textSize;
                pointF.y = lastList.get(i).y;
            }
            canvas.drawText(stringsOfItems[i], pointF.x, pointF.y, textPaint);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reads the view's current size instead of w and h; onDraw depends on these, and they are
        // 0 before the first layout.
        width = this.getWidth();
        height = this.getHeight();
    }

    public String[] getStringsOfItems() {
        return stringsOfItems;
    }

    /**
     * Keeps the passed array and schedules a redraw; it needs at least numberOfItems entries.
     */
    public void setStringsOfItems(String[] stringsOfItems) {
        this.stringsOfItems = stringsOfItems;
        invalidate();
    }

    public int[] getScoresOfItems() {
        return scoresOfItems;
    }

    /**
     * Keeps the passed array and redraws; each score is taken as a percentage of the polygon's
     * full radius.
     */
    public void setScoresOfItems(int[] scoresOfItems) {
        this.scoresOfItems = scoresOfItems;
        invalidate();
    }
}
