/*
 * Draws a 270-degree arc that turns while animated. start() runs the first step. Each run() adds
 * 10 degrees to the start angle, redraws and schedules itself about 16 ms later through the
 * drawable's callback. stop() removes the pending step. The stroke width and inset are worked out
 * from the current bounds on every draw.
 */
package com.selrelio.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The loading dialogs' spinner: an arc that turns while the drawable runs.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_MILLIS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;
    private boolean running;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF3F51B5);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a tenth of the shorter side: 100x80 bounds give an 8 px stroke. Insetting
        // by the whole width keeps the stroke, which reaches half its width past the oval on each
        // side, inside the bounds.
        float stroke = Math.min(getBounds().width(), getBounds().height()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(getBounds());
        bounds.inset(stroke, stroke);
        canvas.drawArc(bounds, angle, 270f, false, paint);
    }

    @Override
    public void run() {
        // The modulo keeps the angle between 0 and 350, so 350 + 10 wraps to 0 instead of growing
        // without end.
        angle = (angle + 10f) % 360f;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
    }

    @Override
    public void start() {
        // The guard keeps a second start() from beginning a second chain of scheduled frames,
        // which would turn the arc twice as fast.
        if (!running) {
            running = true;
            run();
        }
    }

    @Override
    public void stop() {
        running = false;
        // Removing the pending callback ends the chain, so the arc stays at its last angle.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
