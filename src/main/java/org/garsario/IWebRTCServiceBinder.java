/*
 * Binder interface exposing one call, getLastY, which returns a float. Stub is the service side:
 * it answers transaction code 1 by calling its own getLastY and writing the result. Proxy is the
 * client side: it writes the interface token, sends code 1, then reads back the exception status
 * and the float. asInterface chooses between them, returning the local object within the same
 * process and a Proxy otherwise.
 */
package org.garsario;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebRTCServiceBinder extends IInterface {
    /**
     * The proxy writes this token and the stub checks it on every call, so both sides must share
     * this exact string.
     */
    public static final String DESCRIPTOR = "org.garsario.IWebRTCServiceBinder";

    float getLastY() throws RemoteException;

    /**
     * Fallback implementation that answers 0.0 and has no binder.
     */
    public static class Default implements IWebRTCServiceBinder {
        @Override
        public float getLastY() throws RemoteException {
            return 0.0f;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IWebRTCServiceBinder {
        /**
         * Equals FIRST_CALL_TRANSACTION, so it falls in the range where the interface token is
         * enforced.
         */
        static final int TRANSACTION_getLastY = 1;

        public Stub() {
            // Registering here lets queryLocalInterface in asInterface find this object within the
            // same process and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an org.garsario.IWebRTCServiceBinder interface,
         * generating a proxy if needed.
         */
        public static IWebRTCServiceBinder asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWebRTCServiceBinder))) {
                return ((IWebRTCServiceBinder) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // enforceInterface throws if the caller's token differs from DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <=LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getLastY: {
                    float _result = this.getLastY();
                    // The no-exception marker must come before the float, matching readException
                    // and then readFloat in the proxy.
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IWebRTCServiceBinder {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public float getLastY() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getLastY, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
