// Stand-in for the proxy SDK's pf.VideoFrameInfo (also imported as proxyframe; not to be had here).
package pf;

public class VideoFrameInfo {
    public int width, height, format, rotation, flags;
    public long timestamp;

    public VideoFrameInfo(int width, int height, int format, int rotation, int flags, long timestamp) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
        this.flags = flags;
        this.timestamp = timestamp;
    }
}
