// Stand-in for the streaming engine's AIDL interface org.garsario.android.ipc.IIpcInterface (the
// "groupControl" IPC of the cloud-phone side; not to be had here): in-process binder only.
package org.garsario.android.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IIpcInterface extends IInterface {
    ParcelFileDescriptor getParcelFileDescriptor() throws RemoteException;
    int getStatus() throws RemoteException;
    void releaseParcelFileDescriptor(ParcelFileDescriptor pfd) throws RemoteException;
    void sendMessage(String msg) throws RemoteException;
    void setDataCallback(ISharedBufferCallback cb) throws RemoteException;
    void setMessageCallback(IMessageCallback cb) throws RemoteException;
    void setStatus(int status) throws RemoteException;

    abstract class Stub extends Binder implements IIpcInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
