// Stand-in for the Google Play billing helper's result: success or failure.
package com.b.a.a.a;

public class e {
    private final boolean success;

    e(boolean success) {
        this.success = success;
    }

    /** Success. */
    public boolean c() {
        return success;
    }

    /** Failure. */
    public boolean d() {
        return !success;
    }
}
