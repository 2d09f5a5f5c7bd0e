package com.v3d.equalcore.internal.timebasedmonitoring.gps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQGpsLocationChanged;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that is used to collect GPS locations for the KPIs of a specific service.
 *
 */
public class GpsCollector implements KpiProviderCallback
{
    /**
     * GPS configuration
     */
    private final GpsConfiguration configuration;

    /**
     * Service identifier, used mostly for logs
     */
    private final String identifier;

    /**
     * GPS registry
     */
    @NonNull
    private final KpiProviderService eventRegistry;

    /**
     * Callback that receives the collected KPIs
     */
    @NonNull
    private final GpsKpiCallback callback;

    /**
     * This is the list of KPIs to which GPS should become available
     */
    @NonNull
    private final List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> pendingKpis = new ArrayList<>();
 
    /**
     * Simple on/off toggle
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * This timer will send a TimerTask after X amount of time when no GPS value is received
     */
    private Timer timer;

    /**
     * Constructor
     * @param configuration GPS configuration
     * @param identifier Service identifier
     * @param eventRegistry KPI Registry
     * @param callback Callback to receive the collected KPIs
     */
    public GpsCollector(@NonNull GpsConfiguration configuration, @NonNull String identifier, @NonNull KpiProviderService eventRegistry, @NonNull GpsKpiCallback callback)
    {
        this.configuration = configuration;
        this.identifier = identifier;
        this.eventRegistry = eventRegistry;
        this.callback = callback;
    }

    /**
     * Listened events
     */
    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents()
    {
        HashSet<EQKpiEvents> set = new HashSet<>();
        set.add(EQKpiEvents.GPS_LOCATION_CHANGED);
        return set;
    }

    @Nullable
    @Override
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Dispatch method for KPI events
     * @param eqKpiEvents the received event
     * @param fromCache whether the event comes from the cache
     * @param eqKpiEventInterface the event data
     */
    @Override
    public void onKpiEvent(EQKpiEvents eqKpiEvents, long timestamp, boolean fromCache, EQKpiEventInterface eqKpiEventInterface, EQSnapshotKpi eqSnapshotKpi)
    {
        EQLog.i("V3D-EQ-GPS", "onEvent(" + eqKpiEvents + ", from cache ?" + fromCache + ")");
        // getEvents subscribes only to GPS_LOCATION_CHANGED, so the cast below only ever sees that
        // event; other events fall through.
        switch (eqKpiEvents)
        {
            case GPS_LOCATION_CHANGED:
                EQGpsLocationChanged gpsChanged = (EQGpsLocationChanged) eqKpiEventInterface;
                EQLog.i("V3D-EQ-GPS", "onEvent() GPS_LOCATION_CHANGED : " + gpsChanged);

                // If we use the cache, do not stop the GPS. if we do not use the cache, but the location is not precise enough, skip
                // If we have a disabled GPS, just stop now
                if(shouldUseLocation(fromCache, gpsChanged))
                {
                    // Stopping sends all pending KPIs with this location part.
                    stopGpsCollect(gpsChanged.getGpsKpiPart());
                }
                break;
        }
    }

    /**
     * This method is called when a location is received and decides whether or not it should be used
     */
    boolean shouldUseLocation(boolean fromCache, EQGpsLocationChanged gpsChanged)
    {
        // Cached locations are never used, even a disabled one. A fresh one is used when its
        // accuracy is strictly below the configured threshold, or when GPS is reported disabled,
        // whatever its accuracy.
        return !fromCache && (gpsChanged.getGpsKpiPart().getAccuracy() < configuration.getAccuracy() || gpsChanged.isDisabled());
    }

    /**
     * Adds the given KPIs to the waiting list and starts the GPS collect.
     */
    public void collect(GpsConfiguration configuration, ArrayList<EQKpiBase> list, EQKpiEvents aggregatedKpi)
    {
        // KPIs are queued before the start attempt, so a search already running delivers them too,
        // and a failed start sends them at once.
        EQLog.v("V3D-EQ-GPS", "collectGps() for service : " + identifier);
        synchronized (pendingKpis)
        {
            for (EQKpiBase kpi : list)
            {
                pendingKpis.add(new AbstractMap.SimpleEntry<>(kpi, aggregatedKpi));
                EQLog.v("V3D-EQ-GPS", "add the KPI to the waiting list (" + kpi + ")");
            }
        }

        // This configuration, not the constructor's, decides whether and how long to search; the
        // constructor's only gives the accuracy threshold.
        startGpsCollect(configuration);
    }

