/*
 * Builds its list view in code rather than from a layout, then queries MediaStore in initData for
 * every video's path, duration and size, newest modified first. The selected list is handed to the
 * adapter and shared with it. A child click toggles an item in that list and redraws just that
 * row. VideoItem compares by path, so membership checks work on any instance with the same path.
 */
package com.vellara.ysj.ui.activity;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapter.VideoSelectAdapter;
import base.BaseActivity;

import com.vellara.ysj.R;

/**
 * The device's videos (MediaStore) in VideoSelectAdapter's grid, newest first: a tap on a video
 * plays it in VideoPlayActivity, a tap on its check box adds it to or takes it from the chosen ones.
 */
public final class VideoSelectActivity extends BaseActivity {

    /**
     * The same list instance is given to the adapter; membership is decided by path through
     * VideoItem.equals.
     */
    public final List<VideoItem> selected = new ArrayList<>();
    public VideoSelectAdapter adapter;

    @Override
    public int getLayoutId() {
        // No layout resource; initView sets a RecyclerView as the content view itself.
        return 0;
    }

    @Override
    public void initView() {
        RecyclerView listView = new RecyclerView(this);
        setContentView(listView);
        adapter = new VideoSelectAdapter(this, selected);
        adapter.setOnItemClickListener((recyclerView, itemView, position) ->
                new VideoPlayActivity.VideoPlayParams().setPath(new File(adapter.getItem(position).getUrl())).start(this));
        adapter.setOnItemChildClickListener(R.id.iv_video_select_check, (recyclerView, childView, position) -> {
            VideoItem item = adapter.getItem(position);
            // remove returns false when the item was not selected, so it is added instead. This
            // toggles the item in one step.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // Only the tapped row is rebound to show its new check state.
            adapter.notifyItemChanged(position);
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        List<VideoItem> videos = new ArrayList<>();
        // The loop reads columns by index, so this order (path, duration, size) must match the
        // getString(0), getLong(1) and getLong(2) calls.
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        // try-with-resources closes the cursor and skips closing when query returns null.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor leaves the list empty, and the adapter still gets an empty list.
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new VideoItem(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
            }
        }
        adapter.setData(videos);
    }

    /** One video: its path, duration (ms) and size (bytes); two are equal when their paths are. */
    public static final class VideoItem {
        private final String url;
        private final long duration;
        private final long size;

        public VideoItem(String url, long duration, long size) {
            this.url = url;
            this.duration = duration;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public long getDuration() {
            return duration;
        }

        public long getSize() {
            return size;
        }

        @Override
        public boolean equals(Object o) {
            // Duration and size are ignored, so two items with the same path are equal.
            return o instanceof VideoItem && Objects.equals(url, ((VideoItem) o).url);
        }

        @Override
        public int hashCode() {
            // The hash uses only the path, matching equals; a null path hashes to 0.
            return Objects.hashCode(url);
        }
    }
}
