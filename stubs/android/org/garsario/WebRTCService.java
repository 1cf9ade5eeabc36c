// Stand-in for the streaming engine's org.garsario.WebRTCService (the cloud-phone side service;
// not to be had here): keeps the IPC messages it is given, and starts the device side's virtual
// camera/microphone (VirtualDevice) and the screen push to SRS (SrsPublish).
package org.garsario;

import android.content.Context;
import org.garsario.srs.SrsPublish;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebRTCService {
    public final List<String> ipcMessages = Collections.synchronizedList(new ArrayList<>());

    public void onIpcMsg(String msg) {
        ipcMessages.add(msg);
    }

    public VirtualDevice virtualDevice;
    public SrsPublish srsPublish;

    public VirtualDevice startVirtualDevice(Context context, VirtualDevice.VirtualEvents events) {
        virtualDevice = new VirtualDevice(events);
        virtualDevice.start(context);
        return virtualDevice;
    }

    public SrsPublish startPublish(Context context, SignalingParameters.MediaParamters media, String url) {
        srsPublish = new SrsPublish(context, media, new SignalingParameters());
        srsPublish.start(url);
        return srsPublish;
    }
}
