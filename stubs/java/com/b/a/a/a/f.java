// Stand-in for the Google Play billing helper's inventory: the skus owned.
package com.b.a.a.a;

import java.util.Set;

public class f {
    private final Set<String> owned;

    f(Set<String> owned) {
        this.owned = owned;
    }

    /** Whether a sku is owned. */
    public boolean c(String sku) {
        return owned.contains(sku);
    }
}
