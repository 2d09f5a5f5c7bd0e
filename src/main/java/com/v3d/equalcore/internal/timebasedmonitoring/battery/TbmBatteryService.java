/*
 * Receives battery KPI events from the event dispatcher and forwards them to one
 * TbmBatterySession, which keeps the running battery record. startInternal must run first: it
 * picks the SIM identity, creates and starts the session, and only then registers this service for
 * callbacks. Until then, onKpiEvent drops events because the session is null. stopWithEvents
 * closes the session with the closing event, and getEvents names the two battery events the
 * service listens to.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.battery;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmProvider;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.HashSet;

public class TbmBatteryService extends TbmProvider<GpsCriterion> {

    private static final String TAG = "V3D-EQ-TBM_BATTERY";

    /**
     * Service Name:
     */
    private static final EQService SERVICE_NAME = EQService.TBM_BATTERY;
    @Nullable
    private TbmBatterySession batterySession;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() here sees
     * the context given to super; the key matches getName().
     */
    @NonNull
    private final TbmDataPersister storage = new TbmDataPersister(getContext(), "TBM_BATTERY");


    public TbmBatteryService(@NonNull Context context, @NonNull GpsCriterion config, @NonNull KpiProviderService eventProvider,
                             @NonNull SimInformationWrapper simProviderByMcc, @NonNull Looper looper,
                             @NonNull TaskExecutor executor) {
        super(context, config, eventProvider, simProviderByMcc, looper, executor);

    }

    @Override
    public void onKpiEvent(final EQKpiEvents pEventKey, final long timestamp, final boolean screenOn, final EQKpiEventInterface pKpi, final EQSnapshotKpi snapshot) {
        EQLog.v(TAG, "onEvent(" + pEventKey + "), with kpi : " + pKpi);

        // A non-null result means the configuration maps this event to another key. That key is
        // then passed as the main event and the received key as pId, which makes the session close
        // and restart its record on every such event.
        final EQKpiEvents difference = getConfig().findEventKey(pEventKey);

        final TbmBatterySession session = this.batterySession;
        // Events are only recorded while the screen is off and after startInternal has created the
        // session.
        if (session != null && !screenOn) {

            if (difference != null) {
                session.onEventReceived(difference, pEventKey, timestamp, pKpi, snapshot);
            } else {
                session.onEventReceived(pEventKey, null, timestamp, pKpi, snapshot);
            }
        }
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {

        // Double-brace initialization builds an anonymous HashSet subclass, and a new set is built
        // on each call.
        return new HashSet<EQKpiEvents>(){{
            add(EQKpiEvents.BATTERY_POWER_MODE_CHANGE);
            add(EQKpiEvents.BATTERY_STATE_CHANGED);
        }};
    }

    @Nullable
    @Override
    public String getIdentifier() {
        return getName();
    }

    @Override
    protected void startInternal() {

        EQLog.v(TAG, "completeStartup()");

        // Prefer the first SIM source, falling back to the second, then to an empty identifier
        SimIdentifier simInformation = simProvider.getSimByImsi().orElse(
                simProvider.getSimByMcc().orElse(SimIdentifier.empty)
        );

        this.batterySession = new TbmBatterySession(simInformation, storage,
                getConfig(), dispatcher, executor);
        this.batterySession.startMonitoring();

        // Registered last, so callbacks only reach onKpiEvent once the session exists and is
        // monitoring.
        dispatcher.registerCallback(this);

        EQLog.v(TAG, "Service : " + getName() + " has started!");
    }

    @Override
    protected void stopWithEvents(EQKpiEvents event) {
        TbmMonitor session = this.batterySession;
        // Does nothing if the service was never started.
        if (session != null) {
            session.stopMonitoring(event);
        }
    }

    @Override
    public String getName() {
        return "TBM_BATTERY";
    }
}
