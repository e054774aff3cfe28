/*
 * Draws one round-capped arc inside a square centred in the padded area. A repeating ValueAnimator
 * drives the rotation and the sweep, and every frame invalidates the view so onDraw repaints it.
 * Listeners hear a reset and a mode change when the animation starts, the sweep on every frame,
 * and the last sweep when it stops or the view leaves the window.
 */
package com.ixleria.english.donutabc.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A round spinner: an arc that turns while it grows and shrinks. startAnimation() (no argument)
 * starts it; listeners hear the resets and the arc's progress.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<CircularProgressViewListener> listeners = new ArrayList<CircularProgressViewListener>();
    private ValueAnimator animator;
    private float rotation;
    /**
     * The field starts at the 15-degree minimum that the animation always returns to, so a view
     * drawn before starting shows a short arc.
     */
    private float sweep = 15f;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#ffc600"));
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void addListener(CircularProgressViewListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Starts (or restarts) the spinning. */
    public void startAnimation() {
        // Cancelling first means repeated calls never leave two animators writing the same fields.
        // The old animator reports its end before listeners get the new reset.
        stopAnimation();
        for (CircularProgressViewListener l : listeners) {
            l.onAnimationReset();
            l.onModeChanged(true);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                // Each 1600ms cycle makes two full turns: f = 0.25 gives 180 degrees and f = 1
                // gives 720, which matches 0, so the repeat has no jump.
                rotation = 360f * f * 2f;
                // The arc grows to 270 degrees in the first half and shrinks back in the second.
                sweep = 15f + 255f * (f < 0.5f ? f * 2f : (1f - f) * 2f);
                // Listeners get the sweep just computed, for example 15 + 255 × 0.5 = 142.5 at f =
                // 0.25, and the same value again at f = 0.75.
                for (CircularProgressViewListener l : listeners) {
                    l.onProgressUpdate(sweep);
                }
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            // Clearing the field after cancel makes a second stopAnimation call do nothing, and
            // listeners hear the end only once.
            animator.cancel();
            animator = null;
            for (CircularProgressViewListener l : listeners) {
                l.onProgressUpdateEnd(sweep);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep running and invalidating a view that is no
        // longer shown.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = paint.getStrokeWidth() / 2f;
        // Example: a 100x60 view with no padding gives size 60, left 20, top 0. A 4dp stroke at
        // density 2 is 8px, so half is 4 and the bounds become 24,4 to 76,56, which keeps the
        // stroke inside the square.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawArc measures angle 0 at three o'clock, so subtracting 90 makes rotation 0 start at
        // twelve o'clock.
        canvas.drawArc(bounds, rotation - 90f, sweep, false, paint);
    }
}
