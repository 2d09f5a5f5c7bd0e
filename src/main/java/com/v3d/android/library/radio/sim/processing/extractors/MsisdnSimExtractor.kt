/*
 * Reads the phone number from the TelephonyManager that getTelephonyManager resolves for the
 * wrapper, but only when the app holds at least one of the phone or SMS read permissions. Any
 * error from the permission check or the read becomes null.
 */
package com.v3d.android.library.radio.sim.processing.extractors

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper
import com.v3d.android.library.radio.sim.processing.abstracts.SimExtractor

internal class MsisdnSimExtractor(context: Context) : SimExtractor<String?>(context) {

    /**
     * READ_PHONE_NUMBERS is added to the list only from API 28 (P); older versions check
     * READ_PHONE_STATE and READ_SMS alone.
     */
    private val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_SMS
        )
    } else {
        arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS)
    }

    @SuppressLint("HardwareIds")
    override fun extract(source: TelephonyManagerWrapper): String? {
        return try {
            // A single granted permission is enough to attempt the read.
            val hasValidPermissions = permissions.any {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }

            if (hasValidPermissions) {
                // If getTelephonyManager yields null, the result is null as well.
                getTelephonyManager(source)?.line1Number
            } else {
                null
            }
        } catch (ex: Throwable) {
            // Catching Throwable turns a SecurityException or any other error raised by
            // line1Number into a null result.
            null
        }
    }
}
