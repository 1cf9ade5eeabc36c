// Stand-in for the vendor engine's org.garsario.SharedEglBase (one EGL context shared by prelink sessions).
package org.garsario;

import org.webrtc.EglBase;

public class SharedEglBase {
    private static final SharedEglBase instance = new SharedEglBase();
    private final EglBase eglBase = EglBase.create();

    public static SharedEglBase getInstance() {
        return instance;
    }

    public EglBase getEglBase() {
        return eglBase;
    }
}
