/*
 * Obtains a device ID result and a fingerprint from the FingerprintJS library and serves them
 * through DeviceIdSource from one shared instance. The constructor starts both requests, and each
 * callback stores its value and counts down a latch of two, so the getters block until both have
 * reported. If setup throws, the latch is drained at once and any value not yet delivered stays
 * null. toString joins all three values into one string.
 */
package com.zallador.talsec.security

import android.content.Context
import com.fingerprintjs.android.fingerprint.DeviceIdResult
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.FingerprinterFactory
import java.util.concurrent.CountDownLatch

class DeviceIdProvider private constructor(context: Context) : DeviceIdSource {

    private var fingerprint: String? = null

    private var deviceIdResult: DeviceIdResult? = null

    // Released once both the device ID and the fingerprint callbacks have fired
    private val readyLatch = CountDownLatch(2)

    companion object Factory {
        private var instance: DeviceIdProvider? = null

        // Builds the instance on the first call only; later calls ignore their context and return
        // the existing object.
        fun getInstance(context: Context): DeviceIdProvider {
            if (instance == null) {
                synchronized(this) {
                    instance = DeviceIdProvider(context)
                }
            }
            return instance!!
        }
    }

    init {
        try {
            val fingerprinter = FingerprinterFactory.create(context)
            fingerprinter.getDeviceId(Fingerprinter.Version.V_3) { result ->
                deviceIdResult = result
                readyLatch.countDown()
            }
            fingerprinter.getFingerprint(Fingerprinter.Version.V_3) {
                fingerprint = it
                readyLatch.countDown()
            }
        } catch (exception: Exception) {
            // Two count-downs stand in for both callbacks so that waiting getters are released; a
            // count-down at zero has no effect.
            readyLatch.countDown()
            readyLatch.countDown()
        }
    }

    override fun getMediaDrmId(): String? {
        // Blocks only while the result is unset; once the latch reaches zero, await returns at
        // once.
        if (deviceIdResult == null) readyLatch.await()
        return deviceIdResult?.mediaDrmId
    }

    override fun getFingerprint(): String? {
        if (fingerprint == null) readyLatch.await()
        return fingerprint
    }

    override fun getAndroidId(): String? {
        if (deviceIdResult == null) readyLatch.await()
        return deviceIdResult?.androidId
    }

    override fun toString(): String {
        // Each absent value is replaced with fallback text instead of appending null.
        return StringBuilder().append(StringDecoder.xorDecode(""))
                .append(getAndroidId() ?: StringDecoder.xorDecode(StringDecoder.hexToBytes("")))
                .append(StringDecoder.xorDecode(StringDecoder.hexToBytes("")))
                .append(getMediaDrmId() ?: StringDecoder.xorDecode(StringDecoder.hexToBytes("")))
                .append(StringDecoder.xorDecode(StringDecoder.hexToBytes("")))
                .append(getFingerprint() ?: StringDecoder.xorDecode(StringDecoder.hexToBytes("")))
                .append(StringDecoder.xorDecode(StringDecoder.hexToBytes("")))
                .toString()
    }
}
