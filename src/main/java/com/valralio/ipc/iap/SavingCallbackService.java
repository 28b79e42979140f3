/*
 * Defines a single-method binder service through which a client hands a ResultCallback to the
 * service. Unlike the one-way calls elsewhere in this package, registerCallback is synchronous.
 * The Proxy waits for a reply and the Stub writes an exception header, so a failure on the service
 * side reaches the caller as an exception.
 */
package com.valralio.ipc.iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SavingCallbackService extends IInterface {
    void registerCallback(ResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements SavingCallbackService {

        public Stub() {
            this.attachInterface(this, "com.valralio.ipc.iap.SavingCallbackRequestBinder");
        }

        public static SavingCallbackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.valralio.ipc.iap.SavingCallbackRequestBinder");
                // Returns the local implementation for an in-process binder and a Proxy otherwise;
                // a null binder gives null.
                return iin != null && iin instanceof SavingCallbackService ? (SavingCallbackService) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.valralio.ipc.iap.SavingCallbackRequestBinder");
                    ResultCallback callback = ResultCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    // The reply carries only the exception header, which the Proxy's readException
                    // checks, because there is no return value.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valralio.ipc.iap.SavingCallbackRequestBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SavingCallbackService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public void registerCallback(ResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.SavingCallbackRequestBinder");
                    // A null callback is sent as a null binder and arrives at registerCallback as
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 blocks until the Stub has run registerCallback and written its reply.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
