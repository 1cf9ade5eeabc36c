/*
 * Draws a countdown ring behind a text view's own text and drives it from a main-thread Handler.
 * start() resets the progress and posts this view as a Runnable; each run() adds one step,
 * repaints, notifies the listener and reposts itself until the progress reaches 100. onDraw reads
 * the shared colour, width and progress fields on every frame, so the setters only store a value
 * and invalidate. Removing pending callbacks in start() and on detach keeps at most one chain of
 * steps pending, and ends that chain when the view leaves the window.
 */
package com.vellara.ysj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A round countdown around its text: outline, filled inner circle and a progress arc. After
 * start() the progress runs from 0 to 100 over timeMillis, one step a hundredth of it, and each
 * step is reported to the listener on the main thread.
 */
public class CircleProgressbar extends AppCompatTextView implements Runnable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bound to the main looper, so run() and the listener calls happen on the UI thread whichever
     * thread calls start().
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int outLineColor = Color.BLACK;
    public int inCircleColor = Color.TRANSPARENT;
    public int progressColor = Color.BLUE;
    public int progressLineWidth = 8;
    public CountType progressType = CountType.COUNT;
    public long timeMillis = 3000;
    public int progress;
    public int listenerWhat;
    public ProgressListener2 listener;

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setProgressType(CountType type) {
        progressType = type;
    }

    public void setTimeMillis(long millis) {
        timeMillis = millis;
    }

    public void setProgressListener(int what, ProgressListener2 listener) {
        this.listenerWhat = what;
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(this);
        progress = 0;
        // Each step waits timeMillis / 100 in integer division: 3000 gives 30 ms a step and about
        // 3 s in all, and any value below 100 gives a delay of 0.
        handler.postDelayed(this, timeMillis / 100);
    }

    @Override
    public void run() {
        progress++;
        invalidate();
        if (listener != null) {
            listener.onProgress(listenerWhat, progress);
        }
        // Reposting stops once progress reaches 100, so the listener's last call carries 100.
        if (progress < 100) {
            handler.postDelayed(this, timeMillis / 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is centred on the circle, so the radius gives up the line width to keep it
        // inside the view: a 100x60 view with width 8 gives r = 30 - 8 = 22.
        float r = Math.min(cx, cy) - progressLineWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(progressColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives 90
        // degrees, a quarter circle.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * progress / 100f, false, paint);
        // The text is drawn last, so it sits over the circles and the arc.
        super.onDraw(canvas);
    }

    /**
     * COUNT: the progress counts up from 0 to 100.
     */
    public enum CountType {
        COUNT
    }

    public interface ProgressListener2 {

        void onProgress(int what, int progress);
    }
}
