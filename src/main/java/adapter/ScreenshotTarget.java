package adapter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Puts the decoded bitmap into the view the load was started for; a failed load leaves the view
 * unchanged.
 */
public class ScreenshotTarget extends SimpleTarget<Bitmap> {
    public final ScreenshotPreDraw preDraw;

    public ScreenshotTarget(ScreenshotPreDraw preDraw) {
        super();
        this.preDraw = preDraw;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        preDraw.view.setImageBitmap(bitmap);

    }
}
