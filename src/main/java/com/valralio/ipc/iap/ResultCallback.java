/*
 * Defines a binder callback that reports either an error (an id string, an integer code and a
 * message) or a response string. Stub unpacks transactions by code, 1 for an error and 2 for a
 * response, and calls the matching method. Proxy, which asInterface hands out for a binder from
 * another process, packs the same fields in the same order and sends them one-way. RequestService
 * and SavingCallbackService pass objects of this type across as binders.
 */
package com.valralio.ipc.iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onError(String errorId, int errorCode, String errorMessage) throws RemoteException;

    void onResponse(String response) throws RemoteException;

    abstract class Stub extends Binder implements ResultCallback {

        public Stub() {
            // Attaching the descriptor lets asInterface return this object unwrapped when it is
            // used within its own process.
            this.attachInterface(this, "com.valralio.ipc.iap.ResultIap");
        }

        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.valralio.ipc.iap.ResultIap");
                return iin != null && iin instanceof ResultCallback ? (ResultCallback) iin : new ResultCallback.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.valralio.ipc.iap.ResultIap");
                    // Fields are read in the order the Proxy's onError writes them (string, int,
                    // string); changing either side alone shifts every later value.
                    String errorId = data.readString();
                    int errorCode = data.readInt();
                    String errorMessage = data.readString();
                    this.onError(errorId, errorCode, errorMessage);
                    return true;
                case 2:
                    data.enforceInterface("com.valralio.ipc.iap.ResultIap");
                    String response = data.readString();
                    this.onResponse(response);
                    return true;
                // Replies with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valralio.ipc.iap.ResultIap");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResultCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onError(String errorId, int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.ResultIap");
                    data.writeString(errorId);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // One-way call with flag 1: the error is queued for the other process, and
                    // this returns with no reply and no remote exception.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            public void onResponse(String response) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.ResultIap");
                    data.writeString(response);
                    // Sent with code 2, which the Stub maps to onResponse; renumbering on only one
                    // side would swap the two callbacks.
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
