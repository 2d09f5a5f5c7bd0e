/*
 * Tracks the device's active SIM subscriptions and reports changes to registered callbacks.
 * start() fills the cached list. On API 22 and up it also registers a subscription listener that
 * rebuilds the list, swaps the cache when the list differs, and posts the old and new lists to
 * every callback on the handler. Each list comes from currentSimInformations, which turns each
 * active SubscriptionInfo into a telephony wrapper and runs it through the extractor, or reads one
 * wrapper with no subscription on older APIs. addCallback and removeCallback replay the cache as a
 * change from or to an empty list, so start() should run before callbacks expect data.
 */
package com.v3d.android.library.radio.sim

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.content.ContextCompat

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter
import com.v3d.android.library.core.extensions.post
import com.v3d.android.library.core.provider.InformationProvider
import com.v3d.android.library.core.reflection.ReflectionFactory
import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapperFactory
import com.v3d.android.library.radio.sim.processing.factory.SimExtractorRepository

class SimInformationProvider : InformationProvider<SimInformationProviderCallback> {

    private val telephonyManager: TelephonyManager?
    private val telephonyManagerWrapperFactory: TelephonyManagerWrapperFactory
    /**
     * Read once at construction from the wrapper factory, then passed to every wrapper lookup and
     * to the repository used for extraction.
     */
    private val simSlotCount : Int
    /**
     * Built with the slot count and reflection; its extractor produces every
     * SimInformationExtended returned by currentSimInformations.
     */
    private val simExtractorRepository: SimExtractorRepository
    /**
     * Built without a slot count, because the wrapper factory that reports the slot count needs an
     * extractor first; it is used only for that factory.
     */
    private val defaultSimExtractorRepository: SimExtractorRepository
    private val kpiAnonymousFilter : KpiAnonymousFilter

    /**
     * Null below API 22 or when the service lookup fails; in that case start() registers no
     * listener and changes are never pushed.
     */
    internal val subscriptionManager: SubscriptionManager?
    internal val onSubscriptionsChangedListener: SubscriptionManager.OnSubscriptionsChangedListener?
    internal var _simInformations: MutableList<SimInformationExtended> = mutableListOf()

    /**
     * Re-queries the system on every read instead of returning the cache, so it can differ from
     * what callbacks were last told.
     */
    val simInformations: List<SimInformationExtended>
        get() = currentSimInformations(subscriptionManager).toList()

