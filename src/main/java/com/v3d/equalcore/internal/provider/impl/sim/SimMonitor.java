package com.v3d.equalcore.internal.provider.impl.sim;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.impl.sim.info.RawSim;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.info.source.RawSimCollector;
import com.v3d.equalcore.internal.utils.OptionalValue;

/*
 * This class is used to monitor the state of a SIM card.
 *
 * It asynchronously monitors the state of a sim card by listening to the ServiceState phone state.
 * It also sends callback if some of the fields of a SIM card changed.
 *
 */
class SimMonitor {

    /**
     * The telephony manager holder
     */
    @NonNull
    private final SimTelephony kpiPart;

    /**
     * The RawSimCollector
     */
    @NonNull
    private final RawSimCollector<SimTelephony> simSource;

    /**
     * The Information wrapper
     */
    @NonNull
    private final SimInformationWrapper rawSource;

    /**
     * The kpi part holder
     */
    @NonNull
    private final EQSimKpiPart kpiPartHolder;

    /**
     * The listener to call when SIM states changed
     */
    @NonNull
    private final SimChangeListener listener;

    /**
     * the preference storage to use
     */
    @NonNull
    private final SimPreferenceStore simInfoProvider;

    /**
     * The identifier, may be null
     */
    @Nullable
    private final SimIdentifier simIdentifier;

    /**
     * the PhoneState listener to listen in order to update SIM state
     */
    @NonNull
    private final PhoneStateListener serviceStateListener;

    /**
     * The MSISDN overridden value
     */
    @Nullable
    private final String msisdnOverride;

    /**
     * Creates a fresh EQSimKpiPart for each monitor, so monitors never share one holder.
     */
    SimMonitor(@NonNull SimTelephony kpiPart,
                      @NonNull RawSimCollector<SimTelephony> simSource,
                      @NonNull SimInformationWrapper rawSource,
                      @NonNull SimPreferenceStore simInfoProvider,
                      @NonNull SimChangeListener listener, @Nullable String msisdnOverride){
        this(kpiPart, simSource, rawSource, new EQSimKpiPart(), simInfoProvider, listener, msisdnOverride);
    }

