package org.garsario.srs;

import android.content.Context;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

import org.garsario.Abbreviation.ErrorLogger;
import org.garsario.PeerConnectionClient;
import org.garsario.ScreenCapturer1Android;
import org.garsario.SignalingParameters;
import org.garsario.util.AsyncHttpURLConnection;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
这个类是用来推流到srs

*/
public class SrsPublish implements PeerConnectionClient.PeerConnectionEvents,
        AsyncHttpURLConnection.AsyncHttpEvents {
    private static String TAG = "SrsPublish";
    private SignalingParameters.MediaParamters mediaParamters;
    private ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    private ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private List<VideoSink> remoteSinks = new ArrayList<>();
    private Context                             context;
    private PeerConnectionClient peerConnectionClient;
    private EglBase eglBase;
    private SignalingParameters signalingParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;

    private VideoCapturer videoCapturer;
    private AsyncHttpURLConnection asyncHttpURLConnection;
    private String url;

    public SrsPublish(Context context, SignalingParameters.MediaParamters mediaParamters, SignalingParameters signalingParameters){
        this. mediaParamters = mediaParamters;
        this. context = context;
        this.signalingParameters = signalingParameters;


        this.peerConnectionParameters =
                new PeerConnectionClient.PeerConnectionParameters(
                        true,
                        true,
                        false,
                        false,
                        false,
                        false,
                        mediaParamters.videoWidth,  // videoWidth
                        mediaParamters.videoHeight, // videoHeight
                        mediaParamters.videoFps,// videoFps
                        mediaParamters.videoBitrate,
                        "H264 Hight", // videoCodec
                        true,
                        false,
                        16,
                        "opus",  // audioCodec
                        true,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        null,
                        false);
    }
    @Override
    public void onHttpComplete(String response) {
        Logging.d(TAG, "onHttpComplete:" + response);
        // The whole HTTP response body is taken as the SDP answer to our offer. The flow is
        // createOffer, then onLocalDescription, then the POST, then this call.
        SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), response);
        peerConnectionClient.setRemoteDescription(sessionDescription);
    }




    @Override
    public void onHttpError(String errorMessage) {

        // The failure is only logged. No remote description is set, so the connection never
        // completes.
        ErrorLogger.log("onHttpError:",errorMessage,TAG);

    }

    @Override
    public void onLocalDescription(SessionDescription description, String KEY) {
        Logging.d(TAG, "onLocalDescription");
        // The offer is sent as raw SDP with the application/sdp content type.
        asyncHttpURLConnection = new AsyncHttpURLConnection("POST", url, description.description, this);
        asyncHttpURLConnection.setContentType("application/sdp");
        asyncHttpURLConnection.send();
    }



    /**
     * Order matters: url is stored first because onLocalDescription posts to it, the factory must
     * exist before the peer connection, and the peer connection before the offer.
     */
    public void start(String url){
        this.url = url;
        videoCapturer = new ScreenCapturer1Android(context,0);
        // eglBase is never assigned here, so every start() creates a new EglBase.
        this.peerConnectionClient = new PeerConnectionClient(context,
                (eglBase == null) ? EglBase.create() : eglBase,
                peerConnectionParameters, this,
                "", true,"garsario",null,true);

        // REMOTE_SUBMIX records the device's audio output rather than the microphone.
        peerConnectionClient.setAudioSource(MediaRecorder.AudioSource.REMOTE_SUBMIX);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.disableNetworkMonitor = true;
        // 1 << 4 = 16 is WebRTC's loopback adapter bit, so loopback interfaces are left out of
        // candidate gathering.
        int ADAPTER_TYPE_LOOPBACK = 1 << 4;
         options.networkIgnoreMask = ADAPTER_TYPE_LOOPBACK;
        peerConnectionClient.createPeerConnectionFactory(options);
        peerConnectionClient.createPeerConnection(localProxyVideoSink, remoteSinks, videoCapturer, signalingParameters );
        Logging.d(TAG, "Creating OFFER...");
        // Create offer. Offer SDP will be sent to answering client in
        // PeerConnectionEvents.onLocalDescription event.
        peerConnectionClient.createOffer();
        // Capture starts only after the offer has been requested.
        peerConnectionClient.startVideoSource();
    }


    /**
     * Requires a prior start(), because peerConnectionClient is null until then. The source is
     * stopped before the connection is closed.
     */
    public void stop(){
        peerConnectionClient.stopVideoSource();
        peerConnectionClient.close();
    }
    /**
     * Forwards frames to a replaceable target. Frames are dropped while the target is null.
     * Synchronization keeps setTarget from racing onFrame.
     */
    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
    /**
     * Candidates are not signalled separately. Only the SDP posted in onLocalDescription reaches
     * the server.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate,String sdpMid) {

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }

    @Override
    public void onIceConnected(String deviceName) {

    }

    @Override
    public void onIceDisconnected(String deviceName) {

    }


    @Override
    public void onConnected()

    {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(RTCStatsReport reports) {

    }

    @Override
    public void onPeerConnectionError(String error,String xxx) {

    }


    @Override
    public void onAudioOpen(int audiosource) {

    }






    @Override
    public void onSelectedCandidatePairChanged(String local,String remdte,String xxxxx) {

    }

    @Override
    public void onChannelData(DataChannel.Buffer buffer,String kye) {

    }

    @Override
    public void onChannelConnect() {

    }


    @Override
    public VideoCapturer onCameraOpenOrClose(int index) {
        return null;
    }



}