    /**
     * This method will start GPS collecting
     * @param gpsConfig the GPS configuration to use
     */
    void startGpsCollect(GpsConfiguration gpsConfig)
    {
        EQLog.v("V3D-EQ-GPS", "startGpsCollect(" + gpsConfig + ")");

        // Check if gps search is ongoing
        if (running.get())
        {
            EQLog.i("V3D-EQ-GPS", "GPS already running");
            return;
        }

        // Make sure there is a configuration and search time is not null
        if (gpsConfig != null && gpsConfig.isEnabled() && gpsConfig.getSearchTime() > 0)
        {
            EQLog.v("V3D-EQ-GPS", "Register a callback to the GPS during " + gpsConfig.getSearchTime() + " s");

            // Register this collector with the registry
            eventRegistry.updateProviders(this);

            // Set status as running
            running.set(true);

            // A cancelled Timer cannot schedule again, hence the cancel and a fresh Timer.
            if(timer != null)
            {
                timer.cancel();
            }

            // Create timer
            timer = new Timer();
            // Search time is in seconds, e.g. 30 gives a 30000 ms delay.
            scheduleTimeout(timer, gpsConfig);
            return;
        }
        EQLog.w("V3D-EQ-GPS", "Can't start the GPS, configuration not found");
        // Without a usable configuration no search starts and pending KPIs leave immediately with
        // a DISABLE_BY_SERVER location part.
        stopGpsCollect(new EQGpsKpiPart(EQLocationStatus.DISABLE_BY_SERVER));
    }

    /**
     * Schedules the task that stops the collect when the search time is over
     * @param timer the timer running the task
     * @param gpsConfig the GPS configuration giving the search time
     */
    void scheduleTimeout(Timer timer, GpsConfiguration gpsConfig)
    {
        // The task runs on the Timer's own thread, so stop can be reached from it as well as from
        // event dispatch.
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                EQLog.w("V3D-EQ-GPS", "Timeout reached for tbm gps collect");
                // On timeout the KPIs get the part built by fillKpi2 from an empty one, not a
                // received location.
                stopGpsCollect(eventRegistry.fillKpi2(new EQGpsKpiPart()));
            }

        }, gpsConfig.getSearchTime() * 1000L);
    }

    /**
     * Stop GPS collecting and send all waiting KPIs
     * @param gpsKpiPart The gps kpi part received, if null the KPIs are sent without location
     */
    void stopGpsCollect(EQGpsKpiPart gpsKpiPart)
    {
        EQLog.i("V3D-EQ-GPS", "stopGpsCollect(" + gpsKpiPart + ")");

        // GPS search is stopped : we can cancel the task
        if (timer != null)
        {
            // Cancelling stops a pending timeout from firing after a location already ended the
            // search; called from the timeout task itself, the running task still finishes.
            timer.cancel();
        }

        // Stop searching
        running.set(false);

        // Unregister this listener
        eventRegistry.notifyProviders(this);

        // Always write all waiting KPIs
        sendPendingKpis(gpsKpiPart);
    }

    /**
     * Sends all waiting KPIs (with GPS location or not)
     * @param gpsKpiPart the location to set on the KPIs, may be null
     */
    private void sendPendingKpis(EQGpsKpiPart gpsKpiPart)
    {
        EQLog.d("V3D-EQ-GPS", "Send all waiting KPI (" + gpsKpiPart + ")");
        ArrayList<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> tmpKpisList;
        synchronized (pendingKpis)
        {
            // Copy and clear under the lock, then work outside it: KPIs queued meanwhile go to the
            // next batch, and the callback never runs while holding the lock.
            tmpKpisList = new ArrayList<>(pendingKpis);
            // Empty list
            pendingKpis.clear();
        }

        // With a null part the KPIs are sent without location.
        if(gpsKpiPart != null)
        {
            for (AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents> kpiEntry : tmpKpisList)
            {
                kpiEntry.getKey().setGpsInfos(gpsKpiPart);
            }
        }

        // Called even when the list is empty, e.g. on a second stop.
        callback.onKpisCollected(tmpKpisList);
    }

}
