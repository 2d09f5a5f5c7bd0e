/*
 * Tracks the life of one data connection and builds its KPI. The constructor takes the start parts
 * from the provider registry, addEvent moves the state along until a stopping event arrives, and
 * populateKpi adds the end parts and the duration. The stopped flag lets the listener fire at most
 * once, and any later events are dropped. The same object also serves as a KPI event dated by its
 * last event.
 */
package com.v3d.equalcore.internal.provider.impl.connection;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.kpi.base.EQConnectionKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.connection.source.ConnectionEvent;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.ip.IpCache;

/**
 * One data connection (PDP context) of an APN, from its first live event to its end. Its start
 * radio, SIM, Wi-Fi and battery parts are taken when it is created. It stops on a disconnection or
 * a failure, or when a new connection starts on the same key, and hands that last event back to
 * its listener.
 */
public class Connection implements EQKpiEventInterface {

    public interface OnConnectionStopListener {
        void onConnectionRemoved(String key, Connection connection, @Nullable ConnectionEvent lastEvent);
    }

    private static final String LOG_TAG = "V3D-EQ-PDP-SLM";

    @NonNull
    private final OnConnectionStopListener stopListener;

    @NonNull
    private final String key;

    private final int type;

    @NonNull
    private final SimIdentifier sim;

    @NonNull
    private final KpiProviderService kpiProviderRegistry;

    @NonNull
    private final EQConnectionKpi kpi = new EQConnectionKpi(EQServiceMode.SLM);

    private final long timestamp;

    /**
     * The last state that did not stop the connection; the stopping state is handed to the
     * listener instead and is never stored here.
     */
    @NonNull
    private ConnectionEvent.State state = ConnectionEvent.State.UNKNOWN;

    /**
     * The timestamp of the latest event, including the stopping one; it serves as the end when no
     * counter end is given.
     */
    private long lastEventTime;

    private boolean stopped;

    public Connection(@NonNull Context context, @NonNull RoamingCriteria config, @NonNull KpiAnonymousFilter anonymousFilter,
                      @NonNull OnConnectionStopListener stopListener, @NonNull ConnectionEvent firstEvent,
                      @NonNull SimIdentifier sim, @NonNull KpiProviderService kpiProviderRegistry, @NonNull IpCache ipCache) {
        this.stopListener = stopListener;
        this.key = firstEvent.getKey();
        this.type = firstEvent.getType();
        this.sim = sim;
        this.kpiProviderRegistry = kpiProviderRegistry;
        this.timestamp = firstEvent.getTimestamp();
        this.lastEventTime = timestamp;
        // The radio and SIM parts depend on the SIM's slot, while the Wi-Fi and battery parts are
        // device-wide.
        kpiProviderRegistry.fillKpiForSlot(sim.getSlotIndex(), kpi.getRadioInfoStart());
        kpiProviderRegistry.fillKpiForSlot(sim.getSlotIndex(), kpi.getSimInfos());
        kpiProviderRegistry.fillKpi(kpi.getWifiInfoStart());
        kpiProviderRegistry.fillKpi(kpi.getBatteryInfoStart());
    }

    /**
     * Records a new state of this connection. A disconnection or a failure stops it; so does a new
     * connecting state once connected, which then starts a new connection.
     */
    public synchronized void addEvent(@NonNull ConnectionEvent event, long time) {
        // Events after a stop are ignored, so the listener never hears twice about the same
        // connection.
        if (stopped) {
            return;
        }
        lastEventTime = event.getTimestamp();
        ConnectionEvent.State newState = event.getState();
        // A new CONNECTING after CONNECTED means the key was reused; CONNECTING from UNKNOWN or
        // SUSPENDED only updates the state.
        boolean restarted = newState == ConnectionEvent.State.CONNECTING && state == ConnectionEvent.State.CONNECTED;
        if (restarted || newState == ConnectionEvent.State.DISCONNECTED || newState == ConnectionEvent.State.FAILED) {
            // The time argument appears only in this log; the duration uses the event's own
            // timestamp.
            EQLog.d(LOG_TAG, "Connection " + key + " stopped on " + newState + " at " + time);
            stopped = true;
            // The listener runs while this object's lock is held, so it must not wait on another
            // thread that calls addEvent.
            stopListener.onConnectionRemoved(key, this, event);
        } else {
            state = newState;
        }
    }

    /**
     * @param endTimestamp end of the connection, as the traffic counters recorded it
     * @return the connection KPI, with its end radio, Wi-Fi and battery parts taken now
     */
    @NonNull
    public EQConnectionKpi populateKpi(long endTimestamp) {
        kpiProviderRegistry.fillKpiForSlot(sim.getSlotIndex(), kpi.getRadioInfoEnd());
        kpiProviderRegistry.fillKpi(kpi.getWifiInfoEnd());
        kpiProviderRegistry.fillKpi(kpi.getBatteryInfoEnd());
        // Example: a start of 1000, an endTimestamp of 0 and a last event at 4500 give 3500; an
        // endTimestamp of 800 would give -200, which is clamped to 0.
        kpi.setDuration(Math.max(0, (endTimestamp > 0 ? endTimestamp : lastEventTime) - timestamp));
        return kpi;
    }

    @NonNull
    public SimIdentifier getSim() {
        return sim;
    }

    /**
     * @return the connection type (see android.net.ConnectivityManager)
     */
    public int getType() {
        return type;
    }

    /**
     * @return the time of the first event of this connection
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        return type;
    }

    @Override
    public long getDate() {
        return lastEventTime;
    }

    @Override
    public String formatString() {
        // Shows the last stored state, never the stopping one.
        return key + ";" + type + ";" + state;
    }
}
