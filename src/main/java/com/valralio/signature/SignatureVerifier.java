/*
 * Declares one check that accepts or rejects a caller by its uid.
 */
package com.valralio.signature;

public interface SignatureVerifier {
    boolean isTrustedUid(int uid);
}
