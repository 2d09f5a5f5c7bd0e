/*
 * All behaviour is inherited; the private constructor only stops instances of this subclass from
 * being created.
 */
package com.misarel.mx.java.encryption;

/**
 * BCrypt password hashing (hashpw, gensalt, checkpw) under the library's own name; the
 * implementation is jBCrypt's.
 */
public final class BCrypt extends org.mindrot.jbcrypt.BCrypt
{
    private BCrypt() {}
}
