/*
 * Pairs a name with an optional string array; toString prints the array's contents, or null.
 */
package com.zallador.talsec.security

data class NativeConfig(
        val name: String,
        val value: Array<String>?
)
{
    override fun toString(): String
    {
        return MessageResolver.resolve("") + name + MessageResolver.resolve( MessageResolver.transform("") ) + value?.contentToString() + ""
    }
}
