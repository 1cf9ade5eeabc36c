// Stand-in for the vendor cloud-phone SDK's play view (source 2; not to be had here): a View that
// draws a plain placeholder frame of the stream's size once CloudPhoneSdk plays.
package com.smart.play.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SdkView extends View {
    private final Paint paint = new Paint();
    private int frameWidth;
    private int frameHeight;

    public SdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a frame of this size; 0 clears it. */
    public void showFrame(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameWidth == 0 || frameHeight == 0) return;
        float s = Math.min((float) getWidth() / frameWidth, (float) getHeight() / frameHeight);
        float w = frameWidth * s, h = frameHeight * s, left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, left + w, top + h, paint);
    }
}
