/*
 * Reports uncaught exceptions through the SDK crash reporter once the SDK has started. It then
 * passes them to the wrapped handler so the app still crashes as it would without this handler.
 */
package com.fyber.offerwall

import com.fyber.FairBid
import java.util.concurrent.atomic.AtomicBoolean

class FairBidCrashHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    private val handling = AtomicBoolean(false)

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // The flag is never reset, so only the first uncaught exception on any thread is reported
        // or forwarded; later ones return without doing anything.
        if (handling.compareAndSet(false, true)) {
            try {
                try {
                    if (FairBid.hasStarted()) {
                        with(FairBidSdk) {
                            val adapterPool = getAdapterPool()
                            val crashReporter = getCrashReporter()
                            crashReporter.reportCrash(exception, adapterPool, false, null)
                        }
                    }
                } catch (crashReportingException: Exception) {
                    // Avoid exceptions running on an exception handler when reporting fails
                    crashReportingException.printStackTrace()
                }
            } finally {
                // Ensure other errors continue to crash app naturally
                previousHandler?.uncaughtException(thread, exception)
            }
        }
    }
}
