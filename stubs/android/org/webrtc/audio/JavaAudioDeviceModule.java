// Stand-in for the vendor fork's org.webrtc.audio.JavaAudioDeviceModule (not served here): the
// played-samples callback the device side implements, and the samples it is given.
package org.webrtc.audio;

public class JavaAudioDeviceModule {
    public static class AudioSamples {
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface SamplesPlayerCallback {
        void onWebRtcAudioPlayerSamplesReady(AudioSamples samples);
    }
}
