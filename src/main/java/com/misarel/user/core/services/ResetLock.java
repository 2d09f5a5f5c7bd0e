/*
 * A Jackson-mapped body that is sent with the lock type, code, image and expiry, and read back
 * with the email filled in. The four-argument constructor sets every field but email; the empty
 * one lets Jackson build an answer.
 */
package com.misarel.user.core.services;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.user.api.LockType;

/**
 * A request to mail the user the code that resets a lock; the answer names the address it went
 * to.
 */
public class ResetLock implements RestObject {
    @JsonProperty LockType lockType;
    @JsonProperty String code;
    @JsonProperty byte[] image;
    @JsonProperty Long validUntil;
    @JsonProperty String email;

    public ResetLock() {
    }

    public ResetLock(LockType lockType, String code, byte[] image, Long validUntil) {
        this.lockType = lockType;
        this.code = code;
        this.image = image;
        this.validUntil = validUntil;
    }
}
