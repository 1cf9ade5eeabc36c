// Stand-in for the streaming engine's org.garsario.remote.RemoteInterface (not to be had here):
// the two directions of its IPC service.
package org.garsario.remote;

public interface RemoteInterface {
    interface FromClient {
        void fromClientMessage(String msg);
    }

    interface ToClient {
        boolean sendMessageToClient(String msg);
        boolean sendMessageToClient(byte[] msg);
        boolean sendDataToClient(byte[] data);
        boolean sendDataToClient(String data);
    }
}