    /**
     * Lets tests inject the holder. The SIM identifier is read from kpiPart once here and stays
     * fixed for the monitor's lifetime.
     */
    @VisibleForTesting
    SimMonitor(@NonNull SimTelephony kpiPart,
                      @NonNull RawSimCollector<SimTelephony> simSource,
                      @NonNull SimInformationWrapper rawSource, @NonNull EQSimKpiPart kpiPartHolder,
                      @NonNull SimPreferenceStore simInfoProvider,
                      @NonNull SimChangeListener listener, @Nullable String msisdnOverride) {

        this.kpiPart = kpiPart;
        this.simSource = simSource;
        this.rawSource = rawSource;
        this.kpiPartHolder = kpiPartHolder;
        this.listener = listener;
        this.simInfoProvider = simInfoProvider;
        this.msisdnOverride = msisdnOverride;
        this.simIdentifier = kpiPart.getSimIdentifier();

        // Every service state change triggers a full re-collection of the SIM, not only of the
        // changed fields.
        serviceStateListener = new PhoneStateListener() {

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                updateSimState();
            }
        };
    }



    /**
     * Start monitoring the sim.
     * <ul>
     *     <li>Update the local states</li>
     *     <li>Get the saved info</li>
     *     <li>register a callback to TelephonyManager to get information updates</li>
     * </ul>
     */
    public void start(){
        // Runs before registering so the holder is filled even when no listener can be registered
        // below.
        updateSimState();
        // Start listening for service states
        TelephonyManager subTelephonyManager = kpiPart.getSubTelephonyManager();
        // There is no per-subscription manager when no identifier was given or on API 24 and
        // below. The state is then only read once, here, and never refreshed.
        if (subTelephonyManager != null) {
            subTelephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    /**
     * Stop the monitoring
     */
    public void stop(){
        TelephonyManager subTelephonyManager = kpiPart.getSubTelephonyManager();
        if (subTelephonyManager != null) {
            // Mirrors start(). Without a per-subscription manager nothing was registered, so there
            // is nothing to remove.
            subTelephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * A null oldInfo never equals newInfo, so the first reading is always saved and notified. The
     * info is saved before the listener runs, so a listener reading the store sees the new value.
     */
    void notifySimChanged(@Nullable SimSubscriberInfo oldInfo, @NonNull SimSubscriberInfo newInfo){
        // Check if something has changed
        if(!newInfo.equals(oldInfo)){
            //Save and notify
            simInfoProvider.saveSimInfo(newInfo);
            listener.onSimChanged(oldInfo, newInfo);

        }
    }

    @Nullable
    private Boolean isVoiceSubscription(int subId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // From API N on, the system default subscription ids are compared directly with this
            // SIM's id.
            return subId == SubscriptionManager.getDefaultVoiceSubscriptionId();
        } else {
            // Below N the comparison is by reference, so it is true only when the wrapper returns
            // this same SimIdentifier instance.
            OptionalValue<SimIdentifier> simIdentifierOptionalValue = rawSource.getSimByImsi();
            if (simIdentifierOptionalValue.isPresent()) {
                SimIdentifier chosenSim = simIdentifierOptionalValue.orElse(SimIdentifier.empty);
                return (chosenSim == simIdentifier);
            }
        }
        // Null means the preference is unknown, which differs from false.
        return null;
    }

    @Nullable
    private Boolean isSmsSubscription(int subId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return subId == SubscriptionManager.getDefaultSmsSubscriptionId();
        } else {
            OptionalValue<SimIdentifier> simIdentifierOptionalValue = rawSource.getSimByMnc();
            if (simIdentifierOptionalValue.isPresent()) {
                SimIdentifier chosenSim = simIdentifierOptionalValue.orElse(SimIdentifier.empty);
                return (chosenSim == simIdentifier);
            }
        }
        return null;
    }

    @Nullable
    private Boolean isDataSubscription(int subId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return subId == SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            OptionalValue<SimIdentifier> simIdentifierOptionalValue = rawSource.getSimByMcc();
            if (simIdentifierOptionalValue.isPresent()) {
                SimIdentifier chosenSim = simIdentifierOptionalValue.orElse(SimIdentifier.empty);
                return (chosenSim == simIdentifier);
            }
        }
        return null;
    }

    private void updateSimState(){
        // Resolves every registered source against this SIM's telephony holder on each call.
        RawSim raw = simSource.collect(kpiPart);

        // Without an identifier, the subscription, preference and slot fields keep whatever the
        // holder already held.
        if (simIdentifier != null) {
            EQLog.i("SIM-SLOT-MONITORING",
                    "Slot : " + simIdentifier.getSlotIndex() + ", subscription ID : " + simIdentifier.getSubscriptionId()
                            + " | " + raw);
            int subId = simIdentifier.getSubscriptionId();
            // Set the subscription id
            kpiPartHolder.setSubscriptionId(subId);
            // Set data preference :
            kpiPartHolder.setUserPreferenceData(isDataSubscription(subId));
            // Set message preference :
            kpiPartHolder.setUserPreferenceMessage(isSmsSubscription(subId));
            // Set voice preference :
            kpiPartHolder.setUserPreferenceVoice(isVoiceSubscription(subId));

            kpiPartHolder.setSlotNumber(simIdentifier.getSlotIndex());
        }


        // Only these statuses carry SIM identity and lead to a change check. Any other status
        // clears the fields and never saves or notifies.
        switch (raw.getStatus()){
            case READY:
            case NETWORK_LOCKED:
            case PIN_REQUIRE:
            case PUK_REQUIRE:
                // Detect SIM change :
                kpiPartHolder.setStatus(raw.getStatus());
                kpiPartHolder.setOperatorLabel(raw.getOperatorLabel());
                // Integer.valueOf drops leading zeros, e.g. an MNC of "01" becomes 1. A
                // non-numeric string throws NumberFormatException.
                kpiPartHolder.setMcc(raw.getMcc() != null ? Integer.valueOf(raw.getMcc()) : null);
                kpiPartHolder.setMnc(raw.getMnc() != null ? Integer.valueOf(raw.getMnc()) : null);
                kpiPartHolder.setImsi(raw.getImsi());
                // A non-null override always replaces the MSISDN read from the SIM.
                kpiPartHolder.setMsisdn(msisdnOverride == null? raw.getMsisdn() : msisdnOverride);
                // Built from the values just written to the holder, so the stored copy is compared
                // in the same form.
                SimSubscriberInfo current = new SimSubscriberInfo(kpiPartHolder.getProtoMcc(),
                        kpiPartHolder.getProtoMnc(),
                        kpiPartHolder.getProtoImsi(),
                        kpiPartHolder.getProtoMsisdn());

                // Check, compare and register
                SimSubscriberInfo stored = simInfoProvider.loadSimInfo();

                // NotifyChanges
                notifySimChanged(stored, current);

                break;
            case ABSENT:
            case UNKNOWN:
            default:
                kpiPartHolder.setStatus(raw.getStatus());
                kpiPartHolder.setOperatorLabel(null);
                // This also clears the slot number set above for an identified SIM.
                kpiPartHolder.setSlotNumber(null);
                kpiPartHolder.setMcc(null);
                kpiPartHolder.setMnc(null);
                kpiPartHolder.setImsi(null);
                kpiPartHolder.setMsisdn(null);
                break;
        }
    }

    /**
     * Returns the live holder, which every update mutates in place.
     */
    @NonNull
    public EQSimKpiPart getKpiPart() {
        return kpiPartHolder;
    }

    /**
     * An interface to receive modification callback
     */
    interface SimChangeListener {

        /**
         * Called when sim info changed
         * @param oldSubscriberInfo the old value, may be null
         * @param newSimSubscriberInfo the new value
         */
        void onSimChanged(@Nullable SimSubscriberInfo oldSubscriberInfo, @NonNull SimSubscriberInfo newSimSubscriberInfo);

    }
}
