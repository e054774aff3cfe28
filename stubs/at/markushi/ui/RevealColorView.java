// Stand-in for markushi's RevealColorView (not served by any registry): fills itself with a colour
// through a growing circle (reveal) and clears it through a shrinking one (hide).
package at.markushi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RevealColorView extends ViewGroup {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor = Color.TRANSPARENT;
    private float cx, cy, radius;
    private ValueAnimator animator;

    public RevealColorView(Context context) {
        this(context, null);
    }

    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(fillColor);
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    /** Grows a circle of the colour from (x, y) until it covers the view, which then stays filled. */
    public void reveal(int x, int y, final int color, int startRadius, long duration,
                       Animator.AnimatorListener listener) {
        paint.setColor(color);
        animate(x, y, startRadius, coverRadius(x, y), duration, listener, color);
    }

    /** Shrinks a circle of the current fill to endRadius around (x, y); the view then shows the colour. */
    public void hide(int x, int y, int color, int endRadius, long duration, Animator.AnimatorListener listener) {
        paint.setColor(fillColor);
        fillColor = color;
        animate(x, y, coverRadius(x, y), endRadius, duration, listener, color);
    }

    private float coverRadius(int x, int y) {
        float dx = Math.max(x, getWidth() - x);
        float dy = Math.max(y, getHeight() - y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void animate(int x, int y, float from, float to, long duration, Animator.AnimatorListener listener,
                         final int endColor) {
        if (animator != null) {
            animator.cancel();
        }
        cx = x;
        cy = y;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fillColor = endColor;
                radius = 0;
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
