/*
 * Derives a repeatable name-based UUID from a user key. The fixed namespace UUID is written out as
 * 16 big-endian bytes and the key's bytes are appended. The SHA-1 digest of that buffer then gets
 * version and variant bits and is read back as a UUID, so the same key always yields the same
 * UUID.
 */
package com.misarel.sdk.javalib.uuid;

import java.security.MessageDigest;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;

public class UUIDService {
    private static final UUID  uuid_namespace_misarelUserKey = UUID.fromString("f3ebf276-1147-4083-81ad-76f621d0e758");


    public static UUID getUuidFromGlobalUserKey(String key) {
        // key.getBytes() uses the platform default charset, so a key with non-ASCII characters can
        // give different UUIDs on different platforms; a null key throws here.
        byte[] dataToHashArray = ArrayUtils.addAll(toBytes(uuid_namespace_misarelUserKey),key.getBytes());
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(dataToHashArray);
            hash = digest.digest();
            // set version 5 and the IETF variant bits
            hash[6] = (byte)(hash[6] & 15);
            hash[6] = (byte)(hash[6] | 80);
            hash[8] = (byte)(hash[8] & 63);
            hash[8] = (byte)(hash[8] | 128);
        } catch (Exception e) {
            // If SHA-1 cannot be obtained, falls back to the MD5-based version 3 UUID of the same
            // bytes, which differs from the normal result.
            return UUID.nameUUIDFromBytes(dataToHashArray);
        }
        return fromBytes(hash);
    }

    /**
     * Packs bytes 0-7 into the high long and bytes 8-15 into the low long, most significant first,
     * so only the first 16 of the 20 digest bytes are used.
     */
    private static UUID fromBytes(byte[] data) {
        long msb = 0L;
        long lsb = 0L;

        int i;
        for(i = 0; i < 8; ++i) {
            msb = msb << 8 | (long)(data[i] & 255);
        }

        for(i = 8; i < 16; ++i) {
            lsb = lsb << 8 | (long)(data[i] & 255);
        }

        return new UUID(msb, lsb);
    }


    private static byte[] toBytes(UUID uuid) {
        byte[] out = new byte[16];
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();

        int i;
        for(i = 0; i < 8; ++i) {
            out[i] = (byte)((int)((msb >> 8 * (7 - i)) & 255L));
        }

        for(i = 8; i < 16; ++i) {
            out[i] = (byte)((int)((lsb >> 8 * (15 - i)) & 255L));
        }

        return out;
    }

}
