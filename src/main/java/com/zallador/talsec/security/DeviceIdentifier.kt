/*
 * Supplies the Android ID, MediaDrm ID and a device fingerprint from the FingerprintJS library
 * through DeviceIdProvider, as one shared instance. The constructor starts two asynchronous
 * library requests whose callbacks store their results and each count down a shared latch. Getters
 * block on that latch while their value is still unset. If starting the requests throws, the latch
 * is forced to zero so getters return null instead of waiting.
 */
package com.zallador.talsec.security

import android.content.Context
import com.fingerprintjs.android.fingerprint.DeviceIdResult
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.Fingerprinter.Version
import com.fingerprintjs.android.fingerprint.FingerprinterFactory
import java.util.concurrent.CountDownLatch

class DeviceIdentifier private constructor ( context: Context ) : DeviceIdProvider
{
    companion object
    {
        private var instance: DeviceIdentifier? = null

        // Only the first call builds the instance; later calls return that same object and ignore
        // their context argument.
        fun getInstance( context: Context ): DeviceIdentifier
        {
            if ( instance == null )
            {
                synchronized( this )
                {
                    instance = DeviceIdentifier( context )
                }
            }
            return instance!!
        }
    }

    private val readyLatch = CountDownLatch( 2 ) //2 async functions async listeners
    private var deviceIdResult: DeviceIdResult? = null
    private var fingerprint: String? = null

    init {
        try
        {
            val fingerprinter = FingerprinterFactory.create( context )
            // The V_3 callbacks may run on another thread, so results reach the getters only
            // through the latch.
            fingerprinter.getDeviceId( Version.V_3 ) {
                    deviceIdRes: DeviceIdResult ->
                deviceIdResult = deviceIdRes
                readyLatch.countDown()
            }
            fingerprinter.getFingerprint( Version.V_3 ) {
                    fingerprintRes ->
                fingerprint = fingerprintRes
                readyLatch.countDown()
            }
        }
        catch ( e: Exception)
        {
            // On failure the loop below counts down once for every value from zero up to the
            // current count, which drives the latch to zero even if one callback already ran.
            MessageResolver.resolve("")
            MessageResolver.resolve("")
            (0.toLong()..( readyLatch.count )).forEach { _ -> readyLatch.countDown()}
        }
    }

    override fun getAndroidId(): String?
    {
        // The await has no timeout and waits for both callbacks, not only the device-ID one.
        if ( deviceIdResult == null ) readyLatch.await()
        return deviceIdResult?.androidId
    }

    override fun getFingerprint(): String?
    {
        if ( fingerprint == null ) readyLatch.await()
        return fingerprint
    }

    override fun getMediaDrmId(): String?
    {
        if ( deviceIdResult == null ) readyLatch.await()
        return deviceIdResult?.mediaDrmId
    }

    override fun toString(): String
    {
        // Each value is fetched twice, once for the null test and once to append, and either fetch
        // may block; a resolved placeholder stands in for null.
        return StringBuilder().also {
            it.append( MessageResolver.resolve("") )
            it.append( if ( getAndroidId() == null ) MessageResolver.resolve( MessageResolver.transform("") ) else getAndroidId() )
            it.append( MessageResolver.resolve(MessageResolver.transform("")) )
            it.append( if ( getMediaDrmId() == null ) MessageResolver.resolve( MessageResolver.transform("") ) else getMediaDrmId() )
            it.append( MessageResolver.resolve(MessageResolver.transform("")) )
            it.append( if(getFingerprint() == null) MessageResolver.resolve( MessageResolver.transform("")) else getFingerprint()  )
            it.append( MessageResolver.resolve(MessageResolver.transform("")) )
        }.toString()
    }
}
