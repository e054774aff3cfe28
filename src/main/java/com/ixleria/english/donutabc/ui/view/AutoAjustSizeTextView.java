/*
 * Keeps the text on a single line by lowering the size one pixel at a time, starting from the size
 * captured at construction. The fit runs again on every text change and on every width change.
 * Measuring uses a separate Paint copied from the view's paint, so measuring never changes the
 * paint used for drawing.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size (down to a third of the size set in XML) until
 * the text fits its width.
 */
public class AutoAjustSizeTextView extends TextView {

    /**
     * maxSize is fixed at construction, so a later setTextSize by a caller doesn't raise the upper
     * bound.
     */
    private float maxSize;
    private final Paint measurePaint = new Paint();

    public AutoAjustSizeTextView(Context context) {
        super(context);
        maxSize = getTextSize();
    }

    public AutoAjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
    }

    private void refit(String text, int viewWidth) {
        int avail = viewWidth - getPaddingLeft() - getPaddingRight();
        // Before layout getWidth() is 0, so text changes at that point are skipped and
        // onSizeChanged does the fit once a width exists.
        if (avail <= 0 || maxSize <= 0) {
            return;
        }
        float min = maxSize / 3f;
        float size = maxSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // Example: maxSize 30px gives a floor of 10px. If the text measures 200px at 30px with
        // 150px available, the size steps 30, 29, 28 and so on until the text fits or 10px is
        // reached; at 10px it stops even if the text is still too wide.
        while (size > min && measurePaint.measureText(text) > avail) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        // An unchanged size is skipped to avoid a needless relayout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refit(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(getText().toString(), w);
        }
    }
}
