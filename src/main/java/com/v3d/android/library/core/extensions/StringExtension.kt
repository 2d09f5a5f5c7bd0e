/*
 * Returns the 20-byte SHA-1 digest of the string's UTF-8 bytes, using a fresh MessageDigest per
 * call.
 */
package com.v3d.android.library.core.extensions

import java.security.MessageDigest

fun String.sha1(): ByteArray {
    val instance = MessageDigest.getInstance("SHA-1")
    instance.reset()
    return instance.digest(this.toByteArray())
}
