/*
 * Accepts a uid when any package under it has a signing certificate whose hash equals one of the
 * allowed strings. It remembers the last accepted uid so that a repeat check skips the
 * PackageManager lookups.
 */
package com.valralio.signature;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UidSignatureVerifier implements SignatureVerifier {
    private final Context context;
    private final List<String> allowedSignatures;
    private boolean cached = false;
    private int cachedUid = -1;

    public UidSignatureVerifier(Context context, List<String> allowedSignatures) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not alter the allowed
        // hashes.
        this.allowedSignatures = new ArrayList<>(allowedSignatures);
    }

    private boolean isCachedUid(int uid) {
        return this.cached && this.cachedUid == uid;
    }

    private void cacheUid(int uid) {
        this.cached = true;
        this.cachedUid = uid;
    }

    @Override
    public boolean isTrustedUid(int uid) {
        // Only one uid is remembered, and a rejected uid is never cached, so it is looked up again
        // each time.
        if (this.isCachedUid(uid)) {
            return true;
        }

        List<String> packageNames = AppSignatures.getPackageNamesForUid(this.context, uid);
        for (String packageName : packageNames) {
            for (String signatureHash : AppSignatures.getSignatureHashes(this.context, packageName)) {
                for (String trusted : this.allowedSignatures) {
                    // The comparison is case-sensitive and the computed hashes are lowercase hex,
                    // so an allowed entry matches only if written in lowercase.
                    if (trusted.equals(signatureHash)) {
                        this.cacheUid(uid);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
