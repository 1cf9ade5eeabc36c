// Stand-in for the streaming engine's org.garsario.WebRTCService (the cloud-phone side service;
// not to be had here): keeps the IPC messages it is given.
package org.garsario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebRTCService {
    public final List<String> ipcMessages = Collections.synchronizedList(new ArrayList<>());

    public void onIpcMsg(String msg) {
        ipcMessages.add(msg);
    }
}
