/*
 * A Glide bitmap transformation that centre-crops each image to the requested size. Glide tells
 * transformations apart for its caches through updateDiskCacheKey, equals and hashCode. All three
 * depend only on the class, so every instance counts as the same transformation and shares cached
 * results.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Fits a cloud-phone screenshot to its preview: scaled to fill the target and cropped at the
 * centre, so the aspect ratio is kept.
 */
public final class ImageTransformation extends BitmapTransformation {

    /**
     * The class name as UTF-8 bytes feeds the disk cache key; changing these bytes leaves results
     * cached under the old key unreachable.
     */
    public static final byte[] ID = "image.ImageTransformation".getBytes(StandardCharsets.UTF_8);

    public ImageTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Scales the bitmap until it covers outWidth by outHeight, then trims the overflow evenly
        // from both sides: a 200x100 image into 100x100 keeps scale 1 and loses 50 px on the left
        // and 50 px on the right.
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ImageTransformation.class.hashCode();
    }
}
