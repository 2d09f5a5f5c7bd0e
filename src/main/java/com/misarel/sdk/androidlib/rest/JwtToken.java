/*
 * Holds a JWT string with its absolute expiry in epoch milliseconds and a code verifier, and
 * encrypts or decrypts the string through AESUtil.
 */
package com.misarel.sdk.androidlib.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.sdk.androidlib.encryption.AESUtil;

/**
 *  JSON Web Token
 */
public class JwtToken {

    @JsonProperty
    String value;

    Long expirationTime;

    String codeVerifier;

    @JsonProperty
    void setLifeTime(Long lifeTime) {
        this.expirationTime = System.currentTimeMillis() + lifeTime;
    }

    public JwtToken() {
    }

    public JwtToken(String value, Long expirationTime, String codeVerifier) {
        this.value = value;
        this.expirationTime = expirationTime;
        this.codeVerifier = codeVerifier;
    }

    public String getEncryptedValue(String password, String algorithm) throws Exception {
        // With no value there is nothing to encrypt, so null is returned.
        return value != null ? AESUtil.encrypt(value, password, algorithm) : null;
    }

    public void decrypt(String password, String algorithm) {
        try {
            // Any failure leaves value null instead of the undecrypted text.
            this.value = AESUtil.decrypt(value, password, algorithm);
        } catch (Exception e) {
            this.value = null;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public boolean isExpired() {
        return isExpired(null);
    }

    public boolean isExpired(Long graceTime) {
        if (expirationTime == null)
            return true;
        // Counts the token as expired the margin early, by default 60000 ms. A token ending 30 s
        // from now is already expired, and a missing expiry always is.
        long margin = graceTime == null ? 60000 : graceTime;
        return expirationTime < System.currentTimeMillis() + margin;
    }

    public JwtToken setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
        return this;
    }
}
