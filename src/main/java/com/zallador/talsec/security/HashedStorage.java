/*
 * Key-value storage on top of BaseStorage that writes each entry under a Base64 digest of its key
 * instead of the plain key. Reads try the hashed key first and fall back to the plain key, so
 * entries stored under plain keys stay readable. Construction passes a decoded storage name and
 * the KEYS list to BaseStorage, then deletes a legacy path under the app data directory and
 * removes one hashed entry.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import kotlin.text.Charsets;

public class HashedStorage extends BaseStorage {
    public static final String STORAGE_NAME = StringDecoder.decode("");
    public static final String LEGACY_NAME = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String[] KEYS = {
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
            StringDecoder.decode(StringDecoder.unwrap("")),
    };

    @Override
    public void putHashed(String key, String value) {
        // Writes always use the hashed key, which is the form getHashed checks first.
        super.putHashed(hash(key), value);
    }

    @Override
    public boolean containsHashed(String key) {
        // Goes through getHashed, so a key counts as present if either its hashed or its plain
        // form yields a non-null value.
        return getHashed(key) != null;
    }

    @Override
    public String getHashed(String key) {
        //First, try to get using hashed key
        final String hashed = hash(key);
        // The hashed lookup is used only when hashedKeys already holds the digest. Otherwise the
        // plain key is tried, which covers values stored without hashing.
        if (hashedKeys.contains(hashed)) {
            return super.getHashed(hashed);
        }
        return super.getHashed(key);
    }

    /**
     * The path is the parent of the files directory, then BaseStorage.PATH_SEGMENT, then two
     * decoded names. Files.delete is used from API 26 and File.delete before that.
     */
    public final void deleteLegacyFile(Context context) {
        try {
            final File dataDir = new File(context.getFilesDir().getParent() + BaseStorage.PATH_SEGMENT + StringDecoder.decode("") + StringDecoder.decode(""));
            if (dataDir.exists()) {
                if (Build.VERSION.SDK_INT >= 26) {
                    Files.delete(dataDir.toPath());
                } else {
                    if (!dataDir.delete()) {
                        new SecurityException(-7774, StringDecoder.decode(""));
                    }
                }
            }
        } catch (Exception e) {
            // Every failure is caught, including exceptions from Files.delete, so this cleanup can
            // never make the constructor fail.
            new SecurityException(-7774, StringDecoder.decode(""), e);
        }
    }

    public HashedStorage(Context context) {
        super(context, StringDecoder.decode(""), KEYS);
        deleteLegacyFile(context);
        // The removed key goes through hash first, which matches how putHashed stores entries.
        remove(hash(StringDecoder.decode("")));
    }

    /**
     * Digests the UTF-8 bytes with a decoded algorithm and Base64-encodes the result without line
     * breaks, so the same key always maps to the same stored entry. If the digest cannot be
     * created, the input is returned unchanged and keys then stay plain.
     */
    public static String hash(@NonNull final String digestInput) {
        try {
            MessageDigest digester = MessageDigest.getInstance(StringDecoder.decode(""));
            byte[] digest = digester.digest(digestInput.getBytes(Charsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return digestInput;
        }
    }
}
