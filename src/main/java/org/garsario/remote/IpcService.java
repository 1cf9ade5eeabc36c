/*
 * Android bound service that connects the WebRTC side with an external client over Binder. Each
 * bind creates an IpcImpl that forwards client messages back here. Four fixed control strings
 * switch on or off whether touch and input-method traffic is sent to the client. Any other message
 * goes to the registered WebRTCService. The send methods pass data on through the current IpcImpl
 * only while the matching opt-in flag is set.
 */
package org.garsario.remote;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.garsario.Abbreviation.ErrorLogger;
import org.garsario.LogHelper;
import org.garsario.WebRTCService;
import org.webrtc.Logging;

public class IpcService extends Service implements RemoteInterface.FromClient {
    private static final String TAG = "IpcService";

    private IpcImpl mIpcImpl;

    private boolean mRecvIpcTouchMsg;
    private boolean mRecvIpcInputMethodMsg;

    private WebRTCService mCallback;

    private static final String RECVTOUCH = "recvTouch";
    private static final String NOTRECVTOUCH = "notRecvTouch";
    private static final String RECVINPUTMETHOD = "recvInputMethod";
    private static final String NOTRECVINPUTMETHOD = "notRecvInputMethod";

    /**
     * Set in onCreate so other code can reach the running service; it is null until then and is
     * not cleared in onDestroy.
     */
    private static IpcService mInstance;

    public enum MessageType {
        TOUCH,
        INPUTMETHOD
    }

    public static IpcService getInstance() {
        return mInstance;
    }

    public IpcService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d(TAG, "onCreate");
        mInstance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logging.d(TAG, "onBind, intent action: " + intent.getAction());
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            ErrorLogger.log("The package name is: ", componentName.getPackageName(), TAG);
        }
        // Each bind replaces the previous IpcImpl, so sends always go through the binder from the
        // latest bind.
        mIpcImpl = new IpcImpl(this);

        return mIpcImpl;
    }

    @Override
    public void onRebind(Intent intent) {
        Logging.w(TAG, "onRebind, intent action: " + intent.getAction());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logging.w(TAG, "onUnbind, intent action: " + intent.getAction());
        // Returning true asks Android to call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onDestroy() {
        Logging.d(TAG, "onDestroy");
        if (mIpcImpl != null) {
            mIpcImpl.release();
            mIpcImpl = null;
        }
    }

    @Override
    public void fromClientMessage(String msg) {
        Logging.d(TAG, "fromClientMessage: " + msg);
        // The four control strings only flip flags, and every other message is handed to the
        // callback or dropped with a log line if none is set.
        if (RECVTOUCH.equals(msg)) {
            Logging.d(TAG, "recv touch msg");
            mRecvIpcTouchMsg = true;
        }else if(NOTRECVTOUCH.equals(msg)){
            Logging.d(TAG, "not recv touch msg");
            mRecvIpcTouchMsg = false;
        }else if(RECVINPUTMETHOD.equals(msg)){
            Logging.d(TAG, "recv input method msg");
            mRecvIpcInputMethodMsg = true;
        }else if(NOTRECVINPUTMETHOD.equals(msg)){
            Logging.d(TAG, "not recv input method msg");
            mRecvIpcInputMethodMsg = false;
        } else {
            if (mCallback != null) {
                mCallback.onIpcMsg(msg);
            } else {
                LogHelper.log("mCallback is null, cannot process ", msg, TAG);
            }
        }
    }

    public boolean sendData(byte[] buffer) {
        boolean rv = false;
        // Sends nothing and returns false until the client has sent "recvTouch".
        if (mRecvIpcTouchMsg) {
            if (mIpcImpl != null) {
                rv = mIpcImpl.sendDataToClient(buffer);
            } else {
                Logging.e(TAG, "sendDataToClient failed, mIpcImpl is null");
            }
        }
        return rv;
    }

    public boolean sendData(String buffer) {
        boolean rv = false;
        if (mRecvIpcTouchMsg) {
            if (mIpcImpl != null) {
                rv = mIpcImpl.sendDataToClient(buffer);
            } else {
                Logging.e(TAG, "sendDataToClient failed, mIpcImpl is null");
            }
        }
        return rv;
    }

    /**
     * Byte messages support only TOUCH; INPUTMETHOD falls to the default branch and returns false.
     */
    public boolean sendMsg(MessageType type, byte[] msg) {
        boolean rv = false;
        switch (type) {
            case TOUCH:
                if (mRecvIpcTouchMsg) {
                    if (mIpcImpl != null) {
                        rv = mIpcImpl.sendMessageToClient(msg);
                    } else {
                        Logging.e(TAG, "sendMessageToClient failed, mIpcImpl is null");
                    }
                }
                break;

            default:
                Logging.e(TAG, "unsupport type: " + type);
        }

        return rv;
    }

    public boolean sendMsg(MessageType type, String msg) {
        boolean rv = false;
        switch (type) {
            case TOUCH:
                if (mRecvIpcTouchMsg) {
                    if (mIpcImpl != null) {
                        rv = mIpcImpl.sendMessageToClient(msg);
                    } else {
                        Logging.e(TAG, "sendMessageToClient failed, mIpcImpl is null");
                    }
                }
                break;
            case INPUTMETHOD:
                // Input-method text needs its own opt-in, "recvInputMethod", independent of the
                // touch flag.
                if (mRecvIpcInputMethodMsg) {
                    if (mIpcImpl != null) {
                        rv = mIpcImpl.sendMessageToClient(msg);
                    } else {
                        Logging.e(TAG, "sendMessageToClient failed, mIpcImpl is null");
                    }
                } else {
                    Logging.e(TAG, "mRecvIpcInputMethodMsg: " + mRecvIpcInputMethodMsg);
                }
                break;
            default:
                Logging.e(TAG, "unsupport type: " + type);
        }

        return rv;
    }

    public void setCallback(WebRTCService callback) {
        // Once a non-null callback is stored, later calls are ignored; passing null keeps the slot
        // open.
        if (mCallback == null) {
            Logging.d(TAG, "setCallback " + callback);
            mCallback = callback;
        }
    }

    public boolean getIpcTouchStatus() {
        // Reports whether the client currently accepts touch data, which is the flag that gates
        // sendData.
        return mRecvIpcTouchMsg ? true : false;
    }
}
