// Stand-in for the Google Play billing service's binder interface. No billing service is
// reached: a binder converts only to its own local object.
package com.a.a.a;

import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {

    abstract class a_3 {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, where generated AIDL code would wrap it in a proxy.
            return local instanceof a_2 ? (a_2) local : null;
        }
    }
}
