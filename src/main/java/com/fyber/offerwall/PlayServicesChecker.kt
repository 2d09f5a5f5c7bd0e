package com.fyber.offerwall

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Utility class for checking if Google Play Services are available.
 */
internal class PlayServicesChecker(private val context: Context) {
    /**
     *  Lazily determines if Google Play Services are available for Android.
     *
     *  @return True if available, False otherwise.
     */
    val playServicesAvailable: Boolean by lazy {
        // Evaluated once on first access and cached. Any result other than SUCCESS counts as
        // unavailable, and later changes are not seen.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
    }
}
