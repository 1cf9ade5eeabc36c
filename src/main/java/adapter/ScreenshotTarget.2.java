package adapter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScreenshotTarget extends h8.n_2<Bitmap> {
    private final ScreenshotPreDrawListener listener;

    public ScreenshotTarget(ScreenshotPreDrawListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Shows the bitmap in the listener's view; transition is not used.
     */
    @Override
    public void n(@NonNull Bitmap resource, @Nullable i8.f_2<? super Bitmap> transition) {
        listener.view.setImageBitmap(resource);
    }
}
