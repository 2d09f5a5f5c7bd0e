/*
 * Static Java-callable entry that passes data, endpoint, API key and directory to Natives.a,
 * returning its bytes.
 */
package com.zallador.talsec.security

import com.zallador.talsec_security.security.Natives

object NativeReporter
{
    @JvmStatic
    fun sendData( data: String, endpointUrl: String?, apiKey: String?, dir: String? ): ByteArray = Natives.a.a( data, endpointUrl, apiKey, dir )
}
