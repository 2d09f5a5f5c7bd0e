/*
 * Reads the subscriber id (IMSI) through the TelephonyManager behind a wrapper, and returns null
 * whenever the read is not allowed or fails.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class ImsiSimExtractor(context: Context) : SimExtractor<String?>(context) {

    /**
     * Needs READ_PHONE_STATE; the platform may still refuse the read (SecurityException), which
     * gives null like a missing permission.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    override fun extract(source: TelephonyManagerWrapper): String? {
        return try {
            // Checked first, so that without the permission the telephony call is never made.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Also null when getTelephonyManager yields no manager for this source.
                getTelephonyManager(source)?.subscriberId
            } else {
                null
            }
        } catch (ex: Throwable) {
            null
        }
    }
}
