// Stand-in for the streaming engine's org.garsario.SignalingParameters (not to be had here): the
// signalling settings of a peer connection and the media sizes a push uses.
package org.garsario;

import java.util.ArrayList;
import java.util.List;

public class SignalingParameters {
    public final List<String> iceServers = new ArrayList<>();

    public static class MediaParamters {
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        public int videoBitrate;
    }
}
