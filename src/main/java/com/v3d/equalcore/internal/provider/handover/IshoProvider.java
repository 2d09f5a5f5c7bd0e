/*
 * Detects handovers in which the network generation changes between two radio snapshots, reports
 * each one as a KPI and records it. onEnable runs only when location permissions are granted and
 * the config is active; it opens the database and creates one HandoverTracker per SIM slot.
 * onKpiEvent routes radio-bearer changes to the tracker for the event's slot and passes call start
 * and end ids to every tracker. Trackers call back onPairReady with a first and last snapshot. The
 * pair is checked for valid network states, a known generation, a generation change and a database
 * duplicate; if it passes, an EQIshoKpi typed VOICE or DATA is built and the handover is stored.
 * onDisable closes the database and clears the call id.
 */
package com.v3d.equalcore.internal.provider.handover;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.ticket.EQPermissionsGroup;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TimestampMapCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiBaseFull;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQIshoKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQIshoKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallHangup;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStarted;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Class used to calculate ISHO.
 */

public class IshoProvider extends KpiProvider<TimestampMapCriteria>
        implements KpiProviderCallback, HandoverTracker.PairCallback {

    /**
     * Checked by onEnable before anything starts, and returned as the provider's required
     * permissions.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Null until onEnable succeeds and again after onDisable. While it is null, detectIsho reports
     * no ISHO and insertNewIsho stores nothing.
     */
    private
    @Nullable
    IshoDatabase ishoDatabase;

    /*
     * Contained handover detectors.
     * One for each SIM card.
     * Key = slot index
     */
    private @NonNull
    HashMap<Integer, HandoverTracker> slotDetectors;
    //Provides the SIM identifiers
    @NonNull
    private final SimInformationWrapper simProvider;

    /**
     * The same service instance given to the superclass as providerManager. It is used to update
     * and notify providers and is handed to each HandoverTracker.
     */
    @NonNull private final KpiProviderService providerManager2;
    //Holds the current call id, if we have any
    private @Nullable Long callId = null;

    /**
     * The database and trackers are not created here. They only exist once onEnable has run with
     * permissions granted and the config active.
     */
    public IshoProvider(@NonNull Context context,
                        @NonNull TimestampMapCriteria tmc,
                        @NonNull KernelManager kernelManager,
                        @NonNull PermissionChecker permissionChecker,
                        @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                        @NonNull SimInformationWrapper simProvider,
                        @NonNull KpiProviderService providerManager,
                        @NonNull LocationClient locationClient,
                        @NonNull Looper looper) {
        super(context, tmc, kernelManager,permissionChecker, providerManager, locationClient,
                looper ,snapshotCallback, 3);
        this.ishoDatabase = null;
        this.slotDetectors = new HashMap<>();
        this.simProvider = simProvider;
        this.providerManager2 = providerManager;
    }

    /**
     * Checks run cheapest first. A null old radio part, as in a first snapshot, or a null new one
     * gives false before any database lookup in detectIsho.
     */
    private boolean hasDetectedIsho(EQRadioKpiPart oldRadioInfo, EQRadioKpiPart newRadioBearerInfo) {
        EQLog.d("V3D-EQ-ISHO-SLM", "hasDetectIsho(" + oldRadioInfo + " / " + newRadioBearerInfo + ")");

        if (oldRadioInfo == null) return false;
        if (newRadioBearerInfo == null) {
            EQLog.w("V3D-EQ-ISHO-SLM", "Can't happen but the new radio is empty");
            return false;
        }

        // The new state is passed first, matching the "New" and "Previous" log messages inside
        // areNetworkStatesValid.
        if (!areNetworkStatesValid(newRadioBearerInfo.getNetState(), oldRadioInfo.getNetState())) {
            return false;
        }

        // Only the new generation is checked here. An old generation of UNKNOWN still differs from
        // any known one, so detectIsho treats that as a switch.
        if (!isKnownGeneration(newRadioBearerInfo.getTechnology().getGeneration())) {
            return false;
        }

        // Check switch of generation and return a result
        return detectIsho(oldRadioInfo, newRadioBearerInfo, ishoDatabase);
    }

    /**
     * Always returns newSnapshot whether or not an ISHO was found. onPairReady ignores that return
     * value.
     */
    private EQSnapshotKpi receiveNewInformation(@NonNull EQSnapshotKpi oldSnapshot,
                                                 @NonNull EQSnapshotKpi newSnapshot,
                                                 @Nullable Long callId) {
        EQLog.e("V3D-EQ-ISHO-SLM", "receiveNewInformation() "
                + oldSnapshot.getRadioInfo() + " || "
                + newSnapshot.getRadioInfo() + " || callId = " + callId);
        if (hasDetectedIsho(oldSnapshot.getRadioInfo(), newSnapshot.getRadioInfo())) {
            // The call id comes from the tracker's pair rather than this.callId, so the VOICE or
            // DATA type follows the id the tracker held for that pair.
            EQKpiBaseFull kpiBase = populateKpi(oldSnapshot, newSnapshot, callId);
            EQLog.i("V3D-EQ-ISHO-SLM", "Detect ISHO type: " + this.callId);
            EQLog.d("V3D-EQ-ISHO-SLM", "EQIshoKpi Description : " + kpiBase.toString());

            collectGps(kpiBase);
            // The record is stored only after detection, so a later identical old/new cell pair is
            // rejected as a duplicate by isDuplicateIsho.
            insertNewIsho(newSnapshot.getTimeStamp(), oldSnapshot.getRadioInfo(),
                    newSnapshot.getRadioInfo());

        }
        return newSnapshot;
    }

    /**
     * Follows the location permission group. When it is granted and the provider is not running,
     * it starts; otherwise onDisable runs, which only closes a database that is non-null.
     */
    @Override
    public void onInit() {
        EQLog.i("V3D-EQ-ISHO-SLM", "alertPermissionsChange()");
        /* When permission state change, update services status */
        if (permissionChecker.isGroupGranted(EQPermissionsGroup.PERMISSION_GROUP_LOCATION)) {
            if (!running.get()) {
                onEnable();
            }
        } else {
            onDisable();
        }
    }

    @Override
    public String[] getRequiredPermissions2() {
        return LOCATION_PERMISSIONS;
    }

    @Override
    public boolean isEnabledByConfig() {
        return getConfig().isActive();
    }

    @Override
    public void onEnable() {
        EQLog.v("V3D-EQ-ISHO-SLM", "startProvider for Isho SLM");
        // The running guard stops a second call from opening another database and rebuilding the
        // trackers.
        if(running.get()) {
            EQLog.w("V3D-EQ-ISHO-SLM", "ISHO service is already running");
            return;
        }
        if(permissionChecker.arePermissionsGranted(LOCATION_PERMISSIONS)){
            if(isEnabledByConfig()){
                // Init database
                ishoDatabase = new IshoDatabase(getAppContext());
                //Create handover tracker for each SIM card
                for(SimIdentifier simIdentifier : simProvider.getSimIdentifiers()){
                    // Trackers are keyed by slot index, so a SIM with a slot index already in the
                    // map replaces that tracker. Each tracker gets the config timestamp and this
                    // provider as its pair callback.
                    this.slotDetectors.put(simIdentifier.getSlotIndex(),
                            new HandoverTracker(simIdentifier, providerManager2, this, getConfig().getTimestamp()));
                }

                providerManager2.updateProviders(this);
                //Start it
                running.set(true);
            } else {
                EQLog.d("V3D-EQ-ISHO-SLM", "ISHO service can't start");
            }
        }else {
            EQLog.i("V3D-EQ-ISHO-SLM", "Miss ACCESS_COARSE_LOCATION and/or ACCESS_FINE_LOCATION permission to run properly");
        }
    }

    @Override
    public void onDisable() {
        EQLog.v("V3D-EQ-ISHO-SLM", "stopProvider for ISHO SLM, release resources");
        // Providers are notified before the database is closed. slotDetectors is not cleared, so a
        // later onEnable overwrites its entries slot by slot.
        providerManager2.notifyProviders(this);

        //Close database
        if(ishoDatabase != null){
            ishoDatabase.close();
        }
        
        //Reset variables
        running.set(false);
        ishoDatabase = null;
        // Clearing callId means later snapshots are forwarded to trackers without a call id until
        // a new call starts.
        callId = null;
    }

    private boolean isDuplicateIsho(EQRadioKpiPart old, EQRadioKpiPart newRadio,
                                    @NonNull IshoDatabase database) {
        EQLog.v("V3D-EQ-ISHO-SLM", "Detect if ISHO is a duplicate or not");

        // When duplicate checking is disabled in the config, this returns false, so every
        // generation switch is reported.
        if (getConfig().isEnabled()) {
            int count = getConfig().getCount();
            IshoRecord isho = new IshoRecord();
            isho.getNewCell().copyFrom(newRadio);
            isho.getOldCell().copyFrom(old);
            // The record here takes the radio part's timestamp, while insertNewIsho stores the
            // snapshot's timestamp.
            isho.setTimestamp(newRadio.getTimestamp());

            // count is the look-back window in seconds; for example, 60 rejects a matching ISHO
            // from the last minute. A count of 0 or less rejects a matching ISHO of any date.
            if (count > 0) {
                // checkDuplicated subtracts count × 1000 from the record timestamp. For example,
                // count 60 at timestamp 1,000,000 keeps rows dated 940,000 or later.
                return database.checkDuplicated(isho, count);
            }

            return database.checkDuplicated(isho);
        } else {
            EQLog.i("V3D-EQ-ISHO-SLM", "OTA duplicate is disabled");
            return false;
        }
    }

    /**
     * Compares generation ordinals. For example, a change between two different generations goes
     * on to the duplicate check, while two cells of the same generation never count as an ISHO. A
     * null database makes any switch return false.
     */
    boolean detectIsho(@NonNull EQRadioKpiPart old, @NonNull EQRadioKpiPart newRadio,
                       @Nullable IshoDatabase database) {
        int newTech = newRadio.getTechnology().getGeneration().ordinal();
        int oldTech = old.getTechnology().getGeneration().ordinal();

        if (oldTech != newTech) {
            EQLog.i("V3D-EQ-ISHO-SLM", "A switch technology is detected from " + oldTech + " to " + newTech);
            if (database != null && !isDuplicateIsho(old, newRadio, database)) {
                return true;
            }
            EQLog.i("V3D-EQ-ISHO-SLM", "Duplicate ISHO, no handle");
        } else {
            EQLog.d("V3D-EQ-ISHO-SLM", "It's not an ISHO");
        }
        return false;
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {
        // These three events match the three cases handled in onKpiEvent.
        HashSet<EQKpiEvents> events = new HashSet<>(3);
        events.add(EQKpiEvents.RADIO_BEARER_CHANGED);
        events.add(EQKpiEvents.VOICE_CALL_STARTED);
        events.add(EQKpiEvents.VOICE_CALL_ENDED_NO_VSC);
        return events;
    }

    boolean isKnownGeneration(EQNetworkGeneration generation) {
        return generation != EQNetworkGeneration.UNKNOWN;
    }

    /**
     * Accepts only home, the three roaming states and UNKNOWN. Any other state, including null,
     * fails, because every != comparison is then true.
     */
    boolean areNetworkStatesValid(EQNetworkStatus oldNetState1, EQNetworkStatus oldNetState2) {

        if (oldNetState1 != EQNetworkStatus.HOME_NETWORK
                && oldNetState1 != EQNetworkStatus.ROAMING_INTERNATIONAL
                && oldNetState1 != EQNetworkStatus.ROAMING
                && oldNetState1 != EQNetworkStatus.ROAMING_NATIONAL
                && oldNetState1 != EQNetworkStatus.UNKNOWN) {
            EQLog.i("V3D-EQ-ISHO-SLM", "New Netstat is undefined, ISHO can't happen");
            return false;
        }

        if (oldNetState2 != EQNetworkStatus.HOME_NETWORK
                && oldNetState2 != EQNetworkStatus.ROAMING_INTERNATIONAL
                && oldNetState2 != EQNetworkStatus.ROAMING
                && oldNetState2 != EQNetworkStatus.ROAMING_NATIONAL
                && oldNetState2 != EQNetworkStatus.UNKNOWN) {
            EQLog.i("V3D-EQ-ISHO-SLM", "Previous Netstat is undefined, ISHO can't happen");
            return false;
        }

        return true;
    }

    private EQIshoKpi populateKpi(@NonNull EQSnapshotKpi oldSnapshot,
                                   @NonNull EQSnapshotKpi currentSnapshot,
                                   @Nullable Long callId) {
        EQLog.v("V3D-EQ-ISHO-SLM", "populateKpi(" + currentSnapshot + ")");
        // The start info comes from the old snapshot and the end info from the current one. The
        // ids use the current radio part's timestamp and the current snapshot's timestamp.
        EQIshoKpi kpi = new EQIshoKpi(EQServiceMode.SLM);
        // Fill common base part
        EQKpiBuilder.getInstance().setIds(kpi, currentSnapshot.getRadioInfo().getTimestamp(), currentSnapshot.getTimeStamp());
        // old cell description
        EQKpiBuilder.getInstance().setStartInfo(kpi, oldSnapshot);
        // current cell description
        EQKpiBuilder.getInstance().setEndInfo(kpi, currentSnapshot);
        //Apply callId
        return applyCallType(kpi, callId);
    }

    /**
     * A non-null call id marks the handover as VOICE and stores that id. Null marks it as DATA
     * with no voice identifier.
     */
    EQIshoKpi applyCallType(@NonNull final EQIshoKpi kpi, @Nullable Long callId) {
        if (callId != null) {
            kpi.getIshoKpiPart().setChangeType(EQIshoKpiPart.EQIshoChangeType.VOICE);
            kpi.getIshoKpiPart().setVoiceIdentifier(callId);
            return kpi;
        }

        kpi.getIshoKpiPart().setChangeType(EQIshoKpiPart.EQIshoChangeType.DATA);
        return kpi;
    }

    // Insert a new isho in database
    private void insertNewIsho(long timestamp, EQRadioKpiPart old, EQRadioKpiPart newRadio) {
        EQLog.v("V3D-EQ-ISHO-SLM", "insert a new ISHO");
        // Nothing is stored while the provider is disabled, because the database is then null.
        if (ishoDatabase != null) {
            IshoRecord isho = new IshoRecord();
            isho.getNewCell().copyFrom(newRadio);
            isho.getOldCell().copyFrom(old);
            isho.setTimestamp(timestamp);
            ishoDatabase.insertIsho(isho);
        }
    }

    @Override
    public void onKpiEvent(EQKpiEvents event, long duration, boolean isMilestone,
                           EQKpiEventInterface kpiEventInterface, EQSnapshotKpi snapshot) {
        // Milestone events are ignored entirely. Only final events drive detection.
        if(isMilestone) return;
        EQLog.i("V3D-EQ-ISHO-SLM", "onEvent() : " + event);

        switch(event){
            case RADIO_BEARER_CHANGED:
                if(snapshot == null){
                    EQLog.w("V3D-EQ-ISHO-SLM", "Snapshot is null, this case shouldn't never happen");
                } else {
                    if(kpiEventInterface instanceof EQRadioBearerChanged){
                        // A tracker must be registered for the event's slot index, because the map
                        // lookup result is used directly. The provider's current call id goes
                        // along with the snapshot.
                        this.slotDetectors.get(((EQRadioBearerChanged)kpiEventInterface)
                                .getSimIdentifier().getSlotIndex()).onSnapshotReceived(snapshot, callId);
                    }
                }
                break;
            case VOICE_CALL_STARTED:
                //Voice call identifier
                if(kpiEventInterface instanceof EQVoiceCallStarted) {
                    // The id is kept on the provider for later snapshots and also pushed to every
                    // tracker.
                    this.callId = ((EQVoiceCallStarted) kpiEventInterface).getCallId();
                    // Every tracker is updated, whatever its slot index.
                    for(HandoverTracker handoverTracker : slotDetectors.values()){
                        if(handoverTracker != null){
                            //If new call, save it in the handover tracker
                            handoverTracker.setVoiceCallId(callId);
                        }
                    }
                }
                break;
            case VOICE_CALL_ENDED_NO_VSC:
                if(kpiEventInterface instanceof EQVoiceCallHangup) {
                    EQVoiceCallHangup hangup = (EQVoiceCallHangup)kpiEventInterface;
                    // Every tracker is given the ending call id, then flushed with the hangup's
                    // slot index, so a pending voice handover can still be reported with that id.
                    long endCallId = hangup.getCallId();
                    for(HandoverTracker handoverTracker : slotDetectors.values()){
                        if(handoverTracker != null){
                            //Hangup call in the tracker
                            handoverTracker.setVoiceCallId(endCallId);
                            //Flush the tracker to send the final voice handover if any detected
                            handoverTracker.flush(hangup.getSimIdentifier().getSlotIndex());
                        }
                    }
                    // Cleared only after the trackers are flushed. Later snapshots are then
                    // forwarded without a call id.
                    this.callId = null;
                }
        }
    }

    /**
     * Called by a HandoverTracker when a pair is complete. The first and last snapshots become the
     * old and new sides of the comparison.
     */
    @Override
    public void onPairReady(@NonNull SnapshotPair snapshotPair, @Nullable Long callId) {
        EQLog.i("V3D-EQ-ISHO-SLM", "onEventConsolidated : " + snapshotPair + ", current callId : " +
                ((callId != null) ? callId : "No call ID"));
        receiveNewInformation(snapshotPair.getFirst(), snapshotPair.getLast(), callId);
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface baseKpi) {
        // Nothing is enriched: this provider builds its own EQIshoKpi instead, and it also reports
        // no support, no release and no dependencies.
        return null;
    }

    @Override
    public boolean isSupported(EQKpiInterface baseKpi) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface baseKpi) {
        return false;
    }

    @Override
    public String getIdentifier() {
        return "ISHO";
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        return null;
    }
}
