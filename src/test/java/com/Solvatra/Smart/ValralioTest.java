/*
 * Checks the payment IPC library the app links: the signature-based UID verifier, the hex helpers,
 * and the Binder contracts of each AIDL interface. Packages are installed in Robolectric's package
 * manager with chosen certificates and UIDs, and the verifier is given the SHA-1 hex of the
 * trusted one. For the Binder contracts, each stub is wrapped so that asInterface returns the
 * marshalling proxy, and every call really goes through a Parcel. The stubs append to the shared
 * calls list, so one assert on its order proves both the arguments and the callbacks made inside a
 * transaction.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.valralio.ipc.common.ApiConfigData;
import com.valralio.ipc.common.ResponseCallback;
import com.valralio.ipc.iap.PayResult;
import com.valralio.ipc.iap.RequestService;
import com.valralio.ipc.iap.ResultCallback;
import com.valralio.ipc.iap.SavingCallbackService;
import com.valralio.signature.HexUtils;
import com.valralio.signature.UidSignatureVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValralioTest {
    /**
     * Filled in call order by the stubs and callbacks of a single test; JUnit makes a new instance
     * per test, so it starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Installs a package signed with the given certificate bytes and maps the UID to it, which is
     * what the verifier looks up.
     */
    private void install(String packageName, int uid, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packageName);
    }

    @Test
    public void theVerifierTrustsOnlyUidsWithAnAllowedSignerAndRemembersTheLastOne() throws Exception {
        // The verifier is given the SHA-1 digest of these bytes as lowercase hex, two digits per
        // byte.
        byte[] trusted = {1, 2, 3, (byte) 0xA3};
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(trusted)) {
            sha1.append(String.format("%02x", b));
        }
        install("com.example.pay", 10001, trusted);
        install("com.example.other", 10002, new byte[] {9, 9});
        // UID 10003 maps to a package that was never installed, so it has no signature to match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(10003, "com.example.gone");
        UidSignatureVerifier verifier = new UidSignatureVerifier(RuntimeEnvironment.getApplication(), List.of(sha1.toString()));

        assertTrue(verifier.isTrustedUid(10001));
        assertFalse(verifier.isTrustedUid(10002));
        assertFalse(verifier.isTrustedUid(10003));

        // 10001 now maps to an untrusted package but is still trusted, because the verifier
        // remembers the last trusted UID.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(10001, "com.example.other");
        assertTrue(verifier.isTrustedUid(10001));
        install("com.example.pay2", 10004, trusted);
        assertTrue(verifier.isTrustedUid(10004));
        // Trusting 10004 replaces that memory, so 10001 is checked again and fails; only one UID
        // is remembered.
        assertFalse(verifier.isTrustedUid(10001));
    }

    @Test
    public void hexUtilsRules() {
        assertEquals("00a3ff", HexUtils.toHex(new byte[] {0, (byte) 0xA3, (byte) 0xFF}));
        // A trailing odd digit is dropped when the whole string is converted.
        assertArrayEquals(new byte[] {0x0a, 0x1b}, HexUtils.toBytes("0a1b2"));
        assertArrayEquals(new byte[] {0x1b}, HexUtils.toBytesAt("0a1b", 2));
        // From offset 2 only one digit is left, and toBytesAt returns null instead of a partial
        // byte.
        assertNull(HexUtils.toBytesAt("0a1", 2));
        assertNull(HexUtils.toHex(null));
    }

    /** A binder in another process as the caller sees it: no local object, calls go through transact. */
    private static IBinder remote(final Binder stub) {
        // The anonymous Binder has no local interface attached, so asInterface cannot hand back
        // the stub and builds a proxy; each call is parcelled and passed to the stub's transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private static String descriptor(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION makes the stub write its interface descriptor into the reply.
        binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
        // The reply is read from its start, since writing left its position at the end.
        reply.setDataPosition(0);
        String descriptor = reply.readString();
        data.recycle();
        reply.recycle();
        return descriptor;
    }

    private ResultCallback.Stub resultCallback() {
        return new ResultCallback.Stub() {
            public void onError(String errorId, int errorCode, String errorMessage) {
                calls.add("onError " + errorId + " " + errorCode + " " + errorMessage);
            }

            public void onResponse(String response) {
                calls.add("onResponse " + response);
            }
        };
    }

    @Test
    public void requestServiceCarriesEveryCallAndItsResults() throws Exception {
        final ResultCallback.Stub callback = resultCallback();
        RequestService.Stub stub = new RequestService.Stub() {
            public void sendConfig(String packageName, ResponseCallback responseCallback, String version, ApiConfigData config) {
                calls.add("sendConfig " + packageName + " " + (responseCallback != null) + " " + version + " "
                        + (config == null ? null : config.getValues().getString("mode")));
            }

            // The callback is called inside the transaction, so its entry lands in calls before
            // requestIntent returns.
            public Intent requestIntent(String uid, ResultCallback resultCallback, String requestKey) throws android.os.RemoteException {
                resultCallback.onResponse(uid);
                // "none" makes the stub return null, which checks that a null Intent comes back
                // across the proxy.
                return requestKey.equals("none") ? null : new Intent(requestKey);
            }

            public String queryResponse(String requestKey) {
                return "answer to " + requestKey;
            }

            public void notifyResult(String requestKey, ResultCallback resultCallback, String errorCode, String errorMessage) throws android.os.RemoteException {
                resultCallback.onError(requestKey, Integer.parseInt(errorCode), errorMessage);
            }
        };
        RequestService proxy = RequestService.Stub.asInterface(remote(stub));
        // Proves the calls below go through Parcels rather than straight into the stub.
        assertFalse(proxy instanceof RequestService.Stub);

        Bundle values = new Bundle();
        values.putString("mode", "test");
        proxy.sendConfig("com.example.pay", new ResponseCallback.Stub() {}, "1.0", new ApiConfigData(values));
        // Null callback and null config must both cross the proxy and arrive as null.
        proxy.sendConfig("com.example.pay", null, "1.1", null);
        assertEquals("pay", proxy.requestIntent("10001", callback, "pay").getAction());
        assertNull(proxy.requestIntent("10002", callback, "none"));
        assertEquals("answer to k", proxy.queryResponse("k"));
        proxy.notifyResult("k", callback, "7", "failed");
        assertEquals(List.of("sendConfig com.example.pay true 1.0 test", "sendConfig com.example.pay false 1.1 null",
                "onResponse 10001", "onResponse 10002", "onError k 7 failed"), calls);
        // The descriptor must match the one the remote side expects, or the other side rejects the
        // transaction.
        assertEquals("com.valralio.ipc.iap.RequestBinder", descriptor(remote(stub)));
    }

    @Test
    public void theCallbackContractsCarryTheirCalls() throws Exception {
        ResultCallback.Stub result = resultCallback();
        ResultCallback resultProxy = ResultCallback.Stub.asInterface(remote(result));
        resultProxy.onError("id", 3, "message");
        resultProxy.onResponse("done");

        // The stub calls back through the ResultCallback it received, which checks that a callback
        // passed as a Binder works on the other side.
        SavingCallbackService.Stub saving = new SavingCallbackService.Stub() {
            public void registerCallback(ResultCallback callback) throws android.os.RemoteException {
                calls.add("registerCallback " + (callback != null));
                if (callback != null) {
                    callback.onResponse("registered");
                }
            }
        };
        SavingCallbackService savingProxy = SavingCallbackService.Stub.asInterface(remote(saving));
        savingProxy.registerCallback(result);
        // A null callback is sent as well, and the stub skips calling it.
        savingProxy.registerCallback(null);

        PayResult.Stub pay = new PayResult.Stub() {
            public void onComplete() {
                calls.add("onComplete");
            }

            public void onPaymentResult(String paymentResult) {
                calls.add("onPaymentResult " + paymentResult);
            }
        };
        PayResult payProxy = PayResult.Stub.asInterface(remote(pay));
        payProxy.onPaymentResult("paid");
        payProxy.onComplete();

        assertEquals(List.of("onError id 3 message", "onResponse done", "registerCallback true", "onResponse registered",
                "registerCallback false", "onPaymentResult paid", "onComplete"), calls);
        assertEquals("com.valralio.ipc.iap.ResultIap", descriptor(remote(result)));
        assertEquals("com.valralio.ipc.iap.SavingCallbackRequestBinder", descriptor(remote(saving)));
        assertEquals("com.valralio.ipc.iap.ResultPay", descriptor(remote(pay)));
        // ResponseCallback has no methods to call, so only its descriptor is checked, here without
        // the remote wrapper.
        assertEquals("com.valralio.ipc.common.ResponseCallback", descriptor(new ResponseCallback.Stub() {}));
    }
}
