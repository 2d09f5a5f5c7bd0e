/*
 * Runs one SimMonitor per SIM slot, keyed by slot index in a map guarded by its own lock, and
 * turns their KPI parts into SIM and multi-SIM KPI results. onInit checks the location and phone
 * permission groups and then calls onEnable or onDisable. onEnable builds a collector factory and
 * a SimInfoProvider, then starts a monitor for each SIM with telephony data; onDisable stops and
 * clears them all. enrichKpi and transformKpi copy fields from a monitor's part into the incoming
 * KPI, picking either the preferred SIM or a given slot. As the SIM change listener, it emits a
 * boot KPI flagged as a SIM information change.
 */
package com.v3d.equalcore.internal.provider.impl.sim;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.ticket.EQPermissionsGroup;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.PowerSaveCriteria;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.reflect.InvokerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.MultiSimKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.prefs.PreferencesStore;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.KpiSlotValidator;
import com.v3d.equalcore.internal.provider.KpiTransformer;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimInfoProvider;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;
import com.v3d.equalcore.internal.provider.impl.sim.factory.SimProviderFactory;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This provider will pilot the monitoring of several sim cards on phone
 */
public class SimKpiProvider extends KpiProvider<PowerSaveCriteria> implements
        KpiTransformer, KpiSlotValidator, SimMonitor.SimChangeListener {

    /**
     * Checked in onEnable; if either permission is missing, no monitor is started and running is
     * left unchanged.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Agent setting key of the user data
     */
    private static final String USER_DATA = "SIM006";
    private static final String LOG_TAG = "V3D-EQ-KPI-PROVIDER";

    /**
     * Running monitors by SIM slot index
     */
    @NonNull
    private HashMap<Integer, SimMonitor> kpiHandlers;

    @NonNull
    private SimInformationWrapper simInfo;

    /**
     * Preference store shared by all SIM monitors
     */
    @NonNull
    private PreferencesStore simPreferences;

    /**
     * Supplies the agent settings that hold the user data value, and the provider manager and
     * registry used when dispatching the SIM change boot KPI.
     */
    @NonNull
    private ManagerRegistry managerRegistry;
    @NonNull
    private KpiAnonymousFilter anonymousFilter;

    public SimKpiProvider(@NonNull Context context, @NonNull PowerSaveCriteria config, @NonNull KernelManager kernelManager,
                          @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                          @NonNull SimInformationWrapper simInfo, @NonNull PreferencesStore simPreferences,
                          @NonNull ManagerRegistry managerRegistry, @NonNull KpiAnonymousFilter anonymousFilter,
                          @NonNull KpiProviderService providerManager, @NonNull LocationClient locationClient, @NonNull Looper looper) {
        super(context, config, kernelManager, permissionChecker, providerManager, locationClient, looper, snapshotCallback, 1);
        this.kpiHandlers = new HashMap<>();
        this.simInfo = simInfo;
        this.simPreferences = simPreferences;
        this.managerRegistry = managerRegistry;
        this.anonymousFilter = anonymousFilter;
    }

    private void startKpiForSim(
            final int index,
            @NonNull final SimIdentifier identifier,
            @NonNull final SimInfoProvider provider,
            @NonNull final SimProviderFactory factory,
            @Nullable final String userdata) {

        // No telephony data for the identifier means no monitor and no map entry, so that slot
        // later reads as an empty part.
        final SimTelephony simTelephony = provider.getSimTelephony(identifier);
        if (simTelephony != null) {
            // We have a valid telephony let's start
            final SimMonitor handler = new SimMonitor(simTelephony, factory.getCollector(), simInfo, new SimPreferenceStore(identifier, simPreferences), this, userdata);
            // The monitor gets a SimPreferenceStore over the shared preferences, keyed by the
            // identifier's subscription id, and reports SIM changes back here; it is stored by
            // slot index before being started.
            kpiHandlers.put(index, handler);
            handler.start();
        }
    }

    @Override
    public boolean isValidForSlot(int slotIndex, @NonNull EQKpiInterface eqKpiInterface) {

        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isValidForCell(int cellId, @NonNull EQKpiInterface eqKpiInterface) {

        throw new UnsupportedOperationException();
    }

    @Override
    public void onInit() {

        EQLog.i(LOG_TAG, "alertPermissionsChange()");

        final String[] neededPermissions;
        // From API 28 the phone permission group is required; earlier versions use the older call
        // log group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            neededPermissions = EQPermissionsGroup.PERMISSION_GROUP_PHONE;
        } else {
            //noinspection deprecation
            neededPermissions = EQPermissionsGroup.PERMISSION_GROUP_CALL_LOG_OLD;
        }

        // With both groups granted, monitoring is enabled only if not already running, which
        // avoids a second set of monitors; otherwise everything is torn down.
        if (permissionChecker.hasPermissions(EQPermissionsGroup.PERMISSION_GROUP_LOCATION) && permissionChecker.hasPermissions(neededPermissions)) {

            if (!running.get()) {

                onEnable();
            }
        } else {

            onDisable();
        }

    }

    @Nullable
    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // A fresh list naming the two KPI part types this provider serves is built on each call.
        @SuppressWarnings("DuplicatedCode") class SimDependencies extends ArrayList<Class<? extends EQKpiInterface>> {

            SimDependencies() {
                add(EQSimKpiPart.class);
                add(MultiSimKpiPart.class);
            }
        }
        return new SimDependencies();
    }

    @Override
    public void onEnable() {
        if (!permissionChecker.hasPermissions(REQUIRED_PERMISSIONS)) {
            EQLog.w(LOG_TAG, "Miss the ACCESS_COARSE_LOCATION and/or READ_PHONE_STATE permission to listen the radio information");
            return;
        }

        // An inactive config only logs, and running stays as it was.
        if (getConfig().isActive()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                // Get all sims available on the phone
                final List<SimIdentifier> simIdentifiers = simInfo.getSimIdentifiers();
                // An empty list skips monitoring, but running is still set below, so onInit will
                // not call onEnable again until onDisable resets it.
                if (!simIdentifiers.isEmpty()) {

                    final String userdata = managerRegistry.getAgentSettingsManager().getKpiValue(USER_DATA);
                    final Integer defaultSubId = simInfo.getPreferredSubscriptionId();
                    // A null default subscription id is replaced by Integer.MAX_VALUE before the
                    // factory is built.
                    final SimProviderFactory factory = new SimProviderFactory(defaultSubId != null ? defaultSubId : Integer.MAX_VALUE, anonymousFilter, new InvokerRegistry());
                    final SimInfoProvider provider = new SimInfoProvider(appContext, factory.getCollector(), permissionChecker);
                    // The lock keeps onDisable and slot lookups from seeing a half-filled map.
                    synchronized (kpiHandlers) {

                        for (SimIdentifier simIdentifier : simIdentifiers) {

                            // Monitors are keyed by slot index, so getSimKpiPartForSlot(1) finds
                            // the SIM in slot 1.
                            startKpiForSim(simIdentifier.getSlotIndex(), simIdentifier, provider, factory, userdata);
                        }
                    }
                }
            } else {

                // Get the *only* SIM available on the phone
                final String userdata = managerRegistry.getAgentSettingsManager().getKpiValue(USER_DATA);
                // Before API 22, a single monitor is registered at index 0 using
                // SimIdentifier.empty.
                final SimProviderFactory factory = new SimProviderFactory(1, anonymousFilter, new InvokerRegistry());
                final SimInfoProvider provider = new SimInfoProvider(appContext, factory.getCollector(), permissionChecker);
                synchronized (kpiHandlers) {

                    startKpiForSim(0, SimIdentifier.empty, provider, factory, userdata);
                }
            }

            running.set(true);
        } else {

            EQLog.i(LOG_TAG, "Service disabled");
        }
    }

    @Override
    public void onDisable() {

        synchronized (kpiHandlers) {

            // Every monitor is stopped before the map is cleared, all under the same lock that
            // onEnable uses.
            for (Integer index : kpiHandlers.keySet()) {

                SimMonitor handler = kpiHandlers.get(index);
                if (handler != null) {

                    handler.stop();
                }
            }

            kpiHandlers.clear();
        }

        // Resetting the flag lets a later onInit with permissions granted start monitors again.
        running.set(false);
    }

    /**
     * Return the KPI part of the preferred SIM, or an empty one if it is not monitored
     */
    @NonNull
    public EQSimKpiPart getImportance() {
        EQSimKpiPart result;

        result = new EQSimKpiPart();

        // The preferred SIM's slot index picks the monitor; no preferred SIM, or no monitor for
        // that slot, gives a new empty part.
        OptionalValue<SimIdentifier> identifierOptionalValue = simInfo.getPreferredSim();
        SimMonitor handler = getSimMonitorForIdentifier(identifierOptionalValue.getValue());

        return handler != null ? handler.getKpiPart() : result;
    }

    @Override
    public boolean isSupported(EQKpiInterface eqKpiInterface) {

        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReleasable(EQKpiInterface eqKpiInterface) {

        throw new UnsupportedOperationException();
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {

        // An EQSimKpiPart gets the preferred SIM's fields copied in, and a MultiSimKpiPart is
        // filled in place with every monitor's part; any other type throws
        // UnsupportedOperationException.
        if (kpi instanceof EQSimKpiPart) {

            return copySimKpiPart((EQSimKpiPart) kpi, getImportance());
        } else if (kpi instanceof MultiSimKpiPart) {

            fillMultiSimKpiPart((MultiSimKpiPart) kpi);
        } else {

            throw new UnsupportedOperationException();
        }

        return kpi;
    }

    @NonNull
    public MultiSimKpiPart fillMultiSimKpiPart(@NonNull MultiSimKpiPart multiSimKpiPart) {

        // Adds one part per map entry, in the HashMap's key iteration order rather than any
        // guaranteed slot order; with no monitors the list is empty.
        ArrayList<EQSimKpiPart> parts = new ArrayList<>();
        for (Integer index : kpiHandlers.keySet()) {

            SimMonitor handler = kpiHandlers.get(index);
            if (handler != null) {

                parts.add(handler.getKpiPart());
            }
        }

        multiSimKpiPart.setSimKpiParts(parts);
        return multiSimKpiPart;
    }

    @SuppressWarnings("JavadocReference")
    @NonNull
    @Override
    public EQKpiInterface transformKpi(int slot, @NonNull EQKpiInterface kpi) {

        // The cast throws ClassCastException for anything other than an EQSimKpiPart.
        EQSimKpiPart result = (EQSimKpiPart) kpi;
        EQSimKpiPart importance = getSimKpiPartForSlot(slot);

        return copySimKpiPart(result, importance);
    }

    /**
     * Return the KPI part for the given slot
     */
    protected EQSimKpiPart getSimKpiPartForSlot(int slot) {
        EQSimKpiPart result;

        result = new EQSimKpiPart();

        synchronized (kpiHandlers) {

            // Invalid slot
            if (slot < 0) {

                // For example, slot -1 returns a new empty part without any map lookup.
                return result;
            }

            // A slot with no monitor also falls through to the empty part.
            SimMonitor handler = kpiHandlers.get(slot);
            if (handler != null) {

                return handler.getKpiPart();
            }
        }

        // None
        return result;
    }

    /**
     * Return the monitor of the given SIM
     *
     * @return SimMonitor or null if none exists
     */
    @Nullable
    private SimMonitor getSimMonitorForIdentifier(@Nullable SimIdentifier identifier) {
        if (identifier == null) {
            return null;
        }
        synchronized (kpiHandlers) {
            // The lookup uses only the slot index, so two identifiers with the same slot but
            // different subscription ids reach the same monitor.
            if (kpiHandlers.containsKey(identifier.getSlotIndex())) {
                return kpiHandlers.get(identifier.getSlotIndex());
            }

            return null;
        }
    }

    /**
     * Copy data from an existing Sim part into the given one
     */
    @NonNull
    private EQSimKpiPart copySimKpiPart(@NonNull EQSimKpiPart result, @Nullable EQSimKpiPart importance) {
        // A null source leaves result untouched; otherwise the fields are overwritten in place on
        // the same object that is returned.
        if (importance != null) {

            result.setSubscriptionId(importance.getSubscriptionId());
            result.setSlotNumber(importance.getSlotNumber());
            result.setUserPreferenceData(importance.getProtoUserPreferenceData());
            result.setUserPreferenceMessage(importance.getProtoUserPreferenceMessage());
            result.setUserPreferenceVoice(importance.getProtoUserPreferenceVoice());
            result.setImsi(importance.getImsi());
            result.setMcc(importance.getProtoMcc());
            result.setMnc(importance.getProtoMnc());
            result.setMsisdn(importance.getProtoMsisdn());
            result.setOperatorLabel(importance.getOperatorLabel());
            result.setStatus(importance.getStatus());
        }

        return result;
    }

    @Override
    public void onSimChanged(@Nullable SimSubscriberInfo lastInfo, @NonNull SimSubscriberInfo newInfo) {

        // Neither the previous nor the new subscriber info is read; the change is reported as a
        // boot KPI with the SIM_INFORMATION_CHANGED flag, wrapped in a ResultEnvelope and
        // finalized through KpiDispatcher.
        final Bundle data = new Bundle();
        data.putSerializable("isResult", false);
        final ResultEnvelope envelope = new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.SIM_INFORMATION_CHANGED, managerRegistry.getProviderManager()));
        KpiDispatcher.finalizeTask(envelope, managerRegistry);
    }
}
