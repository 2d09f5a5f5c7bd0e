/*
 * Exposes three JVM-static Boolean checks, each passing through the result of one Natives call
 * unchanged.
 */
package com.zallador.talsec.security

import com.zallador.talsec_security.security.Natives

internal object NativeChecks2 {

    @JvmStatic
    fun isNativeFirstCheck(): Boolean {
        return Natives.c()
    }

    @JvmStatic
    fun isNativeSecondCheck(): Boolean {
        return Natives.j()
    }

    @JvmStatic
    fun isNativeThirdCheck(): Boolean {
        return Natives.l()
    }

}
