// Stand-in for WebRTC's org.webrtc.SurfaceViewRenderer (vendor engine with its fork-only
// setFrameRotation; not served here): a SurfaceView that draws the engine stand-in's plain
// placeholder frame and reports it through RendererEvents as the real renderer reports a frame.
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private int frameRotation;
    private int frameWidth;
    private int frameHeight;
    private boolean firstFrame = true;
    private final Paint paint = new Paint();

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        firstFrame = true;
        setWillNotDraw(false);
    }

    public void release() {
        events = null;
        frameWidth = frameHeight = 0;
        postInvalidate();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setFrameRotation(int rotation) {
        frameRotation = rotation;
    }

    /** Takes one frame of the given size (from the engine stand-in) and reports it. */
    public void onFrame(int width, int height) {
        boolean sizeChanged = width != frameWidth || height != frameHeight;
        frameWidth = width;
        frameHeight = height;
        RendererCommon.RendererEvents e = events;
        if (e != null && firstFrame) {
            firstFrame = false;
            e.onFirstFrameRendered();
        }
        if (e != null && sizeChanged) e.onFrameResolutionChanged(width, height, frameRotation);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameWidth == 0 || frameHeight == 0) return;
        // the frame's box inside the view, fitted or filled as the scaling type says
        float sx = (float) getWidth() / frameWidth, sy = (float) getHeight() / frameHeight;
        float s = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL ? Math.max(sx, sy) : Math.min(sx, sy);
        float w = frameWidth * s, h = frameHeight * s, left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, left + w, top + h, paint);
    }
}
