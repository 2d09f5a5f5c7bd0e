package com.v3d.android.library.radio.radio

import android.content.Context
import android.os.Handler

import androidx.annotation.VisibleForTesting

import com.v3d.android.library.core.OpenForTesting
import com.v3d.android.library.core.extensions.post
import com.v3d.android.library.core.provider.InformationProvider
import com.v3d.android.library.core.reflection.ReflectionFactory
import com.v3d.android.library.radio.radio.model.RadioInformation
import com.v3d.android.library.radio.radio.processing.factory.RadioProcessorRepository
import com.v3d.android.library.radio.sim.SimInformation
import com.v3d.android.library.radio.sim.SimInformationProvider
import com.v3d.android.library.radio.sim.SimInformationProviderCallback

/**
 * This class is able to retrieve [RadioInformation] instances related to multiple SIM slots by use of a [SimInformationProvider].
 *
 * @constructor Creates an instance with desired properties.
 * @param context The context to be used.
 * @param simInformationProvider The [SimInformationProvider] to be used for SIM details retrieval.
 * @see RadioInformationProviderCallback
 */
@OpenForTesting
class RadioInformationProvider : InformationProvider<RadioInformationProviderCallback>,
        SimInformationProviderCallback, RadioInformationProviderCallback {

    // <editor-fold description="Members">
    /**
     * The [SimInformationProvider] to be used for SIM details retrieval.
     */
    private val simInformationProvider: SimInformationProvider

    /**
     * The [ReflectionFactory] to be used.
     */
    private val reflectionFactory = ReflectionFactory()

    /**
     * The [RadioProcessorRepository] to be used.
     */
    private val radioProcessorRepository : RadioProcessorRepository = RadioProcessorRepository(reflectionFactory)

    /**
     * The [CarrierAggregation4GBroadcastReceiver] instance to be used.
     */
    private val carrierAggregation4GBroadcastReceiver : CarrierAggregation4GBroadcastReceiver

    /**
     * The [RadioSimInformationProvider]s [Map] wrt their [SimInformation]s.
     */
    @VisibleForTesting
    internal val radioSimInformationProviders : MutableMap<SimInformation, RadioSimInformationProvider>  = mutableMapOf()
    // </editor-fold>

    // <editor-fold desc="Constructor">
    /**
     * Creates an instance of {@link RadioInformationProvider}.
     * @param context The context to be used.
     * @param simInformationProvider The {@link simInformationProvider} to be used for SIM details retrieval.
     */
    constructor(context : Context, simInformationProvider : SimInformationProvider) : super(context) {
        this.simInformationProvider = simInformationProvider
        this.carrierAggregation4GBroadcastReceiver = CarrierAggregation4GBroadcastReceiver(context)
    }

    /**
     * Creates an instance of {@link RadioInformationProvider}.
     * @param context The context to be used.
     * @param simInformationProvider The {@link simInformationProvider} to be used for SIM details retrieval.
     * @param handler The {@link Handler} to be used.
     */
    constructor(context : Context, simInformationProvider : SimInformationProvider, handler : Handler) : super(context, handler) {
        this.simInformationProvider = simInformationProvider
        this.carrierAggregation4GBroadcastReceiver = CarrierAggregation4GBroadcastReceiver(context)
    }
    // </editor-fold>

    // <editor-fold description="Override">
    /**
     * @see InformationProvider.start
     */
    override fun start() {
        // The receiver is registered before this instance subscribes to SIM changes, because every
        // RadioSimInformationProvider built in addCallback(callback, simInformation) is given this
        // receiver.
        carrierAggregation4GBroadcastReceiver.registerReceiver()
        simInformationProvider.addCallback(this)
    }

    override fun needSoftReboot(): Boolean {
        // This is true as soon as one per-SIM provider needs a soft reboot. An empty map gives
        // false.
        return radioSimInformationProviders.any { it.value.needSoftReboot() }
    }

    override fun softReboot() {
        // The base soft reboot runs first. Then only the per-SIM providers that report a need are
        // rebooted, and the others keep their state.
        super.softReboot()

        radioSimInformationProviders
                .filter { it.value.needSoftReboot() }
                .forEach { (_, radioSimInformationProvider) -> radioSimInformationProvider.softReboot()  }
    }

    /**
     * @see InformationProvider.stop
     */
    override fun stop() {
        // Teardown runs in the reverse order of start(): SIM updates stop before the shared
        // receiver is unregistered.
        this.simInformationProvider.removeCallback(this)
        carrierAggregation4GBroadcastReceiver.unregisterReceiver()
    }

    /**
     * Method used to add a [RadioInformationProviderCallback] to a [RadioInformationProvider].
     * @param radioInformationProviderCallback The [RadioInformationProviderCallback] to be added.
     * @return A {@link Boolean} to tell if the [RadioInformationProviderCallback] has been added or not.
     */
    @Synchronized
    override fun addCallback(radioInformationProviderCallback: RadioInformationProviderCallback) : Boolean {
        val result = super.addCallback(radioInformationProviderCallback)

        // A callback added while running gets the current state right away, as a change from an
        // empty list. It gets one call per SIM provider, so two SIMs give two calls.
        if(running) {
            // Push current RadioInformations.
            radioSimInformationProviders
                    .toMap()
                    .mapValues { it.value }
                    .forEach { (_, radioSimInformationProvider) ->
                        radioInformationProviderCallback.onRadioInformationsChanged(listOf(), radioSimInformationProvider.radioInformations)
                    }
        }

        return result
    }

    /**
     * Method used to remove a [RadioInformationProviderCallback] from a [RadioInformationProvider].
     * @param radioInformationProviderCallback The [RadioInformationProviderCallback] to be removed.
     * @return A {@link Boolean} to tell if the [RadioInformationProviderCallback] has been removed or not.
     */
    @Synchronized
    override fun removeCallback(radioInformationProviderCallback: RadioInformationProviderCallback): Boolean {

        // Before detaching, the callback gets every current entry as a change to an empty list, so
        // it sees everything disappear. This must run before super.removeCallback.
        if(running) {
            // Push current RadioInformations (but empty).
            radioSimInformationProviders
                    .toMap()
                    .mapValues { it.value }
                    .forEach { (_, radioSimInformationProvider) ->
                        radioInformationProviderCallback.onRadioInformationsChanged(radioSimInformationProvider.radioInformations, listOf())
                    }
        }

        return super.removeCallback(radioInformationProviderCallback)
    }

    /**
     * Method used to add a [RadioInformationProviderCallback] to a [RadioInformationProvider].
     * @param radioInformationProviderCallback The [RadioInformationProviderCallback] to be added.
     * @param simInformation The [SimInformation] instance wrt which to subscribe the [RadioInformationProviderCallback].
     */
    @Synchronized
    fun addCallback(radioInformationProviderCallback: RadioInformationProviderCallback, simInformation : SimInformation) {
        // Providers are keyed by the whole SimInformation, not only its subscriptionIdentifier.
        // Repeated calls with an equal key reuse one provider rather than creating another.
        var radioSimInformationProvider = this.radioSimInformationProviders[simInformation]

        if(null == radioSimInformationProvider) {
            radioSimInformationProvider = RadioSimInformationProvider(
                    context,
                    radioProcessorRepository,
                    carrierAggregation4GBroadcastReceiver,
                    simInformationProvider,
                    simInformation.subscriptionIdentifier,
                    reflectionFactory)

            this.radioSimInformationProviders[simInformation] = radioSimInformationProvider
        }

        radioSimInformationProvider.addCallback(radioInformationProviderCallback)
    }

    /**
     * Method used to remove a [RadioInformationProviderCallback] from a [RadioInformationProvider].
     * @param radioInformationProviderCallback The [RadioInformationProviderCallback] to be removed.
     * @param simInformation The [SimInformation] instance wrt which to unsubscribe the [RadioInformationProviderCallback].
     */
    @Synchronized
    fun removeCallback(radioInformationProviderCallback: RadioInformationProviderCallback, simInformation: SimInformation) {
        val simInformationKey =
                if (this.radioSimInformationProviders.containsKey(simInformation)) simInformation
                else this.radioSimInformationProviders.keys.firstOrNull { it.subscriptionIdentifier == simInformation.subscriptionIdentifier } ?: simInformation
        val radioSimInformationProvider = this.radioSimInformationProviders[simInformationKey]

        if(null != radioSimInformationProvider) {

            // Removing is a no-op when no provider exists for this SIM.
            radioSimInformationProvider.removeCallback(radioInformationProviderCallback)

            val otherCallbacks =
                    radioSimInformationProvider
                            .callbacks

            // This instance is registered on each per-SIM provider by onSimInformationsChanged.
            // Once it is the only listener left, it is detached too, so the provider no longer has
            // an internal subscriber holding it.
            val noOtherThanThisCallback = otherCallbacks.size == 1 && otherCallbacks.contains(this)
            if (noOtherThanThisCallback) {
                radioSimInformationProvider.removeCallback(this)
            }

            // The entry is dropped only once the provider no longer runs. A provider that still
            // runs keeps its map entry.
            if (!radioSimInformationProvider.running) {
                this.radioSimInformationProviders.remove(simInformationKey)
            }
        }
    }

    /**
     * Method used to retrieve the Radio Informations which subscription ID = subscriptionIdentifier.
     * @param subscriptionIdentifier Optional value corresponding to the hosting [SubscriptionInfo].
     * @return List of [RadioInformation] objects.
     */
    fun radioInformations(subscriptionIdentifier : Int? = null): List<RadioInformation> {
        // A null identifier gathers entries from every SIM. Otherwise only providers whose key has
        // that subscriptionIdentifier contribute. With two SIMs holding 2 and 3 entries, null
        // gives 5. The result is a read-only copy.
        return mutableListOf<RadioInformation>().apply {
           (if(null == subscriptionIdentifier) {
                radioSimInformationProviders
                        .toMap()
                        .mapValues { it.value }
                        .map { it.value }
            } else {
                radioSimInformationProviders
                        .toMap()
                        .mapValues { it.value }
                        .filter { subscriptionIdentifier == it.key.subscriptionIdentifier }
                        .values }).forEach {
               addAll(it.radioInformations)
            }
        }.toList()
    }

    /**
     * Override which is used to listen to [SimInformation]s status changes.
     * @param previousSimInformations The previous [List] of [SimInformation]s.
     * @param currentSimInformations The current [List] of [SimInformation]s.
     */
    override fun onSimInformationsChanged(previousSimInformations: List<SimInformation>, currentSimInformations: List<SimInformation>) {
        // The diff runs on the handler, and SIMs that are gone are removed before new ones are
        // added. SIMs are matched only by subscriptionIdentifier. Previous ids {1, 2} and current
        // ids {2, 3} remove 1, add 3, and leave 2 untouched.
        handler.post({
            previousSimInformations
                    .filter { !containsSimInformation(currentSimInformations, it) }
                    .forEach { removeCallback(this, it) }

            currentSimInformations
                    .filter { !containsSimInformation(previousSimInformations, it) }
                    .forEach { addCallback(this, it) }
        }, false)
    }

    /**
     * A method used to tell if the specified [List] of [SimInformation]s contains a [SimInformation]
     * whose SIM Subscription Id equals that of the specified [SimInformation].
     * @param simInformationList The [List] of [SimInformation]s to be used.
     * @param simInformation The [SimInformation] to be used.
     */
    @VisibleForTesting
    internal fun containsSimInformation(simInformationList: List<SimInformation>, simInformation : SimInformation) : Boolean {
        simInformationList.forEach {
            // Only subscriptionIdentifier is compared, so a SimInformation whose other fields
            // changed still counts as present.
            if(it.subscriptionIdentifier == simInformation.subscriptionIdentifier) {
                return true
            }
        }

        return false
    }

    /**
     * Override which is used to listen to [RadioInformation] status changes.
     * @param previousRadioInformations The previous [List] of [RadioInformation]s.
     * @param currentRadioInformations The current [List] of [RadioInformation]s.
     */
    override fun onRadioInformationsChanged(previousRadioInformations: List<RadioInformation>, currentRadioInformations: List<RadioInformation>) {
        handler.post({
            // Dispatch is reposted to the handler and holds the same monitor as the @Synchronized
            // methods. This keeps the fan-out from interleaving with callback addition or removal.
            synchronized(this) {
                callbacks.forEach {
                    it.onRadioInformationsChanged(previousRadioInformations, currentRadioInformations)
                }
            }
        }, false)
    }
    // </editor-fold>
}
