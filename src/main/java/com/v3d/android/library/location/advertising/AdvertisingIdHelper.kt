/*
 * Fetches the advertising identifier through Google Play services. It returns null when ad
 * tracking is limited, when the client class is absent, when any call fails, or when a main-thread
 * lookup exceeds one second. Main-thread calls run the lookup on a single background thread and
 * wait for it. Other threads call it directly.
 */
package com.v3d.android.library.location.advertising

import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AdvertisingIdHelper {

    private val executorService = Executors.newSingleThreadExecutor()

    fun getAdvertisingId(context: Context): String? {
        return getAdvertisingId(context = context, timeout = 1, timeUnit = TimeUnit.SECONDS)
    }

    private fun getAdvertisingId(context: Context, timeout: Long, timeUnit: TimeUnit): String? {
        val adIdCallable = Callable<String?> { fetchAdvertisingId(context) }
        var adId: String? = null
        try {
            adId = if (Looper.getMainLooper() == Looper.myLooper()) { // Main thread
                executorService.submit(adIdCallable).get(timeout, timeUnit)
            } else { // Not main thread
                adIdCallable.call()
            }
        } catch (ignored: Exception) {
        }
        return adId
    }

    private fun fetchAdvertisingId(context: Context): String? {
        try {
            // Throws when the Play services ads client is not on the classpath, and the catch
            // below maps that to null.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (!adInfo.isLimitAdTrackingEnabled) {
                return adInfo.id
            }
        } catch (ignored: Exception) {
        }
        return null
    }

}
