// Stand-in for the Google Play billing helper. No store is reached: setup succeeds and the
// inventory owns nothing, unless a test's own call fails the setup or adds a purchase. Answers
// arrive later on the main thread, as the store's do.
package com.b.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class d {
    /** Set by tests only. */
    public static boolean setupFails = false;
    /** Filled by tests only. */
    public static final Set<String> purchases = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public interface d_2 {
        void a(com.b.a.a.a.e result);
    }

    public interface e {
        void a(com.b.a.a.a.e result, f inventory);
    }

    /**
     * The public key is ignored in this stub, while the real helper verifies purchase signatures
     * with it.
     */
    public d(Context context, String publicKey) {
    }

    /** Dispose. */
    public void a() {
        disposed = true;
    }

    /** Debug logging. */
    public void a(boolean debug) {
    }

    /** Start setup. */
    public void a(final d_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.a(new com.b.a.a.a.e(!setupFails));
                }
            }
        });
    }

    /** Query the inventory. */
    public void a(final e listener) {
        // Querying before setup has finished is not refused here, unlike the real helper, which
        // throws IllegalStateException.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.a(new com.b.a.a.a.e(true), new f(new HashSet<String>(purchases)));
                }
            }
        });
    }
}
