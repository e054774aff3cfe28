/*
 * Draws two filled paths rising from the bottom edge to a level set by progress: a paler wave
 * shifted by half a period, then the main wave on top. While the amplitude is above zero, onDraw
 * advances the phase and schedules the next frame itself, so the wave moves without an external
 * timer. setProgress and setAmplitude clamp their input and redraw.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the view up to progress percent (0-100), its surface a moving sine wave of
 * setAmplitude(px) height; amplitude 0 leaves a still, flat surface.
 */
public class WaveProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private int amplitude;
    /**
     * Wave offset in radians, kept within 0..2π by onDraw.
     */
    private float phase;

    public WaveProgressView(Context context) {
        super(context);
        init();
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        wavePaint.setColor(Color.parseColor("#ffc600"));
        // A second, paler wave half a period behind the first.
        backPaint.setColor(Color.parseColor("#80ffc600"));
        // Default wave height of 8 dp converted to pixels, for example 24 px at density 3.
        amplitude = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Fill level in percent (animated by ObjectAnimator "progress"). */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setAmplitude(int amplitude) {
        this.amplitude = Math.max(0, amplitude);
        invalidate();
    }

    /**
     * The sine spans exactly one period across the width and is sampled every 4 px. The point at x
     * = w is added afterwards because the loop can stop short; for example w = 10 samples x = 0, 4
     * and 8, then 10.
     */
    private void buildWave(int w, int h, float level, float shift) {
        path.reset();
        path.moveTo(0, h);
        float length = w;
        for (int x = 0; x <= w; x += 4) {
            float y = level + (float) (amplitude * Math.sin(2 * Math.PI * x / length + shift));
            path.lineTo(x, y);
        }
        path.lineTo(w, level + (float) (amplitude * Math.sin(2 * Math.PI + shift)));
        path.lineTo(w, h);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Zero progress draws nothing and also stops the animation, because no next frame is
        // requested.
        if (w == 0 || h == 0 || progress == 0) {
            return;
        }
        // Example: h = 200 and progress 25 give a level of 150, so the mean surface sits 50 px
        // above the bottom.
        float level = h * (1f - progress / 100f);
        buildWave(w, h, level, phase + (float) Math.PI);
        canvas.drawPath(path, backPaint);
        buildWave(w, h, level, phase);
        canvas.drawPath(path, wavePaint);
        if (amplitude > 0) {
            phase += 0.15f;
            if (phase > 2 * Math.PI) {
                phase -= (float) (2 * Math.PI);
            }
            // Requesting the next frame here is what keeps the wave moving; with amplitude 0 the
            // surface stays still.
            postInvalidateOnAnimation();
        }
    }
}
