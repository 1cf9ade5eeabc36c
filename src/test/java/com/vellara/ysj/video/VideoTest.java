/*
 * Robolectric tests for the video screens. VideoSelectActivity lists videos from a fake media
 * store provider and opens a tapped one in VideoPlayActivity. The player is also started straight
 * from VideoPlayParams to check path, title, start position, looping and the landscape variant.
 * AppTestSupport.follow picks up the activity each screen started.
 */
package com.vellara.ysj.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.VideoPlayActivity;
import com.vellara.ysj.ui.activity.VideoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The video list from the device's media store, and the player with a local file's parameters. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The media store with two videos: path, duration (ms), size (bytes). */
    public static class Videos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order and always returns the same two rows. The
            // projection must have exactly three columns, path, duration and size in that order,
            // since addRow throws when the value count differs.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/Movies/a.mp4", 83000L, 2048L});
            cursor.addRow(new Object[]{"/sdcard/Movies/b.mp4", 5000L, 1024L});
            return cursor;
        }
    }

    @Test
    public void listsVideosAndPlaysOne() {
        // Registered under the media store authority, so the app's media store queries reach
        // Videos.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Videos());
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.adapter.getRecyclerView();
        // The RecyclerView only creates child views after measure and layout; 1080x1920 leaves
        // room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        // 83000 ms is 83 s, which is 1 min 23 s, shown as "01:23".
        assertEquals("01:23", ((TextView) list.getChildAt(0).findViewById(R.id.tv_video_select_duration)).getText().toString());

        // The check icon selects the second video, while a click on the row itself opens the
        // player.
        list.getChildAt(1).findViewById(R.id.iv_video_select_check).performClick();
        assertEquals("/sdcard/Movies/b.mp4", activity.selected.get(0).getUrl());

        list.getChildAt(0).performClick();
        VideoPlayActivity player = AppTestSupport.follow(VideoPlayActivity.class);
        assertEquals("a.mp4", player.playerView.titleView.getText().toString());
        assertEquals("/sdcard/Movies/a.mp4", shadowOf(player.playerView.videoView).getVideoPath());
    }

    @Test
    public void playsLocalFileFromItsParameters() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Orientation 0 makes the params start the Landscape subclass, which the next line
        // follows.
        new VideoPlayActivity.VideoPlayParams().setPath(file).setPosition(1500).setLoop(true)
                .setOrientation(0).start(RuntimeEnvironment.getApplication());
        VideoPlayActivity player = AppTestSupport.follow(VideoPlayActivity.Landscape.class);
        ShadowVideoView video = shadowOf(player.playerView.videoView);
        assertEquals(file.getPath(), video.getVideoPath());
        assertEquals("clip.mp4", player.playerView.titleView.getText().toString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A null player is passed in place of a real MediaPlayer. After onPrepared the progress
        // equals the 1500 ms start position.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(1500, player.playerView.getProgress());
        // With looping on, completion resets the progress to 0 and the player stays open.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(0, player.playerView.getProgress());
        assertFalse(player.isFinishing());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesToOpenWithoutParameters() {
        // With no parameters in the intent, setup is expected to throw IllegalArgumentException.
        Robolectric.buildActivity(VideoPlayActivity.class).setup();
    }
}
