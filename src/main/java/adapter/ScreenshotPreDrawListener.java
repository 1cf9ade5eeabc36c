/*
 * Loads one screenshot into a view right before it is drawn. The listener removes itself first, so
 * each bindScreenshot call loads once, at the size the layout has given the view. A timestamp in
 * the signature and both caches turned off make every refresh fetch the image anew, while the
 * view's current drawable is kept as placeholder and error image.
 */
package adapter;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.vellara.ysj.http.model.InstanceData;

import com.bumptech.glide.Glide;
import image.ImageTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

public class ScreenshotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ImageView view;
    private final String url;
    private final InstanceData data;

    private final InstanceListAdapter adapter;

    ScreenshotPreDrawListener(InstanceListAdapter adapter, ImageView view, String url, InstanceData data) {
        this.adapter = adapter;
        this.view = view;
        this.url = url;
        this.data = data;
    }

    @Override
    public boolean onPreDraw() {
        // Removed before loading so later frames do not start new loads.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        Glide.with(view)
                .asBitmap()
                .load(url)
                .signature(new ObjectKey(data.getJzyCode() + System.currentTimeMillis()))
                .override(view.getWidth(), view.getHeight())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(view.getDrawable())
                .error(view.getDrawable())
                .dontAnimate()
                .transform(new ImageTransformation(adapter.getContext()))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new ScreenshotTarget(this));
        // Returning true lets the current frame draw.
        return true;
    }
}
