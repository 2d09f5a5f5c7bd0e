/*
 * Gives Java callers static entry points for native checks, each returning whatever the matching
 * Natives.a member returns.
 */
package com.zallador.talsec.security

import com.zallador.talsec_security.security.Natives

object NativeChecks
{
    @JvmStatic
    fun verifyApks( apks: Array<String> ): Boolean = Natives.a.a( apks )
    @JvmStatic
    fun getHashes(): Array<String>? = Natives.a.d()
    @JvmStatic
    fun checkIntegrity(): Boolean = Natives.a.h()
    @JvmStatic
    fun getStatus(): Int = Natives.a.i()
}
