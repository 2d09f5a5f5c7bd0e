/*
 * Encrypts with AES in CBC mode and PKCS5 padding, under a 256-bit key that PBKDF2 derives from a
 * fixed prefix plus the caller's kek and a fresh random 16-byte salt. Each call also draws a fresh
 * 16-byte IV. The output is unpadded URL-safe Base64 of salt, then IV, then ciphertext, and
 * decrypt splits those same offsets back out to derive the key again. Both sides must use the same
 * PBKDF2 variant, and a null algorithm picks one by API level. Data encrypted with the null
 * default on API 26 or later therefore derives a different key under the null default on an older
 * device.
 */
package com.misarel.sdk.androidlib.encryption;

import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

public class AESUtil
{
    /**
     * Prepended to every kek before key derivation, so changing it makes every earlier ciphertext
     * undecryptable.
     */
    private static final String OBFUSCATOR = "FzM1ETto8h7msM90";

    public static String getDefaultAlgorithm()
    {
        String algorithm;
        // API 26 (O) and above use the SHA-256 variant, and earlier levels use SHA-1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) algorithm = "PBKDF2WithHmacSHA256";
        else algorithm = "PBKDF2WithHmacSHA1";
        return algorithm;
    }

    /**
     * Pins the SHA-1 variant, so the result decrypts with "PBKDF2WithHmacSHA1" on any API level
     * instead of depending on the device default.
     */
    public static String encryptSha1(String inputData, String kek) throws Exception
    {
        return encrypt(inputData, kek, "PBKDF2WithHmacSHA1");
    }
    public static String encryptSha1(byte[] data, String kek) throws Exception
    {
        return encrypt(data, kek, "PBKDF2WithHmacSHA1");
    }

    public static String encrypt(String inputData, String kek, String algorithm) throws Exception
    {
        // Converts with the platform default charset, the same one that new String uses in
        // decrypt.
        return encrypt(inputData.getBytes(), kek, algorithm);
    }
    public static String encrypt(byte[] data, String kek, String algorithm) throws Exception
    {
        // Salt and IV are new on every call, so encrypting the same input twice gives different
        // output.
        final byte[] salt = generateRandomBytes(16);
        final byte[] IV = generateRandomBytes(16);
        if(algorithm == null) algorithm = getDefaultAlgorithm();

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey sKey = createSecretKey(OBFUSCATOR + kek, salt, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(IV);
        cipher.init(Cipher.ENCRYPT_MODE, sKey, ivSpec);

        // Concatenate everything: salt, IV, ciphertext
        final byte[] result = ArrayUtils.addAll(salt, ArrayUtils.addAll(IV, cipher.doFinal(data)));
        // Example: a 5-byte input pads to one 16-byte block, giving 16 + 16 + 16 = 48 bytes, which
        // become 64 Base64 characters.
        return new String(Base64.encode(result, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
    }

    public static String decrypt(String encryptedData, String kek, String algorithm) throws Exception
    {
        final byte[] eData = Base64.decode(encryptedData, Base64.NO_PADDING | Base64.URL_SAFE);
        // These offsets must match the layout encrypt writes: bytes 0 to 15 are the salt, 16 to 31
        // the IV and the rest the ciphertext.
        final byte[] salt = Arrays.copyOfRange(eData, 0, 16);
        final byte[] IV = Arrays.copyOfRange(eData, 16, 32);
        if(algorithm == null) algorithm = getDefaultAlgorithm();

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey sKey = createSecretKey(OBFUSCATOR + kek, salt, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(IV);
        cipher.init(Cipher.DECRYPT_MODE, sKey, ivSpec);

        byte[] ciphertext = Arrays.copyOfRange(eData, 32, eData.length);
        // A wrong kek or algorithm usually shows up as an exception from doFinal rather than as
        // wrong text.
        return new String(cipher.doFinal(ciphertext));
    }

    public static SecretKey createSecretKey(String password, byte[] salt, String hashingAlgorithm) throws Exception
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(hashingAlgorithm);
        // Each call runs 65536 iterations to produce a 256-bit key, and this derivation is most of
        // the cost of encrypt and decrypt.
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
        // The derived bytes are wrapped again as an "AES" key so the cipher accepts them.
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }

    public static byte[] generateRandomBytes(int byteLength)
    {
        final byte[] result = new byte[byteLength];
        // A new SecureRandom is created on every call.
        new SecureRandom().nextBytes(result);
        return result;
    }
}
