/*
 * Glide target that puts a loaded bitmap into the ImageView of either a ScreenshotPreDraw or a
 * ScreenshotPreDrawListener, whichever one created it.
 */
package adapter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ScreenshotTarget extends SimpleTarget<Bitmap> {
    public final ScreenshotPreDraw preDraw;
    /**
     * Exactly one of preDraw and listener is non-null, set by whichever constructor was used.
     */
    private final ScreenshotPreDrawListener listener;

    public ScreenshotTarget(ScreenshotPreDraw preDraw) {
        super();
        this.preDraw = preDraw;
        this.listener = null;
    }

    public ScreenshotTarget(ScreenshotPreDrawListener listener) {
        super();
        this.preDraw = null;
        this.listener = listener;
    }

    /**
     * Shows the bitmap in the view of whichever pre-draw started the load; transition is not used.
     */
    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        (preDraw != null ? preDraw.view : listener.view).setImageBitmap(bitmap);

    }
}
