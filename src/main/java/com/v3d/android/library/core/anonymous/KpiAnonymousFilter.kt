/*
 * Decides whether KPI fields should be anonymized, from a global anonymous switch plus a list of
 * field names exempt from it. The constructor turns each known name into an AnonymousFilter value
 * and logs and drops any unknown name. shouldBeAnonymous then returns false if any field passed to
 * it is in that list, and returns the switch otherwise.
 */
package com.v3d.android.library.core.anonymous

import com.v3d.android.library.logger.EQLog

class KpiAnonymousFilter(private val anonymous: Boolean, filters : List<String> = emptyList()) {

    companion object {

        private const val TAG = "KpiAnonymousFilter"

        const val FIELD_IP_PRIVATE = "ip_private"
        const val FIELD_IP_PUBLIC = "ip_public"
        const val FIELD_MSISDN = "msisdn"
        const val FIELD_PHONE_NUMBER = "phone_number"
        const val FIELD_UID = "uid"
        const val FIELD_IMEI = "imei"
        const val FIELD_IMSI = "imsi"
        const val FIELD_SSID = "ssid"
        const val FIELD_BSSID = "bssid"
        const val FIELD_ADVERTISING_ID = "advertising_id"
        const val FIELD_WIFI_DEVICE_MAC_ADDRESS = "wifi_device_mac_address"
        const val FIELD_SHORT_CODE = "short_code"

    }

    /**
     * Filled only in init; a name repeated in the input list is added again.
     */
    private val _anonymousFilters = mutableListOf<AnonymousFilter>()

    init {
        // Names must match the constants exactly, case included.
        filters.forEach({
            when(it){
                FIELD_IP_PRIVATE -> _anonymousFilters.add(AnonymousFilter.IP_PRIVATE)
                FIELD_IP_PUBLIC -> _anonymousFilters.add(AnonymousFilter.IP_PUBLIC)
                FIELD_MSISDN -> _anonymousFilters.add(AnonymousFilter.MSISDN)
                FIELD_PHONE_NUMBER -> _anonymousFilters.add(AnonymousFilter.PHONE_NUMBER)
                FIELD_UID -> _anonymousFilters.add(AnonymousFilter.UID)
                FIELD_IMEI -> _anonymousFilters.add(AnonymousFilter.IMEI)
                FIELD_IMSI -> _anonymousFilters.add(AnonymousFilter.IMSI)
                FIELD_SSID -> _anonymousFilters.add(AnonymousFilter.SSID)
                FIELD_BSSID -> _anonymousFilters.add(AnonymousFilter.BSSID)
                FIELD_ADVERTISING_ID -> _anonymousFilters.add(AnonymousFilter.ADVERTISING_ID)
                FIELD_WIFI_DEVICE_MAC_ADDRESS -> _anonymousFilters.add(AnonymousFilter.WIFI_DEVICE_MAC_ADDRESS)
                FIELD_SHORT_CODE -> _anonymousFilters.add(AnonymousFilter.SHORT_CODE)
                else -> EQLog.d(TAG, "$it is not a anonymous filter")

            }
        })
    }

    /**
     * Returns a new copy on each read, so changes to the result never reach the stored list.
     */
    val anonymousFilters : List<AnonymousFilter>
        get() = _anonymousFilters.toList()

    /**
     * With anonymous = true and filters ["ssid"], shouldBeAnonymous(SSID, IMEI) is false and
     * shouldBeAnonymous(IMEI) is true; with anonymous = false the result is false whatever is
     * passed, and with no arguments it is the switch itself.
     */
    fun shouldBeAnonymous(vararg filters: AnonymousFilter) : Boolean
    {
        if(anonymous )
        {
            filters.forEach({
                if(anonymousFilters.contains(it))
                    // Non-local return from the forEach lambda, which leaves shouldBeAnonymous at
                    // the first exempt field.
                    return false
            })
        }

        return anonymous
    }
}
