/*
 * Relays interstitial lifecycle events from the AdRequestController base to app listeners. Each
 * notify method turns the numeric placement id into a string and calls the same event on the
 * primary listener, then on the secondary one. A listener whose get() yields null is skipped for
 * that event. Both come from one ListenerHandler.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService

class InterstitialEventRelay(
        autoRequestController: AutoRequestController,
        executorService: ScheduledExecutorService,
        uiThreadExecutor: UiThreadExecutor,
        fullscreenAdCloseTimestampTracker: FullscreenAdCloseTracker,
        userSessionTracker: UserSessionTracker,
        listenerHandler: ListenerHandler,
) : AdRequestController(
        Constants.AdType.INTERSTITIAL,
        autoRequestController,
        executorService,
        uiThreadExecutor,
        fullscreenAdCloseTimestampTracker,
        userSessionTracker
) {
    /**
     * Both fields refer to the same handler. They differ only in what is read from it: the primary
     * path reads listener and the secondary path reads secondaryListener.
     */
    val primaryListenerHandler: ListenerHandler = listenerHandler
    val secondaryListenerHandler: ListenerHandler = listenerHandler

    /**
     * Example: id 7 with available false calls onUnavailable("7") on each listener present,
     * primary first.
     */
    override fun notifyAvailability(id: Int, available: Boolean) {
        primaryListenerHandler.listener.get()?.let {
            if (available) it.onAvailable(id.toString())
            else it.onUnavailable(id.toString())
        }

        secondaryListenerHandler.secondaryListener.get()?.let {
            if (available) it.onAvailable(id.toString())
            else it.onUnavailable(id.toString())
        }
    }

    /**
     * The same ImpressionData object is passed to both listeners.
     */
    override fun notifyShowFailure(id: Int, impressionData: ImpressionData) {
        primaryListenerHandler.listener.get()?.onShowFailure(id.toString(), impressionData)
        secondaryListenerHandler.secondaryListener.get()?.onShowFailure(id.toString(), impressionData)
    }

    override fun notifyShow(id: Int, impressionData: ImpressionData) {
        primaryListenerHandler.listener.get()?.onShow(id.toString(), impressionData)
        secondaryListenerHandler.secondaryListener.get()?.onShow(id.toString(), impressionData)
    }

    override fun notifyClick(id: Int) {
        primaryListenerHandler.listener.get()?.onClick(id.toString())
        secondaryListenerHandler.secondaryListener.get()?.onClick(id.toString())
    }

    override fun notifyHide(id: Int) {
        primaryListenerHandler.listener.get()?.onHide(id.toString())
        secondaryListenerHandler.secondaryListener.get()?.onHide(id.toString())
    }

    /**
     * Unlike the show events, request start and the click and hide events carry only the id
     * string.
     */
    override fun notifyRequestStart(id: Int) {
        primaryListenerHandler.listener.get()?.onRequestStart(id.toString())
        secondaryListenerHandler.secondaryListener.get()?.onRequestStart(id.toString())
    }

}
