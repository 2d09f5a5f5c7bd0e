/*
 * Exposes a network name as a one-entry map under "network_name".
 */
package com.fyber.offerwall

class NetworkNameProvider(val networkName: String) : Mappable {
    override fun toMap() = mapOf("network_name" to networkName)
}