    constructor (context: Context, @NonNull anonymousFilter: KpiAnonymousFilter): super(context){
        kpiAnonymousFilter = anonymousFilter
        // A nullable cast, so a missing service leaves simStatus() at UNKNOWN.
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        defaultSimExtractorRepository = SimExtractorRepository(context, anonymousFilter)
        telephonyManagerWrapperFactory = TelephonyManagerWrapperFactory(context, defaultSimExtractorRepository.getSimSourceExtractor())
        simSlotCount = telephonyManagerWrapperFactory.getSimSlotCount()
        simExtractorRepository = SimExtractorRepository(context, simSlotCount, anonymousFilter, ReflectionFactory())

        // Subscription-change listeners exist only from API 22; below that both fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            this.subscriptionManager = subscriptionManager
            this.onSubscriptionsChangedListener = object : SubscriptionManager.OnSubscriptionsChangedListener(){
                override fun onSubscriptionsChanged() {
                    super.onSubscriptionsChanged()
                    // The comparison and the cache update happen together under the provider lock.
                    synchronized(this@SimInformationProvider) {
                        val crtSubscriptionInfos: List<SimInformationExtended> = currentSimInformations(subscriptionManager)
                        val prevSubscriptionInfos = _simInformations.toList()
                        // List equality compares element by element, so when every entry is equal
                        // and in the same order, nothing is posted.
                        if (prevSubscriptionInfos != crtSubscriptionInfos) {
                            // The cache is replaced before posting, so a second change arriving
                            // before the posted block runs compares against this list.
                            _simInformations = crtSubscriptionInfos.toMutableList()
                            // Callbacks run on the handler thread rather than the thread that
                            // delivered the change; the two captured lists are snapshots that
                            // later cache swaps cannot alter.
                            handler.post({
                                EQLog.v(TAG, "$this onSimInformationsChanged($prevSubscriptionInfos, $crtSubscriptionInfos)")
                                // Locks on the listener itself, not on the provider
                                synchronized(this) {
                                    for (value: SimInformationProviderCallback in callbacks) {
                                        value.onSimInformationsChanged(prevSubscriptionInfos, crtSubscriptionInfos)
                                    }
                                }
                            }, false)
                        }
                    }
                }
            }
        } else {
            this.subscriptionManager = null
            this.onSubscriptionsChangedListener = null
        }
    }

    /**
     * Same wiring as the other constructor, except the given handler goes to the base class for
     * callback delivery.
     */
    constructor (context: Context, @NonNull anonymousFilter: KpiAnonymousFilter, @NonNull handler: Handler): super(context, handler){
        kpiAnonymousFilter = anonymousFilter
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        defaultSimExtractorRepository = SimExtractorRepository(context, anonymousFilter)
        telephonyManagerWrapperFactory = TelephonyManagerWrapperFactory(context, defaultSimExtractorRepository.getSimSourceExtractor())
        simSlotCount = telephonyManagerWrapperFactory.getSimSlotCount()
        simExtractorRepository = SimExtractorRepository(context, simSlotCount, anonymousFilter, ReflectionFactory())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            this.subscriptionManager = subscriptionManager
            this.onSubscriptionsChangedListener = object : SubscriptionManager.OnSubscriptionsChangedListener(){
                override fun onSubscriptionsChanged() {
                    super.onSubscriptionsChanged()
                    synchronized(this@SimInformationProvider) {
                        val crtSubscriptionInfos: List<SimInformationExtended> = currentSimInformations(subscriptionManager)
                        val prevSubscriptionInfos = _simInformations.toList()
                        if (prevSubscriptionInfos != crtSubscriptionInfos) {
                            _simInformations = crtSubscriptionInfos.toMutableList()
                            handler.post({
                                EQLog.v(TAG, "${this@SimInformationProvider} onSimInformationsChanged($prevSubscriptionInfos, $crtSubscriptionInfos)")
                                // This delivery loop holds the provider monitor, the same lock
                                // that addCallback and removeCallback take through @Synchronized.
                                synchronized(this@SimInformationProvider) {
                                    for (value: SimInformationProviderCallback in callbacks) {
                                        value.onSimInformationsChanged(prevSubscriptionInfos, crtSubscriptionInfos)
                                    }
                                }
                            }, false)
                        }
                    }
                }
            }
        } else {
            this.subscriptionManager = null
            this.onSubscriptionsChangedListener = null
        }
    }


    /**
     * Holding the provider lock keeps the replay from interleaving with a cache swap in the
     * listener.
     */
    @Synchronized
    override fun addCallback(callback: SimInformationProviderCallback): Boolean {
        val callbackAdded = super.addCallback(callback)
        // Membership is checked instead of callbackAdded, so adding a callback that is already
        // registered replays the current list to it again; nothing is replayed while running is
        // false.
        if (callbacks.contains(callback) && running) {
            // On API 22 and up the listener keeps the cache current; below that nothing updates
            // the cache, so the list is queried live.
            val crtSubscriptionInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                _simInformations.toList()
            } else {
                simInformations
            }
            callback.onSimInformationsChanged(emptyList(), crtSubscriptionInfos)
        }

        return callbackAdded
    }

    @Synchronized
    override fun removeCallback(callback: SimInformationProviderCallback): Boolean {
        // A leaving callback gets its last view as removed, from the old list to empty. This has
        // to happen before super.removeCallback, otherwise contains would fail and nothing would
        // be sent.
        if (callbacks.contains(callback) && running) {
            callback.onSimInformationsChanged(_simInformations.toList(), emptyList())
        }

        return super.removeCallback(callback)
    }

    override fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The cache is filled before the listener is registered, so the first change is
            // compared against real data rather than an empty list.
            subscriptionManager?.let {
                _simInformations = currentSimInformations(it).toMutableList()
                it.addOnSubscriptionsChangedListener(onSubscriptionsChangedListener)
            }
        }
    }

    override fun stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager?.removeOnSubscriptionsChangedListener(onSubscriptionsChangedListener)
        }
        // After this, replays and getSubscriptionIdentifier see no SIMs until start() runs again.
        _simInformations.clear()
    }


    /**
     * @param subscriptionManager Needed to retrieve subscription information when possible.
     * @return List of valid sim infos for multi-sim, else a list with at most one element.
     */
    internal fun currentSimInformations(@Nullable subscriptionManager: SubscriptionManager?): List<SimInformationExtended> {
        val authorizedSimInformations = mutableListOf<SimInformationExtended>()
        // Without READ_PHONE_STATE the result is an empty list rather than an error.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && subscriptionManager != null) {
                // A null active-subscription list also yields an empty result.
                subscriptionManager.activeSubscriptionInfoList?.let { infos: List<SubscriptionInfo> ->
                    for (subscriptionInfo: SubscriptionInfo in infos) {
                        val simInformation: SimInformation = SimInformation(subscriptionInfo)
                        // A subscription the factory cannot map to a wrapper for this slot count
                        // is skipped, and the rest are still returned.
                        val wrapper = telephonyManagerWrapperFactory.getTelephonyManagerWrapper(simInformation, simSlotCount)
                                ?: continue
                        authorizedSimInformations.add(simExtractorRepository.getSimSourceExtractor().getSimInformationExtended(wrapper))
                    }
                }
            } else {
                // Older or no-manager path: a single wrapper with no subscription, so the result
                // has at most one entry.
                telephonyManagerWrapperFactory.getTelephonyManagerWrapper(null, simSlotCount)?.let {
                    authorizedSimInformations.add(simExtractorRepository.getSimSourceExtractor().getSimInformationExtended(it))
                }
            }
            EQLog.v(TAG, "Did retrieve current sim informations ($authorizedSimInformations)")
        } else {
            EQLog.v(TAG, "Could not retrieve current sim informations : READ_PHONE_STATE permission not granted")
        }
        return authorizedSimInformations
    }

    override fun requiredPermissions(): Array<String>{
        return arrayOf(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * @param subscriptionIdentifier subscription id to look up, or null for the data enabled subscription
     * @return Returns a simInformationExtended object to a specific subscription or the information from the current active data subscription.
     */
    @SuppressLint("HardwareIds")
    fun simInformationExtended(@Nullable subscriptionIdentifier: Int?) : SimInformationExtended? {
        // Both branches scan a fresh query and return the first match in subscription order, or
        // null when nothing matches, including when permission is missing.
        if(subscriptionIdentifier != null){
            simInformations.forEach{ simInformationExtended: SimInformationExtended ->
                if (simInformationExtended.subscriptionIdentifier == subscriptionIdentifier){
                    return simInformationExtended
                }
            }
        }
        else{
            // With no id, the first SIM with dataEnabled set wins; for example, with two SIMs
            // where only the second has data enabled, the second is returned.
            simInformations.forEach{ simInformationExtended: SimInformationExtended ->
                if (simInformationExtended.dataEnabled) {
                    return simInformationExtended
                }
            }
        }
        return null
    }

    fun getSubscriptionIdentifier(simSlotIndex : Int) : Int?{
        // Reads the cache rather than querying live, so it returns null before start() or after
        // stop().
        var subInformation = _simInformations.toList().find { simInformationExtended : SimInformationExtended ->
            simInformationExtended.slotIndex == simSlotIndex
        }

        return subInformation?.subscriptionIdentifier
    }

    internal fun simStatus(): SimStatus {
        // Reads the state that TelephonyManager reports without a subscription; codes the mapping
        // does not know also become UNKNOWN.
        return telephonyManager?.let {
            SimStatus.getSimStatus(it.simState)
        } ?: SimStatus.UNKNOWN
    }

}
