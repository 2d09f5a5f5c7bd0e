/*
 * Stores the identity string and the Base64 form of a public key in a SecureStorage instance built
 * from the Context. Reads return null when the entry is absent. getPublicKey also returns null
 * when the stored bytes cannot be turned back into a key, and KeyStoreCheck then treats the key as
 * missing.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Persists the identity and the public key in SecureStorage.
 */
public class KeyStoreHelper {

    public static final String TAG = StringDecoder.decode("");
    public static final String ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));

    public final SecureStorage storage;

    public KeyStoreHelper(Context context) {
        this.storage = new SecureStorage(context);
    }

    public boolean hasIdentity() {
        return storage.contains(StringDecoder.decode(""));
    }

    public String getIdentity() {
        // Presence is checked first, so a missing identity gives null instead of whatever the
        // storage returns for an unknown key.
        if (!storage.contains(StringDecoder.decode(""))) {
            return null;
        }
        return storage.get(StringDecoder.decode(StringDecoder.hexToBytes("")));
    }

    public PublicKey getPublicKey() {
        if (!storage.contains(StringDecoder.decode(""))) {
            return null;
        }

        String base64Key = storage.get(StringDecoder.decode(StringDecoder.hexToBytes("")));
        // Decoding runs outside the try block, so malformed Base64 throws to the caller instead of
        // returning null.
        byte[] keyBytes = Base64.decode(base64Key, Base64.NO_WRAP);

        try {
            var factory = KeyFactory.getInstance(StringDecoder.decode(StringDecoder.hexToBytes("")));
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            // The bytes are the X.509 SubjectPublicKeyInfo that storeKey wrote with getEncoded,
            // which is why X509EncodedKeySpec can rebuild the key.
            return factory.generatePublic(spec);
        } catch (Exception e) {
            return null;
        }
    }

    public void storeIdentity(@NonNull String identity) {
        storage.put(StringDecoder.decode(""), identity);
    }

    public void storeKey(@NonNull PublicKey key) {
        // NO_WRAP keeps the Base64 on one line, matching the flag that getPublicKey uses to decode
        // it.
        String encoded = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        storage.put(StringDecoder.decode(""), encoded);
    }
}
