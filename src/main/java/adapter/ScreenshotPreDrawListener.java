package adapter;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.vellara.ysj.http.model.InstanceData;

import image.ImageRequest;
import image.ImageTransformation;

/**
 * One-shot listener: on the first pre-draw it removes itself and loads url at the view's measured
 * size.
 */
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
        // Removed first so the load runs once, not on every frame; returning true lets the frame
        // draw.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ImageRequest.with(view)
                .w()
                .load(url)
                .G0(new j8.e_2(data.getJzyCode() + System.currentTimeMillis()))
                .w0(view.getWidth(), view.getHeight())
                .C(DecodeFormat.PREFER_ARGB_8888)
                .y0(view.getDrawable())
                .x(view.getDrawable())
                .r()
                .N0(new ImageTransformation(adapter.context))
                .I0(true)
                .q(q7.j_2.b)
                .m1(new ScreenshotTarget(this));
        return true;
    }
}
