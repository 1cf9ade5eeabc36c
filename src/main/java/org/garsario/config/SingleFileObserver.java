/*
 * Watches a folder and passes its MODIFY events on to the ParametersConfigManage singleton as a
 * reparse request. Events that come too soon after the last forwarded one are dropped. Every event
 * is logged, and all other event kinds are ignored.
 */
package org.garsario.config;

import android.os.FileObserver;

import camera.PathUtils;

import org.webrtc.Logging;

import androidx.annotation.NonNull;

public class SingleFileObserver extends FileObserver {
    private static final String TAG = "SingleFileObserver";
    /**
     * Used by the one-argument constructor; ParametersConfigManage passes MODIFY alone instead.
     */
    public static final int DEFAULT_MASK = FileObserver.MODIFY | FileObserver.CREATE | FileObserver.DELETE;
    protected String mPath;
    protected int mMask;
    /**
     * Time of the last forwarded MODIFY; starting at 0 lets the first event through.
     */
    private long lastModifiedTime;
    private static final int DEBOUNCE_TIME = 20;  // 两次修改间隔不超过20ms时，丢弃此次修改

    public SingleFileObserver(String path) {
        this(path, DEFAULT_MASK);
    }

    public SingleFileObserver(String path, int mask) {
        super(path, mask);   // filePath + mask, so cannot change it dynamically
        mPath = path;
        mMask = mask;
        lastModifiedTime = 0;
    }

    private static String eventToString(int event) {
        switch (event) {
            case FileObserver.ACCESS:
                return "ACCESS";
            case FileObserver.MODIFY:
                return "MODIFY";
            case FileObserver.OPEN:
                return "OPEN";
            case FileObserver.ATTRIB:
                return "ATTRIB";
            case FileObserver.CLOSE_WRITE:
                return "CLOSE_WRITE";
            case FileObserver.CLOSE_NOWRITE:
                return "CLOSE_NOWRITE";
            case FileObserver.MOVED_FROM:
                return "MOVED_FROM";
            case FileObserver.MOVED_TO:
                return "MOVED_TO";
            case FileObserver.CREATE:
                return "CREATE";
            case FileObserver.DELETE:
                return "DELETE";
            case FileObserver.DELETE_SELF:
                return "DELETE_SELF";
            case FileObserver.MOVE_SELF:
                return "MOVE_SELF";
            default:
                return "UNKNOWN";
        }
    }

    @Override
    public void onEvent(int event, @NonNull String path) {
        String filePath = PathUtils.join(mPath, path);
        // eventToString gets the raw event, so events carrying extra high flag bits are logged as
        // UNKNOWN even when the masked switch below matches them.
        Logging.d(TAG, "Event: " + eventToString(event) + ", Path: " + filePath);

        // Masking with ALL_EVENTS strips flag bits outside the event set so the switch compares
        // plain event values.
        int maskedEvent = event & FileObserver.ALL_EVENTS;
        switch (maskedEvent) {
            case FileObserver.MODIFY:
                long currentTime = System.currentTimeMillis();
                // The timestamp moves only when an event is forwarded. With events at 1000, 1015
                // and 1030 ms, the first is forwarded, 1015 is dropped (gap 15) and 1030 is
                // forwarded (gap 30).
                if (currentTime - lastModifiedTime > DEBOUNCE_TIME) {
                    lastModifiedTime = currentTime;
                    // This only queues work on the manager's executor, so the observer's event
                    // thread is not blocked by the file read.
                    ParametersConfigManage.getInstance().onNotify(filePath);
                } else {
                    Logging.w(TAG, "Filter for second repeat events");
                }
                break;
            case FileObserver.CLOSE_WRITE:
            case FileObserver.ATTRIB:
            case FileObserver.DELETE_SELF:
            case FileObserver.MOVE_SELF:
            default:
                break;
        }
    }
}
