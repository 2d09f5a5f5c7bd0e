/*
 * Exposes promise-based AES/CBC encryption and decryption to JavaScript under the name Math, plus
 * an HMAC-SHA256 helper. Most entry points derive both cipher inputs from orderPass: the string
 * with uppercase letters removed is the key, and the first 16 characters left after removing
 * digits are the IV. calculateLocal and decalculateLocal instead carry the key and IV inside the
 * text itself. Every method either resolves a map or rejects with the caught exception.
 */
package com.alvelix.id.math;

import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MathModule extends ReactContextBaseJavaModule {
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    private static final String CHARSET_ALGORITHM = "UTF-8";
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Overwritten by each constructor call, so it refers to the most recently created module's
     * context.
     */
    private static ReactApplicationContext reactContext;

    /**
     * Static and shared across instances; every successful call replaces it with its latest
     * output.
     */
    private static String calculateResult = "";
    private static String calculateHashResult = "";

    public MathModule(ReactApplicationContext context){
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "Math";
    }

    @ReactMethod
    public void extractLogin(String orderData, String orderPass, final Promise promise){
        final WritableMap map = Arguments.createMap();
        try{
            // The key and IV both come from orderPass, so orderData must have been encrypted with
            // that same pair; a wrong pair usually fails the padding check and rejects.
            String identifier = extractIdentifier(orderPass);
            String stringIdentifier = extractStringIdentifier(orderPass);
            String result = decalculate(orderData, identifier, stringIdentifier);
            map.putString("result", result);
            calculateResult = result;
            promise.resolve(map);
        }catch (Exception e){
            promise.reject(e);
        }
    }


    @ReactMethod
    public void calculateLocal(String orderData, String orderPass, final Promise promise){
        final WritableMap map = Arguments.createMap();
        try{
            String quotation = getRandomQuotation();
            // If orderPass is shorter than 32 characters, random letters pad it; since that key
            // cannot be rebuilt later, it is written into the output.
            String identifier = getRandomIdentifier(orderPass);
            String result = calculate(orderData, identifier, quotation);
            // The output is 32 key characters, then 16 IV characters, then Base64 ciphertext,
            // which matches the offsets that decalculateLocal splits on.
            String resultFinal = identifier + quotation + result;
            map.putString("result", resultFinal);
            calculateResult = result;
            promise.resolve(map);
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void decalculateLocal(String orderEncript, final Promise promise){
        final WritableMap map = Arguments.createMap();
        try{
            Integer KEY_LENGTH_IN_BYTES = 32;
            Integer QUOTATION_LENGTH_IN_BYTES = 16;

            Integer RANGE_1 = KEY_LENGTH_IN_BYTES + QUOTATION_LENGTH_IN_BYTES;
            Integer RANGE_2 = KEY_LENGTH_IN_BYTES;

            Integer total_length = orderEncript.length();

            // Input shorter than 48 characters cannot hold both key and IV, so it is rejected
            // before substring would throw.
            if(total_length < (KEY_LENGTH_IN_BYTES + QUOTATION_LENGTH_IN_BYTES)){
                promise.reject(new Exception("error"));
            }else{
                // Characters 32 to 47 are the IV and characters 0 to 31 are the key; everything
                // from 48 on is the ciphertext.
                String quotation = orderEncript.substring(RANGE_2, RANGE_1);
                String identifier = orderEncript.substring(0, RANGE_2);
                String textCipher = orderEncript.substring(RANGE_1);
                String result = decalculate(textCipher, identifier, quotation);
                map.putString("result", result);
                calculateResult = result;
                promise.resolve(map);
            }
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void calculateHashMath(String hashLocale, String accessToken, String orderData, String orderPass, final Promise promise){
        final WritableMap map = Arguments.createMap();
        try{
            String identifier = extractIdentifier(orderPass);
            String stringIdentifier = extractStringIdentifier(orderPass);

            // Both values are decrypted with the same key and IV; the decrypted token then becomes
            // the HMAC key used to sign hashLocale.
            String text = decalculate(accessToken, identifier, stringIdentifier);

            String orderDataResult = decalculate(orderData, identifier, stringIdentifier);

            String result = calculateHash(hashLocale, text);
            map.putString("resultHash", result);
            map.putString("resultFormula", orderDataResult);


            calculateHashResult = result;
            promise.resolve(map);
        }catch (Exception e){
            promise.reject(e);
        }
    }


    @ReactMethod
    public void calculateMath(String json, String orderData, String orderPass, final Promise promise){
        final WritableMap map = Arguments.createMap();
        try{
            String quotation = getRandomQuotation();
            // The random IV is returned as Base64 of its 16 hex characters, so the caller can
            // decrypt the data later.
            String quotationBase64 = Base64.encodeToString(quotation.getBytes(), Base64.DEFAULT);

            // The decrypted orderData serves as the AES key, so its plaintext must be 16, 24 or 32
            // bytes, otherwise cipher init throws and the promise rejects.
            String encode = decalculate(orderData, extractIdentifier(orderPass), extractStringIdentifier(orderPass));

            String result = calculate(json, encode, quotation);
            map.putString("data", result);
            map.putString("quotation", quotationBase64);
            calculateResult = result;
            promise.resolve(map);
        }catch (Exception e){
            promise.reject(e);
        }
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns negative bytes into 0 to 255; for example 0xA7 gives 167, whose high
            // nibble 10 maps to 'A' and low nibble 7 maps to '7'.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static String getRandomQuotation(){
        // Eight random bytes become 16 hex characters, and their 16 ASCII bytes match the AES
        // block size that the IV needs.
        byte bytes[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(bytes);
        return bytesToHex(bytes);
    }

    private static String getRandomIdentifier(String identifierBase64){
        String identifier;
        Integer LENGTH = 32;
        Integer currentLength;

        currentLength = identifierBase64.length();

        // Longer input is cut to 32 characters; a 20-character input instead gets 12 random
        // letters appended.
        if(currentLength >= LENGTH){
            identifier = identifierBase64.substring(0, LENGTH);
        }else{
            Integer lengthRandom = LENGTH - currentLength;
            String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            StringBuilder result = new StringBuilder();
            Random random = new SecureRandom();
            while( result.length() < lengthRandom ) { // length of the random string.
                // nextFloat returns a value in [0,1), so the index stays within 0 to 51.
                int index = (int)(random.nextFloat() * characters.length());
                result.append(characters.charAt(index));
            }
            identifier = identifierBase64.concat(result.toString());
        }

        return identifier;
    }

    private static String extractIdentifier(String orderPass){
        // Only uppercase ASCII letters are removed, so "aB3cD9" becomes "a3c9"; the result must
        // have a valid AES key length.
        return orderPass.replaceAll("[A-Z]","");
    }

    private static String extractStringIdentifier(String orderPass){
        // Removing digits from "aB3cD9" leaves "aBcD"; if fewer than 16 characters remain,
        // substring throws and the caller rejects.
        String result = orderPass.replaceAll("[0-9]","");
        Integer LENGTH_RANDOM = 16;
        return result.substring(0,LENGTH_RANDOM); //Se debe enviar la semilla truncada en 16 bytes
    }


    private String calculateHash(String message, String hashMathVerificationToken) throws Exception{
        String HMAC_ALGORITHM = "HmacSHA256";
        Mac sha256_HMAC = null;
        sha256_HMAC = Mac.getInstance(HMAC_ALGORITHM);

        SecretKeySpec secret_key = new SecretKeySpec(hashMathVerificationToken.getBytes(), HMAC_ALGORITHM);
        sha256_HMAC.init(secret_key);

        // HMAC-SHA256 yields 32 bytes, which DEFAULT Base64 encodes as 44 characters followed by a
        // newline.
        return Base64.encodeToString(sha256_HMAC.doFinal(message.getBytes()), Base64.DEFAULT); // Calculo.
    }

    public static String calculate(String text, String secretKey, String quotation) throws Exception{
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), KEY_ALGORITHM);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(quotation.getBytes()));
        byte[] encrypted = cipher.doFinal(text.getBytes());
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String decalculate(String text, String secretKey, String quotation) throws Exception{
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), KEY_ALGORITHM);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(quotation.getBytes()));
        // The input must be Base64 ciphertext; PKCS7 padding is checked and stripped here, so a
        // wrong key or IV usually throws.
        byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        // convert bytes to String
        return new String(decrypted, CHARSET_ALGORITHM);
    }
}
