// Stand-in for the vendor engine's org.garsario.WebRTCVersion (build stamp of the engine; not to be had here).
package org.garsario;

public class WebRTCVersion {
    public static final String kSourceTimestamp = "stand-in";
}
