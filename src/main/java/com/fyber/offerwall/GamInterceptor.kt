/*
 * Keeps GAM ad metadata per (ad type, instance id) pair and hands it to metadata callbacks,
 * whichever side arrives first. A request with no stored metadata parks its callback in
 * pendingCallbacks. A later storeMetadataForInstance answers that waiting callback instead of
 * caching the value. Otherwise the value is cached in metadataByInstance for future requests. Both
 * maps are plain LinkedHashMaps with no synchronization here. The reflection helpers walk fields
 * of an AdActivity down to an ad object and read an ad type string, returning null on any failure.
 */
package com.fyber.offerwall

import android.app.Activity
import android.util.Log

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.utils.DeviceUtils
import com.fyber.fairbid.mediation.Network
import com.google.android.gms.ads.AdActivity

object GamInterceptor : AbstractInterceptor() {

    private val wasInjected: Boolean = true

    override fun getNetwork() = Network.GAM.canonicalName

    override fun getWasInjected(): Boolean {
        return wasInjected
    }

    val metadataByInstance = LinkedHashMap<Pair<Constants.AdType, String>, String>()
    val pendingCallbacks = LinkedHashMap<Pair<Constants.AdType, String>, MetadataStore.MetadataCallback>()

    override fun getMetadataForInstanceInternal(
        adType: Constants.AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback
    ) {
        val key = adType to instanceId
        // A null or empty cached value both count as missing, so the request waits rather than
        // succeeding with empty metadata.
        metadataByInstance[key].let {
            if (it.isNullOrEmpty()) {
                val message = "There was no metadata for $key at this time. Waiting for a callback"
                if (DebugLogging.isEnabled) Log.i("Snoopy", message)

                // Replaces any callback already waiting for the same key, so only the latest
                // caller is ever answered.
                pendingCallbacks[key] = callback
            } else {
                // The cached entry is not removed, so repeated requests for the same key keep
                // succeeding with the same metadata.
                callback.onSuccess(MetadataReport(null, it))
                pendingCallbacks.remove(key)
            }
        }
    }

    override fun storeMetadataForInstance(
        adType: Constants.AdType,
        instanceId: String,
        metadata: String?
    ) {
        // When this network and format is not enabled, the metadata is dropped and any waiting
        // callback is left unanswered.
        if (!AdTransparency.instance.metadata.forNetworkAndFormat(Network.GAM, adType)) {
            return
        }
        val key = adType to instanceId
        // A waiting callback is answered directly with this value, or with an error when the value
        // is null or empty. In that case the value is not cached.
        pendingCallbacks[key].let {
            if (it != null) {
                if (metadata.isNullOrEmpty()) {
                    it.onError(MissingMetadataException.adNotInterceptedException)
                } else {
                    it.onSuccess(MetadataReport(null, metadata))
                }

                if (pendingCallbacks.remove(key) != null) {
                    return
                }
            }
        }

        // Null or empty metadata never overwrites an earlier cached value.
        if (metadata.isNullOrEmpty()) return
        metadataByInstance[key] = metadata
    }

    internal var deviceUtils: DeviceUtils by MutableLazy { DeviceUtils.getInstance() }

    // Walks the ad activity's internal fields down to its ad object
    fun extractAdData(activity: Activity): Any? {
        if (activity !is AdActivity) return null
        // Any exception along the field chain is logged and turned into a null result.
        return runCatching {
            val delegate = ReflectionUtils.getFieldValue("zza", activity)
            // The second "zza" field is looked up on the superclass of the delegate's class, not
            // on the delegate's own class.
            val field = ReflectionUtils.findField(delegate?.javaClass?.superclass, "zza")
            ReflectionUtils.getFieldValue("c", field?.get(delegate))
        }.onFailure {
            if (DebugLogging.isEnabled) {
                Log.e("Snoopy", "GAMInterceptor - Impossible to extract data from ad", it)
            }
        }.getOrNull()
    }

    fun extractNestedAd(ad: Any?): Any? {
        return runCatching {
            ReflectionUtils.getFieldValue("a", ReflectionUtils.getFieldValue("d", ad))
        }.onFailure {
            if (DebugLogging.isEnabled) {
                Log.e("Snoopy", "GAMInterceptor - Impossible to extract data from ad", it)
            }
        }.getOrNull()
    }

    fun extractAdType(adClass: Any?): String? {
        // Tries "z" first, then "x". The first read that throws nothing is returned, even if it is
        // null. A non-String value fails the cast and moves on to the next name.
        for (fieldName in listOf("z", "x")) {
            try {
                val adTypeString: String? = ReflectionUtils.getFieldValue(fieldName, adClass) as String?
                return adTypeString
            } catch (e: Exception) {
                val message = "GAMInterceptor - Failed to extract ad type from property $fieldName in the webview"
                if (DebugLogging.isEnabled) Log.e("Snoopy", message, e)
            }
        }
        return null
    }
}
