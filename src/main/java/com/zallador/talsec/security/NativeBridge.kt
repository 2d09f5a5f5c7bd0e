/*
 * Exposes four static entry points for Java callers, each passing its call and any argument
 * straight to Natives and returning the result unchanged.
 */
package com.zallador.talsec.security

import com.zallador.talsec_security.security.Natives

object NativeBridge {
    @JvmStatic
    fun getNativeValues(): Array<String>? = Natives.d()

    @JvmStatic
    fun isNativeActive(): Boolean = Natives.h()

    @JvmStatic
    fun getNativeLevel(): Int = Natives.i()

    @JvmStatic
    fun checkApks(apks: Array<String>): Boolean = Natives.a(apks)
}
