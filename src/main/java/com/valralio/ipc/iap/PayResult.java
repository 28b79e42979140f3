/*
 * Defines a binder callback with two one-way calls: one carries a result string and the other
 * signals completion. Stub receives transactions in the implementing process, checks the interface
 * token and dispatches by code. Proxy, which asInterface returns for a remote binder, writes the
 * same token and arguments and sends them. Both sides must agree on the codes (1 for a payment
 * result, 2 for completion) and on the descriptor string.
 */
package com.valralio.ipc.iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PayResult extends IInterface {
    void onComplete() throws RemoteException;

    void onPaymentResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements PayResult {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand back this object itself
            // when a caller in the same process asks for it.
            this.attachInterface(this, "com.valralio.ipc.iap.ResultPay");
        }

        public static PayResult asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.valralio.ipc.iap.ResultPay");
                // A binder from this process yields the local implementation directly, and any
                // other binder is wrapped in a Proxy that marshals the calls.
                return iin != null && iin instanceof PayResult ? (PayResult) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose leading token is not this descriptor, so a mismatched
                    // caller gets an exception instead of having its data read as a result string.
                    data.enforceInterface("com.valralio.ipc.iap.ResultPay");
                    String paymentResult = data.readString();
                    this.onPaymentResult(paymentResult);
                    return true;
                case 2:
                    data.enforceInterface("com.valralio.ipc.iap.ResultPay");
                    this.onComplete();
                    return true;
                // Replies with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valralio.ipc.iap.ResultPay");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PayResult {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.ResultPay");
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting and uses
                    // no reply parcel, which matches the Stub writing nothing back.
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            public void onPaymentResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valralio.ipc.iap.ResultPay");
                    data.writeString(result);
                    this.mRemote.transact(1, data, null, 1);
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
