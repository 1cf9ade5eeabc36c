// Stand-in for the proxy SDK's pf.AudioFrameInfo (also imported as proxyframe; not to be had here).
package pf;

public class AudioFrameInfo {
    public int sampleRate, channels;
    public long timestamp;

    public AudioFrameInfo(int sampleRate, int channels, long timestamp) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.timestamp = timestamp;
    }
}
