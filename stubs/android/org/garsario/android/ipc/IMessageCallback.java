// Stand-in for the streaming engine's AIDL callback org.garsario.android.ipc.IMessageCallback (not to be had here).
package org.garsario.android.ipc;

import android.os.RemoteException;

public interface IMessageCallback {
    void onMsgCallback(String msg) throws RemoteException;
    void onDataCallback(byte[] data) throws RemoteException;
}
