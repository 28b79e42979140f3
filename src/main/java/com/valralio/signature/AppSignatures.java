/*
 * Finds, through PackageManager, the packages running under a uid and the SHA1 hashes of each
 * package's signing certificates as lowercase hex. UidSignatureVerifier combines the two to check
 * a caller.
 */
package com.valralio.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppSignatures {
    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private AppSignatures() {
    }

    /**
     * Lists every package sharing the uid, since several apps can share one uid. A uid that no
     * package owns yields an empty list.
     */
    public static List<String> getPackageNamesForUid(Context context, int uid) {
        PackageManager packageManager = context.getPackageManager();
        String[] packageNames = packageManager.getPackagesForUid(uid);
        return packageNames == null ? new ArrayList<String>() : Arrays.asList(packageNames);
    }

    public static List<String> getSignatureHashes(Context context, String packageName) {
        List<String> signatureHashes = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        try {
            // 64 = PackageManager.GET_SIGNATURES
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 64);
            for (Signature signature : packageInfo.signatures) {
                // Each certificate is hashed separately, so a package with two certificates yields
                // two 40-character hex strings.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(signature.toByteArray());
                signatureHashes.add(HexUtils.toHex(messageDigest.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return signatureHashes;
        }

        return signatureHashes;
    }
}
