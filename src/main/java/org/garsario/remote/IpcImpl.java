/*
 * Binder service object that carries messages and shared-memory data to a bound client. The client
 * registers two callbacks: one for messages and one for shared-buffer data. Small strings and byte
 * arrays go directly through the message callback. Data payloads are first written into a
 * 1024-byte MemoryFile, and then the callback receives a type code, the file's descriptor and the
 * length. Messages from the client go to the FromClient given at construction.
 */
package org.garsario.remote;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

import org.garsario.Abbreviation.ErrorLogger;
import org.garsario.LogFormatter;
import org.garsario.android.ipc.IIpcInterface;
import org.garsario.android.ipc.IMessageCallback;
import org.garsario.android.ipc.ISharedBufferCallback;
import org.webrtc.Logging;

public class IpcImpl extends IIpcInterface.Stub implements RemoteInterface.ToClient {
    private static final String TAG = "IpcImpl";

    private static final String MEM_FILE_NAME = "groupControl";
    /**
     * Upper limit in bytes for one shared-memory payload; both sendDataToClient overloads reject
     * anything larger.
     */
    private static final int MEM_FILE_SIZE = 1024;

    private MemoryFile mMemoryFile;
    private ParcelFileDescriptor mParcelFileDescriptor;

    private IMessageCallback mMsgCallback;
    private ISharedBufferCallback mSbc;

    /**
     * Plain value that the client sets and reads back through setStatus and getStatus; nothing
     * else in this class interprets it.
     */
    private int mStatus;

    private RemoteInterface.FromClient mClient;

    public IpcImpl(RemoteInterface.FromClient client) {
        super();
        mClient = client;
    }

    /**
     * Creates the memory file and its descriptor lazily and at most once each; a failure only
     * prints the stack trace and can leave either one null.
     */
    private void createMemFile() {
        try {
            if (null == mMemoryFile) {
                mMemoryFile = new MemoryFile(MEM_FILE_NAME, MEM_FILE_SIZE);
                Logging.d(TAG, "create MemoryFile, name: " + MEM_FILE_NAME + ", size: " + MEM_FILE_SIZE);
            }

            if (null == mParcelFileDescriptor) {
                // MemoryFile does not expose its descriptor publicly
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor fd = (FileDescriptor) method.invoke(mMemoryFile);
                // The duplicate is a separate descriptor for the same memory, so it can be handed
                // over Binder and closed apart from the MemoryFile.
                mParcelFileDescriptor = ParcelFileDescriptor.dup(fd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseMemFile() {
        // The descriptor is closed before the MemoryFile it was duplicated from.
        if (null != mParcelFileDescriptor) {
            try {
                mParcelFileDescriptor.close();
                mParcelFileDescriptor = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != mMemoryFile) {
            Logging.d(TAG, "release MemoryFile");
            mMemoryFile.close();
            mMemoryFile = null;
        }
    }

    /**
     * Every write starts at offset 0 and overwrites the previous payload, so the reader must use
     * the length passed with each callback.
     */
    private void writeData2Mem(byte[] buffer) {
        createMemFile();
        if (null != buffer && buffer.length > 0 && null != mMemoryFile) {
            try {
                mMemoryFile.writeBytes(buffer, 0, 0, buffer.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ParcelFileDescriptor getParcelFileDescriptor() {
        createMemFile();
        return mParcelFileDescriptor;
    }

    @Override
    public int getStatus() {
        LogFormatter.log("getStatus: ", mStatus, TAG);
        return mStatus;
    }

    @Override
    public void releaseParcelFileDescriptor(ParcelFileDescriptor pfd) {
        // Frees this object's own memory file no matter which descriptor is passed in; a later
        // getParcelFileDescriptor creates a fresh one.
        releaseMemFile();
    }

    @Override
    public boolean sendDataToClient(byte[] data) {
        // Rejects null, or more than 1024 bytes, before touching the memory file.
        if (null == data || data.length > MEM_FILE_SIZE) {
            Logging.e(TAG, "sendDataToClient failed");
            return false;
        }

        if (null != mSbc) {
            try {
                writeData2Mem(data);
                // Type code 1 marks a byte payload here, and the string overload uses 0.
                mSbc.onDataCallback(1, mParcelFileDescriptor, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logging.e(TAG, "mSbc is null");
            return false;
        }
        return true;
    }

    @Override
    public void sendMessage(String msg) {
        ErrorLogger.log("sendMessage: ", msg, TAG);
        // Forwards the client's text to the owning FromClient, which here is the service that
        // created this binder.
        mClient.fromClientMessage(msg);
    }

    @Override
    public boolean sendMessageToClient(String msg) {
        if(msg==null){
            Logging.e(TAG, "sendMessageToClient failed");
            return false;
        }

        if (mMsgCallback != null) {
            try {
                mMsgCallback.onMsgCallback(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logging.e(TAG, "mMsgCallback is null");
            return false;
        }
        return true;
    }

    @Override
    public void setDataCallback(ISharedBufferCallback cb) {
            Logging.d(TAG, "setDataCallback: " + cb);
            mSbc = cb;
    }

    @Override
    public void setMessageCallback(IMessageCallback cb) {
        Logging.d(TAG, "setMessageCallback: " + cb);
        mMsgCallback = cb;
    }

    @Override
    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public boolean sendMessageToClient(byte[] msg) {
        if(msg==null){
            Logging.e(TAG, "sendMessageToClient failed");
            return false;
        }

        if (mMsgCallback != null) {
            try {
                mMsgCallback.onDataCallback(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logging.e(TAG, "mMsgCallback is null");
            return false;
        }

        return true;
    }

    @Override
    public boolean sendDataToClient(String data) {
        // Measures the limit in encoded bytes of the default charset, so a string of 400
        // three-byte characters (1200 bytes) is rejected.
        byte[] bytes = data == null ? null : data.getBytes();
        if(bytes == null || bytes.length > MEM_FILE_SIZE){
            Logging.e(TAG, "sendDataToClient failed");
            return false;
        }

        if (null != mSbc) {
            try {
                writeData2Mem(bytes);
                // Type code 0 tells the client this payload was encoded from a string.
                mSbc.onDataCallback(0, mParcelFileDescriptor, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logging.e(TAG, "mSbc is null");
            return false;
        }
        return true;
    }

    public void release() {
        releaseMemFile();
    }
}
