/*
 * Draws one horizontal score bar per row. Each row has a grey full-width track, a colored segment
 * and dot scaled to a 0–100 score, the item label on the left, and "score/100" on the right.
 * onSizeChanged stores the size that onDraw reads, and the setters swap the label or score array
 * and ask for a redraw.
 */
package com.ixleria.english.donutabc.resultreport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixleria.english.donutabc.R;

public class HistoryScoreLineView extends View {
    private Paint paint;
    private String[] stringsOfItems;
    private int[] scoresOfItems;
    private float width;
    private float height;
    /**
     * Bar and score colors, picked by row index, so no more than six rows can be drawn.
     */
    private int[] lineColors = new int[]{Color.parseColor("#ec6305")
            , Color.parseColor("#fcb501")
            , Color.parseColor("#299e02")
            , Color.parseColor("#87b203")
            , Color.parseColor("#0199ae")
            , Color.parseColor("#3b83e5")};
    private int[] numberColors = new int[]{
            Color.parseColor("#fc8c04")
            , Color.parseColor("#ffe678")
            , Color.parseColor("#73c255")
            , Color.parseColor("#cddb00")
            , Color.parseColor("#59d3d6")
            , Color.parseColor("#76b0ff")};
    /**
     * Number of rows onDraw paints; it must not exceed the length of the label, score or color
     * arrays.
     */
    private int numberOfItems;

    public HistoryScoreLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public HistoryScoreLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // Placeholder data: labels "0" to "5" and every score 100, so the bars show full until
        // real data is set.
        stringsOfItems = new String[6];
        scoresOfItems = new int[6];
        for (int i = 0; i < stringsOfItems.length; i++) {
            stringsOfItems[i] = "" + i;
            scoresOfItems[i] = 100;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HistoryScoreLineView);
        // The row count comes from styleable index 5 and is 6 when the attribute is unset.
        numberOfItems = array.getInteger(5, 6);
    }

    public HistoryScoreLineView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows are spaced by a sixth of the height whatever numberOfItems is. For example, height
        // 600 gives lineHeight 100, textSize about 30.1, and row i's bar at y = 10 + 100i.
        float lineHeight = height / 6;
        float textSize = (float) (lineHeight * 0.30120481927710846);
        for (int i = 0; i < numberOfItems; i++) {
            paint.setStrokeWidth(2);
            paint.setColor(Color.parseColor("#cdc7c7"));
            canvas.drawLine(0, 10 + i * lineHeight, width, 10 + i * lineHeight, paint);

            paint.setColor(lineColors[i]);
            // The colored segment covers the score's share of the width, so score 50 on a 400 px
            // view ends at x = 200.
            canvas.drawLine(0, 10 + i * lineHeight, (float) (width * (scoresOfItems[i] * 1.0 / 100)), 10 + i * lineHeight, paint);
            paint.setStrokeWidth(1);

            float centFloat = (float) (width * (scoresOfItems[i] * 1.0 / 100));
            // Keeps the dot center within [6, width − 6] so its 6 px radius is never clipped;
            // score 0 puts it at x = 6.
            if (centFloat < 6) {
                centFloat = 6;
            }
            if (centFloat > width - 6) {
                centFloat = width - 6;
            }
            canvas.drawCircle(centFloat, 10 + i * lineHeight, 6, paint);

            Paint textPaint = new Paint();
            textPaint.setFakeBoldText(true);
            textPaint.setAntiAlias(true);
            textPaint.setStrokeWidth(4);
            textPaint.setColor(Color.parseColor("#cdc7c7"));
            textPaint.setTextSize(textSize);
            paint.setTextSize(textSize);
            // The label baseline sits 1.5 text sizes plus 10 px below the row's top, about 55 for
            // row 0 when textSize is 30.1.
            canvas.drawText(stringsOfItems[i], 10
                    , (float) (i * lineHeight + 1.5 * textSize) + 10
                    , textPaint);

            paint.setStrokeWidth(4);
            paint.setColor(lineColors[i]);
            // The score starts 5 text sizes from the right edge for the three-digit 100 and 4 text
            // sizes otherwise, leaving room for the "/100" at 3.
            canvas.drawText("" + scoresOfItems[i], width - (scoresOfItems[i] == 100 ? 5 * textSize : 4 * textSize), (float) (i * lineHeight + 1.5 * textSize) + 10, paint);
            paint.setStrokeWidth(2);
            paint.setColor(numberColors[i]);
            canvas.drawText("/100", width - 3 * textSize, (float) (i * lineHeight + 1.5 * textSize) + 10, paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both stay 0 until the first layout, and onDraw scales everything by them.
        width = w;
        height = h;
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

    public int[] getScoreOfItems() {
        return scoresOfItems;
    }

    public void setScoresOfItems(int[] scoresOfItems) {
        this.scoresOfItems = scoresOfItems;
        invalidate();
    }
}
