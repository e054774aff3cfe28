package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that lets its content be pulled past the top or bottom edge (at half the finger's
 * speed) and springs it back when released.
 */
public class HuitanScrollView extends ScrollView {

    private static final float DAMPING = 0.5f;
    private float lastY;
    private boolean pulling;

    public HuitanScrollView(Context context) {
        super(context);
    }

    public HuitanScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean atTop() {
        return getScrollY() <= 0;
    }

    private boolean atBottom() {
        View child = getChildAt(0);
        return child == null || getScrollY() + getHeight() >= child.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                float t = child.getTranslationY();
                if (pulling || (dy > 0 && atTop()) || (dy < 0 && atBottom())) {
                    float nt = t + dy * DAMPING;
                    // Stop pulling once the content is back in its place.
                    if ((t > 0 && nt < 0) || (t < 0 && nt > 0) || (pulling && nt == 0)) {
                        nt = 0;
                    }
                    pulling = nt != 0;
                    child.setTranslationY(nt);
                    if (pulling) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child.getTranslationY() != 0) {
                    child.animate().translationY(0).setDuration(300).start();
                }
                pulling = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
