/*
 * Shows videos in a 2-column grid for selection. Each cell loads the thumbnail from the item's URL
 * with Glide and shows the duration and the formatted file size. The box is checked when the item
 * is in the videos list supplied by the caller. The adapter only reads that list, so a change to
 * it shows in a cell when that cell is bound again.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.VideoSelectActivity;
import com.vellara.ysj.widget.PlayerView;

import java.util.List;

import common.BaseListAdapter;
import com.bumptech.glide.Glide;
import util.FormatUtil;
import androidx.annotation.NonNull;

public final class VideoSelectAdapter extends BaseListAdapter<VideoSelectActivity.VideoItem> {


    /**
     * The caller's list of chosen items, held by reference; binding tests membership with
     * contains, which uses the item's equals.
     */
    private final List<VideoSelectActivity.VideoItem> videos;

    public VideoSelectAdapter(Context context, List<VideoSelectActivity.VideoItem> videos) {
        super(context);
        this.videos = videos;
    }


    @Override
    @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Two equal-width columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        return gridLayoutManager;
    }

    public final class VideoViewHolder extends ViewHolder {
        private final ImageView thumbnailView;

        private final CheckBox checkBox;

        private final TextView durationView;
        private final TextView sizeView;

        private VideoViewHolder() {
            super(R.layout.video_select_item);
            thumbnailView=findViewById(R.id.iv_video_select_image);
            checkBox=findViewById(R.id.iv_video_select_check);
            durationView=findViewById(R.id.tv_video_select_duration);
            sizeView=findViewById(R.id.tv_video_select_size);
        }

        @Override
        public void onBindView(int position) {
            VideoSelectActivity.VideoItem item = getItem(position);

            // Glide with the holder's context loads the image into the view.
            Glide.with(getContext())
                    .load(item.getUrl()).into(thumbnailView);
            // The check state is set on every bind, so a recycled cell does not keep the previous
            // item's state.
            checkBox.setChecked(videos.contains(getItem(position)));
            // The duration is cast to int before formatting, as formatDuration expects.
            durationView.setText(PlayerView.formatDuration((int) item.getDuration()));
            sizeView.setText(FormatUtil.formatSize(item.getSize()));

        }
    }


}
