/*
 * Runs one screenshot load into an ImageView when the view is about to draw, so its laid-out size
 * is known and can be used to size the request.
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

public class ScreenshotPreDraw implements ViewTreeObserver.OnPreDrawListener{
    public final InstanceAdapter adapter;
    public final ImageView view;
    public final String screenshotUrl;
    public final InstanceData data;

    public ScreenshotPreDraw(InstanceAdapter adapter, ImageView screenshotView, String screenshotUrl, InstanceData instanceData) {
        this.adapter = adapter;
        this.view = screenshotView;
        this.screenshotUrl = screenshotUrl;
        this.data = instanceData;
    }

    @Override
    public boolean onPreDraw() {
        // 确保回调只触发一次
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // The time-based signature, together with skipMemoryCache and no disk cache, makes each
        // call fetch and decode the image anew. The placeholder and the error image reuse the
        // current drawable, so the old screenshot stays until the new bitmap arrives, with no
        // fade.
        Glide.with(view).asBitmap().load(screenshotUrl)
                //jzyCode+时间戳作为key
                .signature(new ObjectKey(data.getJzyCode()+ System.currentTimeMillis()))
                //按控件宽高加载
                .override(view.getWidth(), view.getHeight())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(view.getDrawable())
                .error(view.getDrawable())
                .dontAnimate()
                .transform(new ImageTransformation(adapter.getContext()))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new ScreenshotTarget(this));
        // Returning true lets the current draw pass go ahead.
        return true;
    }
}
