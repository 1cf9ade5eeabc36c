/*
 * Each list item is a path or URL string. The holder's root PhotoView gets its image loaded by
 * Glide when bound, so the user can zoom it.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.github.chrisbanes.photoview.PhotoView;
import com.vellara.ysj.R;
import common.BaseListAdapter;
import com.bumptech.glide.Glide;

/**
 * Pages of zoomable images. Each item must be a String that Glide.load accepts, because
 * bind casts it.
 */
public final class ImagePreviewAdapter  extends BaseListAdapter  {

    public ImagePreviewAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewViewHolder();
    }

    /**
     * Builds the same holder as onCreateViewHolder and ignores both parameters.
     */
    @NonNull
    PreviewViewHolder createPreviewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewViewHolder();
    }

    final class PreviewViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private final PhotoView photoView;

        PreviewViewHolder() {
            super(R.layout.image_preview_item);
            // The root view of image_preview_item must be a PhotoView, or this cast throws.
            photoView = (PhotoView) itemView;
        }

        @Override
        public void onBindView(int position) {
            // Glide loads asynchronously into the view and is tied to the holder's context; a
            // non-String item throws on the cast before loading.
            Glide.with(getContext())
                    .load((String) getItem(position))
                    .into(photoView);
        }
    }
}
