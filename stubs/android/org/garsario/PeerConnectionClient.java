// Stand-in for the streaming engine's org.garsario.PeerConnectionClient (a modified WebRTC peer
// connection, not to be had here). The offer is an SDP text made from the parameters (codecs,
// size, rate, bitrate); an answer that is an SDP ("v=0") connects, any other fails; the video
// source starts and stops the capturer at the parameters' size.
package org.garsario;

import android.content.Context;

import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

public class PeerConnectionClient {

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription description, String name);
        void onIceCandidate(IceCandidate candidate, String name);
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onIceConnected(String name);
        void onIceDisconnected(String name);
        void onConnected();
        void onDisconnected();
        void onPeerConnectionClosed();
        void onPeerConnectionStatsReady(RTCStatsReport reports);
        void onPeerConnectionError(String description, String name);
        void onAudioOpen(int audioSource);
        void onSelectedCandidatePairChanged(String local, String remote, String networkType);
        void onChannelData(DataChannel.Buffer buffer, String name);
        void onChannelConnect();
        VideoCapturer onCameraOpenOrClose(int index);
    }

    public static class PeerConnectionParameters {
        public final int videoWidth, videoHeight, videoFps, videoMaxBitrate;
        public final String videoCodec, audioCodec;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean audioCallEnabled, boolean loopback, boolean tracing,
                                        boolean flag5, boolean flag6, int videoWidth, int videoHeight, int videoFps,
                                        int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                                        boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec,
                                        boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20,
                                        boolean flag21, boolean flag22, boolean flag23, boolean flag24,
                                        Object dataChannelParameters, boolean flag26) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.audioCodec = audioCodec;
        }
    }

    private final PeerConnectionParameters parameters;
    private final PeerConnectionEvents events;
    private final String name;
    public int audioSource;
    public PeerConnectionFactory.Options options;
    public VideoCapturer videoCapturer;
    public SessionDescription localDescription, remoteDescription;

    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters parameters,
                                PeerConnectionEvents events, String credential, boolean isPush, String name,
                                Object loggable, boolean enableAudio) {
        this.parameters = parameters;
        this.events = events;
        this.name = name;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer videoCapturer,
                                     SignalingParameters signalingParameters) {
        this.videoCapturer = videoCapturer;
    }

    public void createOffer() {
        String codec = parameters.videoCodec.split(" ")[0];
        String sdp = "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=" + name + "\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendonly\r\na=rtpmap:111 " + parameters.audioCodec + "/48000/2\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nb=AS:" + parameters.videoMaxBitrate + "\r\na=sendonly\r\n"
                + "a=rtpmap:96 " + codec + "/90000\r\na=framerate:" + parameters.videoFps + "\r\n"
                + "a=imageattr:96 send [x=" + parameters.videoWidth + ",y=" + parameters.videoHeight + "]\r\n";
        localDescription = new SessionDescription(SessionDescription.Type.OFFER, sdp);
        events.onLocalDescription(localDescription, name);
    }

    public void setRemoteDescription(SessionDescription description) {
        remoteDescription = description;
        if (description.description != null && description.description.startsWith("v=0")) {
            events.onIceConnected(name);
            events.onConnected();
        } else {
            events.onPeerConnectionError("Failed to set remote description", name);
        }
    }

    public void startVideoSource() {
        if (videoCapturer != null) {
            videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
        }
    }

    public void stopVideoSource() {
        if (videoCapturer != null) {
            videoCapturer.stopCapture();
        }
    }

    public void close() {
        events.onPeerConnectionClosed();
    }
}
