/*
 * Formats a byte array as lowercase hexadecimal, two digits per byte, so bytes 0x0A and 0xFF give
 * "0aff".
 */
package com.v3d.android.library.core.extensions

import okhttp3.internal.and

fun ByteArray.toStringValue(): String {
    val sb = StringBuilder()
    for (i in 0..(size - 1)) {
        val macByte = this[i] and 0xff
        if (macByte <= 0xF) {
            sb.append("0")
        }
        sb.append(macByte.toString(16))
    }
    return sb.toString()
}
