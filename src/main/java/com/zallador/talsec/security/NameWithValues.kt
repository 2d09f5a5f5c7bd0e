/*
 * Holds a name with an optional array of values; Arrays.toString renders a null array as null.
 */
package com.zallador.talsec.security

import java.util.Arrays

data class NameWithValues(val name: String, val value: Array<String>?) {

    override fun toString(): String {
        return StringDecoder.xorDecode("") + name +
                StringDecoder.xorDecode(StringDecoder.hexToBytes("")) + Arrays.toString(value) + ""
    }

}
