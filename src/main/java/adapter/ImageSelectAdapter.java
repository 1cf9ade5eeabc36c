package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import common.BaseListAdapter;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows image paths in a three-column grid with a checkbox on each cell. A cell is checked when
 * its path is in the imagePaths list the caller passed in. The adapter only reads that list, so
 * after changing it the caller must rebind rows for the checkboxes to follow.
 */
public final class ImageSelectAdapter extends BaseListAdapter{
    /**
     * Kept by reference, not copied, so the caller's later changes are seen at the next bind.
     */
    private final List<String> imagePaths;

    public ImageSelectAdapter(Context context, List<String> imagePaths) {
        super(context);
        this.imagePaths = imagePaths;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageSelectViewHolder();
    }

    @NonNull
    ImageSelectViewHolder createImageHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageSelectViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Three cells per row.
        return new GridLayoutManager(context, 3);
    }

    final  class ImageSelectViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView imageView;
        private final CheckBox checkBox;


        ImageSelectViewHolder() {
            super(R.layout.image_select_item);
            imageView = findViewById(R.id.iv_image_select_image);
            checkBox = findViewById(R.id.iv_image_select_check);
        }

        @Override
        public void onBindView(int position) {
            String path = (String) getItem(position);
            // asBitmap decodes a still bitmap, so an animated image shows a single frame.
            Glide.with(getContext())
                    .asBitmap()
                    .load(path)
                    .into(imageView);

            // List.contains uses String.equals, so the item path must match a selected path
            // exactly.
            checkBox.setChecked(imagePaths.contains(path));
        }
    }
}
