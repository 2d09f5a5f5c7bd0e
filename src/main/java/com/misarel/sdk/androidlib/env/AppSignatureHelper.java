/*
 * Computes one short hash per signing certificate of the running app, taking the package name from
 * the Context and the certificates from the package manager; on any failure it returns the hashes
 * gathered so far, possibly none.
 */
package com.misarel.sdk.androidlib.env;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's hash for SMS verification messages: the first 9 bytes of SHA-256 over the package name
 * and a signing certificate, as 11 base64 characters, one per certificate.
 */
public class AppSignatureHelper {
    private final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public List<String> getAppSignatures() {
        List<String> hashes = new ArrayList<>();
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The input is the package name, a space, then the certificate's character form,
                // encoded as UTF-8.
                digest.update((packageName + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
                byte[] hash = Arrays.copyOfRange(digest.digest(), 0, 9);
                // 9 bytes are 72 bits, which unpadded base64 writes as 12 characters; the
                // substring keeps the first 11.
                hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception ignore) {
        }
        return hashes;
    }
}
