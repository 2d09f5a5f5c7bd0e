/*
 * Static Java-callable wrappers that pass a Context plus app hashes, allowed package names or
 * allowed stores to Natives.a and return its result: a string-certificate pair or a string, either
 * possibly null.
 */
package com.zallador.talsec.security

import android.util.Pair
import android.content.Context
import com.zallador.talsec_security.security.Natives
import java.security.cert.X509Certificate

object NativeSignatureChecker
{
    @JvmStatic
    fun getAppSignature( context: Context, appHashes: Array<String> ): Pair<String, X509Certificate>? = Natives.a.a( context, appHashes )
    @JvmStatic
    fun getAllowedPackage( context: Context, allowedPkgNames: Array<String> ): String? = Natives.a.b( context, allowedPkgNames )
    @JvmStatic
    fun getAllowedStore( context: Context, allowedStores: Array<String> ): String? = Natives.a.c( context, allowedStores )
}
