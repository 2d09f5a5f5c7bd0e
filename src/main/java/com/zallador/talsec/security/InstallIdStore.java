/*
 * Keeps a per-install random UUID in SecureStorage, generating and saving it on first construction
 * and reading it back afterwards. It also stores an arbitrary byte array as Base64 text. A
 * separate KeyValueStore built in the constructor supplies getKeyValue.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class InstallIdStore extends SecureStorage {
    public static final String LABEL = StringDecoder.decode("");
    public static final String TAG = StringDecoder.xorDecode(StringDecoder.hexToBytes(""));
    public final String installId;
    public final KeyValueStore keyStore;

    public InstallIdStore(Context context) {
        super(context);
        if (!contains(StringDecoder.decode(""))) {
            String uuid = UUID.randomUUID().toString();
            this.installId = uuid;
            put(StringDecoder.decode(""), uuid);
        } else {
            this.installId = get(StringDecoder.decode(""));
        }
        this.keyStore = new KeyValueStore(context, StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public void saveBytes(byte[] bytes) {
        // Flag 2 is Base64.NO_WRAP, so the stored text has no line breaks; loadBytes decodes with
        // the same flag.
        put(StringDecoder.decode(""), Base64.encodeToString(bytes, 2));
    }

    public String getInstallId() {
        return this.installId;
    }

    public byte[] loadBytes() {
        // When nothing is stored, a fresh two-byte array of zeros is returned instead of null.
        return !contains(StringDecoder.decode("")) ? new byte[2] : Base64.decode(get(StringDecoder.xorDecode(StringDecoder.hexToBytes(""))), 2);
    }

    public String getKeyValue() {
        return this.keyStore.getValue();
    }
}
