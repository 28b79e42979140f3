/*
 * Binder interface that carries no calls beyond its identity. Stub is the local side: it registers
 * itself under the descriptor, and asInterface returns the local object in the same process or a
 * Proxy around a remote binder.
 */
package com.valralio.ipc.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder handed to RequestService.sendConfig. It has no calls of its own; the interface
 * transaction answers its descriptor.
 */
public interface ResponseCallback extends IInterface {

    abstract class Stub extends Binder implements ResponseCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // directly, without a Proxy.
            this.attachInterface(this, "com.valralio.ipc.common.ResponseCallback");
        }

        public static ResponseCallback asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.valralio.ipc.common.ResponseCallback");
                return iin != null && iin instanceof ResponseCallback ? (ResponseCallback) iin : new ResponseCallback.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valralio.ipc.common.ResponseCallback");
                    return true;
                default:
                    // Every other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResponseCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing a Proxy on sends the original
                // binder.
                return this.mRemote;
            }
        }
    }
}
