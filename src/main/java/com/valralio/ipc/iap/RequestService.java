/*
 * Defines the request channel between a client and a service, with a Stub for the receiving side
 * and a Proxy for the calling side. Codes 1 (send configuration) and 4 (report an error result)
 * are one-way with no reply. Codes 2 (query a response string) and 3 (obtain an Intent) block for
 * a reply that starts with an exception header. Callbacks travel as binders and are rebuilt on the
 * receiving side through the matching Stub.asInterface. The Stub must read every argument in
 * exactly the order the Proxy writes it.
 */
package com.valralio.ipc.iap;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valralio.ipc.common.ApiConfigData;
import com.valralio.ipc.common.ResponseCallback;

public interface RequestService extends IInterface {
    void sendConfig(String packageName, ResponseCallback responseCallback, String version, ApiConfigData config) throws RemoteException;

    Intent requestIntent(String uid, ResultCallback callback, String requestKey) throws RemoteException;

    String queryResponse(String requestKey) throws RemoteException;

    void notifyResult(String requestKey, ResultCallback callback, String errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements RequestService {
        /**
         * Interface token that every incoming transaction is checked against and that the Proxy
         * writes first.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.RequestBinder";

        public Stub() {
            this.attachInterface(this, "com.valralio.ipc.iap.RequestBinder");
        }

        public static RequestService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.valralio.ipc.iap.RequestBinder");
                return iin != null && iin instanceof RequestService ? (RequestService) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by codes 2, 3 and 4, each of which reads it as the first string after the
            // token.
            String requestKey;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // A null binder from the caller becomes a null callback here, since
                    // asInterface returns null for null.
                    ResponseCallback responseCallback = ResponseCallback.Stub.asInterface(data.readStrongBinder());
                    String version = data.readString();
                    ApiConfigData config;
                    // The Proxy writes an int marker before the optional config: 0 means null and
                    // nothing follows, and any non-zero value means a parcelled ApiConfigData
                    // comes next.
                    if (0 != data.readInt()) {
                        config = ApiConfigData.CREATOR.createFromParcel(data);
                    } else {
                        config = null;
                    }

                    // No reply is written because the Proxy sends this code one-way with a null
                    // reply parcel.
                    this.sendConfig(packageName, responseCallback, version, config);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    requestKey = data.readString();
                    String response = this.queryResponse(requestKey);
                    // The exception header must come before the result so the Proxy's
                    // readException succeeds and its following readString lands on the response.
                    reply.writeNoException();
                    reply.writeString(response);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    requestKey = data.readString();
                    ResultCallback intentCallback = ResultCallback.Stub.asInterface(data.readStrongBinder());
                    String requestData = data.readString();
                    // Arguments are passed in wire order (first string, callback, second string),
                    // which matches the Proxy's uid, callback and requestKey parameters.
                    Intent intent = this.requestIntent(requestKey, intentCallback, requestData);
                    reply.writeNoException();
                    if (intent != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Intent
                        // as a return value; the 1 written before it tells the Proxy that an
                        // Intent follows.
                        intent.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    requestKey = data.readString();
                    ResultCallback resultCallback = ResultCallback.Stub.asInterface(data.readStrongBinder());
                    String errorCode = data.readString();
                    String errorMessage = data.readString();
                    this.notifyResult(requestKey, resultCallback, errorCode, errorMessage);
                    return true;
                // Answers the framework's descriptor query with the same token the other codes
                // enforce.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valralio.ipc.iap.RequestBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RequestService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public void sendConfig(String packageName, ResponseCallback iapResponseCallback, String version, ApiConfigData config) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.RequestBinder");
                    data.writeString(packageName);
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null callback.
                    data.writeStrongBinder(iapResponseCallback != null ? iapResponseCallback.asBinder() : null);
                    data.writeString(version);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Sent one-way, so this returns before the service runs sendConfig, and an
                    // exception thrown on the service side does not reach the caller.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            public Intent requestIntent(String uid, ResultCallback callback, String requestKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Intent result;
                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.RequestBinder");
                    data.writeString(uid);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(requestKey);
                    // Flag 0 makes this a blocking call; readException then rethrows any exception
                    // the Stub recorded before the presence marker is read.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    Intent localIntent = null;
                    // A 0 marker means the service returned null, so null is returned here as
                    // well.
                    if (0 != reply.readInt()) {
                        localIntent = Intent.CREATOR.createFromParcel(reply);
                    }

                    result = localIntent;
                } finally {
                    // Both parcels go back to the pool here even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public String queryResponse(String requestKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.RequestBinder");
                    data.writeString(requestKey);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public void notifyResult(String requestKey, ResultCallback callback, String errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.RequestBinder");
                    data.writeString(requestKey);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(errorCode);
                    data.writeString(errorMessage);
                    // One-way like sendConfig, so the error fields are delivered without waiting
                    // and nothing is read back.
                    this.mRemote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
