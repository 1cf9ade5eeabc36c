// Stand-in for the streaming engine's org.garsario.SignalingParameters (not to be had here): the
// media sizes a push uses.
package org.garsario;

public class SignalingParameters {
    public static class MediaParamters {
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        public int videoBitrate;
    }
}
