/*
 * Defines a Binder callback interface that carries two calls between processes: a data call with a
 * type, a nullable file descriptor and a length, and a notify call with three ints. A caller gets
 * an object through Stub.asInterface: the local implementation when it lives in the same process,
 * or else a Proxy. The Proxy writes the interface token and the arguments into a Parcel and makes
 * a blocking transact. Stub.onTransact checks the token, reads the arguments back in the same
 * order and calls the implementation. The _Parcel helpers put a presence flag before each nullable
 * Parcelable so null can cross the wire.
 */
package org.garsario.android.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISharedBufferCallback extends android.os.IInterface {
    public static final String DESCRIPTOR = "org.garsario.android.ipc.ISharedBufferCallback";
    /**
     * Values meant for the type argument of onDataCallback; nothing in this interface checks that
     * a received type is one of them.
     */
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_JSON = 0;

    public abstract void onDataCallback(int type, ParcelFileDescriptor fileDescriptor, int len) throws RemoteException;
    public abstract void onNotifyCallback(int id, int arg1, int arg2) throws RemoteException;

    static class _Parcel {
        /**
         * Mirror of writeTypedObject: a nonzero leading int means an object follows and the
         * creator builds it; zero yields null and consumes nothing more.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Writes 1 followed by the object, or only 0 for null, so the reader always knows whether
         * an object follows.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        public static <T extends Parcelable> T readTyped(Parcel parcel, Parcelable.Creator<T> c) {
            return _Parcel.readTypedObject(parcel, c);
        }

        public static <T extends Parcelable> void writeTyped(Parcel parcel, T value, int parcelableFlags) {
            _Parcel.writeTypedObject(parcel, value, parcelableFlags);
        }
    }

    /**
     * No-op implementation; because asBinder returns null, no Binder backs it.
     */
    public static class Default implements ISharedBufferCallback {

        @Override
        public void onDataCallback(int type, ParcelFileDescriptor fileDescriptor, int len) throws RemoteException {
        }

        @Override
        public void onNotifyCallback(int id, int arg1, int arg2) throws RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends android.os.Binder implements org.garsario.android.ipc.ISharedBufferCallback {
        /**
         * The Proxy sends these codes and the Stub switches on them, so both ends must be built
         * with the same values: notify is FIRST_CALL_TRANSACTION (1) and data is one above it (2).
         */
        static final int TRANSACTION_onDataCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNotifyCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * return it directly.
         */
        public Stub() {
            this.attachInterface(this, org.garsario.android.ipc.ISharedBufferCallback.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static org.garsario.android.ipc.ISharedBufferCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A same-process caller gets the implementation itself, and its calls skip parceling;
            // any other binder is wrapped in a Proxy.
            IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
            if ((((iface != null) ? iface instanceof ISharedBufferCallback : false)))
            {
                return ((ISharedBufferCallback) iface);
            }
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The range 1 to 16777215 covers FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION, so
            // only app calls must carry the token written by writeInterfaceToken; system codes
            // such as INTERFACE_TRANSACTION lie outside it and skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataCallback: {
                    // Java evaluates arguments left to right, so this reads type, the flagged
                    // descriptor and then len in exactly the order the Proxy writes them.
                    onDataCallback(data.readInt(), _Parcel.readTyped(data, ParcelFileDescriptor.CREATOR), data.readInt());
                    // Without this header the caller's readException would misread the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNotifyCallback: {
                    onNotifyCallback(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        public static class Proxy implements org.garsario.android.ipc.ISharedBufferCallback {
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDataCallback(int type, ParcelFileDescriptor fileDescriptor, int len) throws RemoteException {
                // Both parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(org.garsario.android.ipc.ISharedBufferCallback.DESCRIPTOR);
                    data.writeInt(type);
                    _Parcel.writeTyped(data, fileDescriptor, 0);
                    data.writeInt(len);
                    // Flags 0 makes this a two-way call: it blocks until the remote onTransact
                    // returns, and readException then rethrows any exception the remote reported.
                    mRemote.transact(Stub.TRANSACTION_onDataCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNotifyCallback(int id, int arg1, int arg2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(org.garsario.android.ipc.ISharedBufferCallback.DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(arg1);
                    data.writeInt(arg2);
                    mRemote.transact(Stub.TRANSACTION_onNotifyCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
