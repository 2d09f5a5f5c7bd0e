/*
 * Turns a hex string into bytes, XORs each byte with the static key (repeating the key
 * cyclically), then builds a String from the result with the platform charset. decode chains the
 * two steps.
 */
package com.zallador.talsec.security;

public class StringDecoder {
    public static byte[] key = {};

    public static String decode(String str) {
        return xorDecode(hexToBytes(str));
    }

    public static String xorDecode(byte[] bytes) {
        byte[] decoded = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            byte[] keyBytes = key;
            decoded[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(decoded);
    }

    public static byte[] hexToBytes(String str) {
        int length = str.length();
        byte[] bytes = new byte[length / 2];
        int i = 0;
        for (int pos = 0; pos < length; pos += 2) {
            bytes[i] = (byte) (Character.digit(str.charAt(pos), 16) << 4);
            // Each pair of hex digits becomes one byte, with the high digit shifted left by four;
            // for example 4f gives 0x4f.
            bytes[i] = (byte) (Character.digit(str.charAt(pos + 1), 16) + bytes[i]);
            i++;
        }
        return bytes;
    }
}
