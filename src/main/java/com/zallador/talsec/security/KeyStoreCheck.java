/*
 * Checks that the platform key store still holds a usable key pair that matches the public key
 * saved in SecureStorage. It also watches for a change in the identity from IdentityProvider.
 * runCheck builds a ScanResult2 from the identity comparison and checkKeyStore, then reports it
 * through the inherited reportResult. checkKeyStore regenerates the key when it is absent or
 * unusable. Findings are recorded as pending events before the result is built.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Key store integrity check - verifies that the key store holds the expected
 * key pair and that the identity matches the previously stored one.
 */
public class KeyStoreCheck extends AbstractCheck {

    public static final String TAG = StringDecoder.decode("");
    public static final String ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));
    public static final String SECOND_ENCODED_TAG = StringDecoder.decode(StringDecoder.hexToBytes(""));

    public final KeyStoreHelper keyStoreHelper;
    public final IdentityProvider identityProvider;

    public KeyStoreCheck(EventReporter reporter, ConfigProvider configProvider, 
                        Context context, IdentityProvider identityProvider) {
        super(reporter, configProvider);
        this.keyStoreHelper = new KeyStoreHelper(context);
        this.identityProvider = identityProvider;
    }

    @Override
    public void execute(Context context) {
        runCheck(context);
    }

    private ScanResult2 buildResult(Context ctx) {
        // identityChanged runs before the key store check, so any identity event is queued ahead
        // of the key store events.
        boolean keyMatch = !identityChanged();
        KeyStoreResult result = checkKeyStore(ctx);
        // The second argument is false only after a failed round trip, and the third is false only
        // when the alias was missing. For example, a missing alias with an unchanged identity
        // gives ScanResult2(true, true, false).
        return new ScanResult2(
                keyMatch,
                !result.valid,
                !result.created
        );
    }

    /**
     * valid is true only on the failed round-trip branch. created is true only when a public key
     * was saved but the alias was gone. Every other branch yields (false, false).
     */
    public static class KeyStoreResult {
        public final boolean valid;
        public final boolean created;

        public KeyStoreResult(boolean valid, boolean created) {
            this.valid = valid;
            this.created = created;
        }
    }

    public final KeyStoreResult checkKeyStore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decode(""));
            // A provider key store must be loaded before use; a null parameter loads it without a
            // stream or password.
            keyStore.load(null);

            PublicKey publicKey = keyStoreHelper.getPublicKey();
            // Without a saved public key nothing can be compared, so a new pair is made and
            // reported as (false, false), like a normal pass.
            if (publicKey == null) {
                // No key stored - generate new pair
                createKey(keyStore, context);
                return new KeyStoreResult(false, false);
            }

            // A saved public key with no matching alias is queued as an event before the key is
            // regenerated.
            if (!keyStore.containsAlias(StringDecoder.decode(StringDecoder.hexToBytes("")))) {
                addPendingEvent(StringDecoder.decode(StringDecoder.hexToBytes("")),
                        StringDecoder.decode(StringDecoder.hexToBytes("")));
                createKey(keyStore, context);
                return new KeyStoreResult(false, true);
            }

            KeyStore.PrivateKeyEntry e = getPrivateKeyEntry(keyStore);
            // An alias that holds no private key entry is replaced quietly, with no event queued.
            if (e == null) {
                createKey(keyStore, context);
                return new KeyStoreResult(false, false);
            }

            // Verify we can actually use the key
            String randomMessage = UUID.randomUUID().toString();
            // A random UUID makes each run encrypt a different message, so a canned ciphertext
            // cannot pass.
            if (!verifyRoundTrip(publicKey, e, randomMessage)) {
                addPendingEvent(
                        StringDecoder.decode(StringDecoder.hexToBytes("")),
                        StringDecoder.decode(StringDecoder.hexToBytes(""))
                );
                return new KeyStoreResult(true, false);
            }

            return new KeyStoreResult(false, false);
        } catch (Exception ex) {
            // Any exception is treated like the normal path, so a key store that cannot be opened
            // produces no finding.
            return new KeyStoreResult(false, false);
        }
    }

    public void runCheck(Context context) {
        // The lambda is passed to evaluate, so buildResult runs inside the inherited evaluation
        // logic and not directly here.
        super.reportResult(evaluate(() -> buildResult(context)));
    }

    /**
     * Returns null both for a wrong entry type and for any exception while reading the entry.
     */
    public final KeyStore.PrivateKeyEntry getPrivateKeyEntry(KeyStore keyStore) {
        try {
            KeyStore.Entry entry = keyStore.getEntry(StringDecoder.decode(""), null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return (KeyStore.PrivateKeyEntry) entry;
            }
        } catch (Exception ignored) {
            // Fall through to null
        }
        return null;
    }

    public final void createKey(KeyStore keyStore, Context context) {
        try {
            // Any existing entry is removed first, so generation always starts from an empty
            // alias.
            if (keyStore.containsAlias(StringDecoder.decode(""))) {
                keyStore.deleteEntry(StringDecoder.decode(StringDecoder.hexToBytes("")));
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    StringDecoder.decode(StringDecoder.hexToBytes("")),
                    StringDecoder.decode(StringDecoder.hexToBytes(""))
            );
            
            // API 23 and later use KeyGenParameterSpec (2048-bit RSA-style size, encrypt and
            // decrypt, no user authentication). Older versions fall back to KeyPairGeneratorSpec
            // with the same alias and size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        StringDecoder.decode(StringDecoder.hexToBytes("")),
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT
                )
                        .setKeySize(2048)
                        .setEncryptionPaddings(StringDecoder.decode(StringDecoder.hexToBytes("")))
                        .setUserAuthenticationRequired(false)
                        .build();
                keyPairGenerator.initialize(spec);
            } else {
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(StringDecoder.decode(StringDecoder.hexToBytes("")))
                        .setKeySize(2048)
                        .build();
                keyPairGenerator.initialize(spec);
            }

            PublicKey publicKey = keyPairGenerator.generateKeyPair().getPublic();
            
            // The public key is saved only if generation really created the alias. If nothing is
            // saved, getPublicKey returns null on the next run and a new key is made then.
            if (keyStore.containsAlias(StringDecoder.decode(StringDecoder.hexToBytes("")))) {
                keyStoreHelper.storeKey(publicKey);
            }
        } catch (Exception ignored) {
            // Can't create key - continue anyway
        }
    }

    public final boolean identityChanged() {
        String current = identityProvider.getCurrentIdentity();
        // A null identity skips the comparison and stores nothing.
        if (current == null) {
            // No identity to check
            return false;
        }

        // The first identity seen is stored and counts as unchanged.
        if (!keyStoreHelper.hasIdentity()) {
            // First time - store current identity
            keyStoreHelper.storeIdentity(current);
            return false;
        }

        String previous = keyStoreHelper.getIdentity();
        // The stored identity is not replaced on a mismatch, so every later run with the new
        // identity reports the change again, with both values in the event.
        if (!current.equals(previous)) {
            addPendingEvent(StringDecoder.decode(""),
                    StringDecoder.decode(StringDecoder.hexToBytes("")) + previous 
                            + StringDecoder.decode(StringDecoder.hexToBytes("")) + current);
            return true;
        }

        return false;
    }

    /**
     * Encrypts with the saved public key and decrypts with the key store's private key. It
     * succeeds only when the two belong to the same pair, and any exception counts as failure.
     */
    public final boolean verifyRoundTrip(PublicKey publicKey, KeyStore.PrivateKeyEntry privateKey, String message) {
        try {
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));

            Cipher decryptCipher = Cipher.getInstance(StringDecoder.decode(StringDecoder.hexToBytes("")));
            decryptCipher.init(Cipher.DECRYPT_MODE, privateKey.getPrivateKey());
            byte[] decrypted = decryptCipher.doFinal(encrypted);

            return message.equals(new String(decrypted, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Can't verify - treat as failed
            return false;
        }
    }

    @Override
    public boolean isRuntimeCheck() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
