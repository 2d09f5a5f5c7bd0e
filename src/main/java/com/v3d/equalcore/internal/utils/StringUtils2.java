/*
 * Stateless string helpers: splitting at a character, semicolon escaping with a \N null marker,
 * joining, masking, hex encoding, parsing digit prefixes and salted SHA-256 hashing.
 */
package com.v3d.equalcore.internal.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils2 {


    /**
     * Only the first character of after counts: ("key=value", "=") gives "value". If that
     * character is absent the whole string comes back, since -1 + 1 is 0.
     */
    public static String substringAfter(String string, String after) {
        if(string == null || after == null) {
            return null;
        }

        return TextUtils.substring(string, TextUtils.indexOf(string, after.charAt(0))+1, string.length());
    }

    /**
     * Splits at the first occurrence of before's first character: ("key=value", "=") gives "key".
     * Absent gives null.
     */
    public static String substringBefore(String string, String before) {
        if(string == null || before == null || before.length() == 0) {
            return null;
        }

        int position = TextUtils.indexOf(string, before.charAt(0));
        if(position == -1) {
            return null;
        }

        return TextUtils.substring(string, 0, position);
    }


    public static String escapeSemicolons(String str) {
        // The replacement is an escaped regex dot, so "a;b" becomes "a.b".
        return str.replaceAll(";", "\\.");
    }

    /**
     * Two lowercase digits per byte, zero-padded: {0x0A, 0xFF} gives "0aff".
     */
    public static String toHexString(byte[] array) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            int intVal = array[i] & 0xff;
            if (intVal < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toString(intVal, 16));
        }
        return hexString.toString();
    }

    public static String toSafeString(Object object) {
        return object != null ? escapeSemicolons(String.valueOf(object)) : "\\N";
    }

    public static String toStringOrNull(Object object) {
        return object != null ? String.valueOf(object) : "\\N";
    }

    /**
     * join(",", "a", "b", "c") gives "a,b,c"; null or no args give "".
     */
    public static String join(String delimiter, String... args) {
        StringBuilder result = new StringBuilder();

        if (args == null || args.length == 0) {
            return result.toString();
        }

        for (int i = 0; i < args.length - 1; i++) {
            result.append(args[i]);

            result.append(delimiter);
        }

        result.append(args[args.length - 1]);
        return result.toString();
    }

    public static String maskString(String value) {
        if (value == null) {
            return null;
        }

        int length = value.length();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            builder.append("X");
        }

        return builder.toString();

    }



    /**
     * Needs more than three characters, all digits: "20801" gives 208, while "208" gives null.
     */
    public static Integer parseFirstThreeDigits(final String value) {
        if (TextUtils.isEmpty(value)
                || value.length() <= 3
                || !TextUtils.isDigitsOnly(value)) {
            return null;
        }

        try {
            return Integer.parseInt(value.substring(0, 3));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Parses everything after the first three characters, which need not be digits: "20801" gives
     * 1, and a non-numeric tail gives null.
     */
    public static Integer parseIntAfterPrefix(final String value) {
        if (TextUtils.isEmpty(value)
                || value.length() <= 3) {
            return null;
        }

        try {
            return Integer.parseInt(value.substring(3));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static String empty(int version) { return ""; }

    @Nullable
    public static String sha256Hash(@NonNull String string, @Nullable String salt) throws NoSuchAlgorithmException {
        String algorithm = "SHA-256";
        if (null == salt) {
            salt = "";
        }

        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        byte[] hashByteArray = messageDigest.digest((string + salt).getBytes());

        return StringUtils2.toUpperHex(hashByteArray);
    }

    /**
     * Signum 1 reads the bytes as unsigned, and padding to twice the byte count keeps leading
     * zeros: a 32-byte digest always gives 64 uppercase hex characters.
     */
    private static String toUpperHex(byte[] byteArray) {
        String format = "%0" + byteArray.length * 2 + "X";
        return String.format(format, new BigInteger(1, byteArray));
    }
}
