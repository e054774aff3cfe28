package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of a unit's progress: a pale disc with a slice of progress/total of it filled, drawn
 * clockwise from twelve o'clock.
 */
public class PizzaView extends View {

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int total;
    private int progress;

    public PizzaView(Context context) {
        super(context);
        init();
    }

    public PizzaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        basePaint.setColor(Color.parseColor("#66ffffff"));
        slicePaint.setColor(Color.parseColor("#ffc600"));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.WHITE);
        rimPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows progress of total parts done (progress is clamped to 0..total). */
    public void setData(int total, int progress) {
        this.total = Math.max(total, 0);
        this.progress = Math.max(0, Math.min(progress, this.total));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float half = rimPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + (w - size) / 2f, top = getPaddingTop() + (h - size) / 2f;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, basePaint);
        if (total > 0 && progress > 0) {
            canvas.drawArc(oval, -90f, 360f * progress / total, true, slicePaint);
        }
        canvas.drawOval(oval, rimPaint);
    }
}
