package com.v3d.equalcore.internal.provider.radio.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.cube.CubeProvider.CubeListener;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioDataStateChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioLocationChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioRssiChanged;
import com.v3d.equalcore.internal.provider.events.RadioUpdated;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.state.CellIdExtractorHolder;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage.PscCountTable;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.radio.RadioContext;
import com.v3d.equalcore.internal.provider.radio.RadioKpiBuilder;
import com.v3d.equalcore.internal.provider.radio.RadioSnapshot;
import com.v3d.equalcore.internal.provider.radio.RadioSnapshotSource;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;

import java.util.Map;
import java.util.WeakHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Tracks radio state for one SIM. It compares each new radio part with the last accepted one,
 * sends a change event for each field that differs, and broadcasts the NETSTAT value. Registered
 * event parts are copied on every change.
 */
public class RadioKpiCollector
{

    @NonNull
    private final EQRadioKpiPart lastRadioKpi;
    @Nullable
    private GsmCellLocation lastCellLocation;
    /**
     * Used as a weak set, with every value null. A part that is no longer referenced elsewhere
     * drops out without being unregistered. All access synchronizes on this map.
     */
    private final WeakHashMap<EQRadioEventKpiPart, Void> radioEventParts;

    @NonNull
    private final Context context;
    @NonNull
    private final TelephonyProxy telephonyProvider;
    @NonNull
    private final SimIdentifier simIdentifier;
    @NonNull
    private final RadioReceiver eventListener;
    @NonNull
    private final RadioEventListener eventDispatcher;
    @NonNull
    private final RadioHandler handler;
    @NonNull
    private final RadioStateListener radioStateTracker;
    @NonNull
    private final LocalBroadcastManager broadcastManager;
    @NonNull
    private final KpiProviderService kpiStore;
    @NonNull
    private final CellIdExtractorHolder radioDataSource;
    @Nullable
    private PscCountTable radioMonitor;
    @NonNull
    private final RadioContext parentProvider;

    /**
     * Default constructor
     *
     * @param context the current context
     * @param provider the telephony provider
     * @param identifier the specific SIM identifier
     * @param receiver the radio events receiver for this SIM
     * @param eventDispatcher the radio events dispatcher for this SIM
     * @param manager the local broad cast manager
     * @param kpiProviderService the KPI listener
     * @param looper radio events loop
     */
    public RadioKpiCollector(@NonNull final Context context, @NonNull final TelephonyProxy provider, @NonNull final SimIdentifier identifier, @NonNull final RadioReceiver receiver, @NonNull final RadioEventListener eventDispatcher, @NonNull final LocalBroadcastManager manager, @NonNull final KpiProviderService kpiProviderService, @NonNull final Looper looper, @NonNull final CellIdExtractorHolder extractorHolder, @NonNull final SdkCubeDatabase sdkCubeDatabase, @NonNull final RadioContext parentProvider)
    {
        this.lastRadioKpi = new EQRadioKpiPart();
        this.lastCellLocation = null;
        this.radioEventParts = new WeakHashMap<>();
        this.context = context;
        this.telephonyProvider = provider;
        this.simIdentifier = identifier;
        this.eventListener = receiver;
        this.eventDispatcher = eventDispatcher;
        this.handler = new RadioHandler(this, looper);
        // The initial service state for this SIM is read once, at construction.
        this.radioStateTracker = new RadioStateListener(handler, eventDispatcher, identifier, provider.getServiceState(identifier).getValue());
        this.broadcastManager = manager;
        this.kpiStore = kpiProviderService;
        this.radioDataSource = extractorHolder;
        this.parentProvider = parentProvider;
        sdkCubeDatabase.addListener(new CubeListener()
        {
            @Override
            public void onCubesReady()
            {
                try
                {
                    // This stays null until the cubes are ready, and stays null if the table is
                    // not initialized.
                    radioMonitor = sdkCubeDatabase.getTable(PscCountTable.class);
                }
                catch (NotInitializedException ex)
                {
                    // Radio monitor is unavailable
                }
            }

            @Override
            public void onDatabaseReady(SQLiteDatabase objReadibleDatabaseWrapper)
            {

            }
        });
    }

    /**
     * Listen flags required for the current API level
     *
     * @return Listen flags
     */
    @SuppressLint("NewApi")
    private int getCollectionFlags()
    {
        // LISTEN_CELL_INFO is only requested from API 17 (JELLY_BEAN_MR1) onward. Older levels get
        // the other five flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO : PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION;
    }

    /**
     * Build {@link RadioSnapshotSource}
     */
    @NonNull
    private RadioSnapshotSource buildRadioSource()
    {
        // Works out which radio KPIs are supported, so build only fills those.
        int supportedRadioKpiFlags = RadioKpiBuilder.createId(telephonyProvider, radioStateTracker, eventListener, simIdentifier);
        EQSimKpiPart simKpiPart = kpiStore.fillKpiForSlot(simIdentifier.getSlotIndex(), new EQSimKpiPart());


        RadioSnapshot snapshot = RadioKpiBuilder.build(supportedRadioKpiFlags, telephonyProvider, radioStateTracker, simIdentifier, simKpiPart);

        return new RadioSnapshotSource(context, snapshot, radioDataSource);
    }

    //*************************************************************************************
    //External listener and dispatcher
    //*************************************************************************************

    /**
     * Stop KPI collection
     */
    public void stopCollecting()
    {
        // LISTEN_NONE unregisters the listener, so the same radioStateTracker instance must be
        // passed here as in startCollecting.
        telephonyProvider.listen(simIdentifier, radioStateTracker, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Register for KPI collection
     */
    public void startCollecting()
    {
        telephonyProvider.listen(simIdentifier, radioStateTracker, getCollectionFlags());
    }

    /**
     * Remove the register radio KPI
     *
     * @param part the {@link EQRadioEventKpiPart} to remove
     * @return true if the KPI has been found for removal in the internal collection
     */
    public boolean unregisterRadioEvent(@NonNull EQRadioEventKpiPart part)
    {
        EQLog.d("V3D-EQ-RADIO", "[" + simIdentifier.getSlotIndex() + "] stop collecting Radio Event KPI for slot index");
        boolean result;
        synchronized (radioEventParts)
        {
            result = radioEventParts.containsKey(part);
            radioEventParts.remove(part);
        }
        return result;
    }

    /**
     * Add the following {@link EQRadioEventKpiPart} to the internal one
     *
     * @param part {@link EQRadioEventKpiPart} to handle
     * @return true if the KPI is successfully added to the internal collection
     */
    public boolean registerRadioEvent(@NonNull EQRadioEventKpiPart part)
    {
        EQLog.d("V3D-EQ-RADIO", "[" + simIdentifier.getSlotIndex() + "] start collecting Radio Event KPI for slot index");
        synchronized (radioEventParts)
        {
            boolean result;
            // Returns true every time. Registering a part that is already present keeps a single
            // entry.
            radioEventParts.put(part, null);
            result = true;
            return result;
        }
    }

    //*************************************************************************************
    //Radio KPI processing
    //*************************************************************************************

    /**
     * Add collected KPI to the internal entity and dispatch them.
     * This method will prepare and send:
     * <ul>
     * <li>Snapshot with the radio KPI events</li>
     * <li>NETSTAT broadcast intent</li>
     * </ul>
     *
     * @param timestamp Timestamp of the respective KPI
     * @param part Current {@link EQRadioKpiPart}
     */
    public void processRadioKpi(long timestamp, @NonNull EQRadioKpiPart part)
    {
        // Holding this lock makes the compare-then-update of lastRadioKpi atomic when parts arrive
        // from several threads.
        synchronized (lastRadioKpi)
        {
            // A part older than the last accepted one is dropped. An equal timestamp is still
            // processed.
            if (lastRadioKpi.getTimestamp() <= timestamp)
            {
                // Retrieve snapshot
                // This snapshot has to include battery Info
                EQSnapshotKpi objSnapshot = new EQSnapshotKpi();
                // The snapshot gets a clone rather than the caller's part.
                objSnapshot.setRadioInfo(part.clone());
                objSnapshot.setTimeStamp(timestamp);

                kpiStore.fillKpi(objSnapshot.getWiFiInfo());
                kpiStore.fillKpiForSlot(simIdentifier.getSlotIndex(), objSnapshot.getSimInfo());

                // Set battery info
                kpiStore.fillKpi(objSnapshot.getBatteryInfo());


                // IMPORTANT: STEP 1: Manage snapshot
                //
                // Manage specific case: WIFI connected during radio Technology,
                // we consider network generation is WIFI
                if (objSnapshot.getWiFiInfo().getStatus() == EQWiFiStatus.CONNECTED)
                {
                    // Only the snapshot bearer becomes WIFI. lastRadioKpi still stores the radio
                    // technology, so bearer events keep tracking the cellular network.
                    objSnapshot.getTechnologyInfo().setTechnologyBearer(EQNetworkType.WIFI);
                }
                // otherwise, keep technology retrieve from device
                else
                {
                    objSnapshot.getTechnologyInfo().setTechnologyBearer(part.getTechnology());
                }

                // IMPORTANT: STEP 2: Manage event

                // Check NET STATE
                EQNetworkStatus currentStatus = part.getNetState();
                // Every check below compares against the previous values. lastRadioKpi must only
                // be updated at the end, after all comparisons.
                if (currentStatus != lastRadioKpi.getNetState())
                {
                    // Forward event
                    eventDispatcher.onSnapshotEvent(EQKpiEvents.RADIO_NETSTAT_CHANGED, new EQRadioNetstatChanged(lastRadioKpi.getNetState(), currentStatus, simIdentifier), timestamp, objSnapshot);

                    // Forward to registered radio event parts
                    notifyRadioEventParts(part);

                }

                // Compute NETSTAT intent
                Intent objIntentNetStat = new Intent("com.v3d.equalcore.radio.ACTION_NETSTAT_VALUE");
                // The extra is the enum ordinal, so reordering EQNetworkStatus changes the value
                // receivers see. The intent is sent for every accepted part, not only on change.
                objIntentNetStat.putExtra("com.v3d.equalcore.radio.EXTRA_NETSTAT", currentStatus.ordinal());
                objIntentNetStat.putExtra("com.v3d.equalcore.radio.EXTRA_SIM_SLOT", simIdentifier.getSlotIndex());

                broadcastManager.sendBroadcast(objIntentNetStat);

                // Check BEARER CHANGED
                EQNetworkType currentNetwork = part.getTechnology();
                int iCID = part.getCid();
                int iLAC = part.getLac();

                // A stored cell location means its report has been delayed after a bearer change
                if (lastCellLocation == null)
                {
                    // Do nothing, all normal
                }
                // Case where cid / lac are equals to the stored cell location:
                // keep delaying it
                else if (iCID == lastCellLocation.getCid() && iLAC == lastCellLocation.getLac())
                {
                    // While a location is being delayed and the same cid/lac keeps arriving,
                    // report 0/0 so no location event fires for it yet.
                    iCID = 0;
                    iLAC = 0;
                }
                // Otherwise reset previous Location
                else
                {
                    // A different cell ends the delay, and this part's cid/lac are reported
                    // normally.
                    lastCellLocation = null;
                }

                if (currentNetwork != lastRadioKpi.getTechnology())
                {
                    // Forward event
                    eventDispatcher.onSnapshotEvent(EQKpiEvents.RADIO_BEARER_CHANGED, new EQRadioBearerChanged(currentNetwork, simIdentifier), timestamp, objSnapshot);

                    // Forward to registered radio event parts
                    notifyRadioEventParts(part);


                    // Check if cid / lac have to be delayed
                    if (!shouldReportChange(lastRadioKpi, part, radioStateTracker, timestamp))
                    {
                        // Store the current cell location and reset cid / lac to 0,
                        // the location change is reported later
                        Bundle bundle = new Bundle();
                        bundle.putInt("cid", iCID);
                        bundle.putInt("lac", iLAC);
                        // GsmCellLocation only holds the delayed cid/lac here, read back through
                        // the "cid" and "lac" bundle keys.
                        lastCellLocation = new GsmCellLocation(bundle);
                        iCID = 0;
                        iLAC = 0;
                    }
                }


                // Check cell location
                if (iCID != lastRadioKpi.getCid() || iLAC != lastRadioKpi.getLac())
                {
                    // Forward event
                    eventDispatcher.onSnapshotEvent(EQKpiEvents.RADIO_LOCATION_CHANGED, new EQRadioLocationChanged(iCID, iLAC, simIdentifier), timestamp, objSnapshot);

                    // Registered parts receive the unadjusted part, including its real cid/lac
                    // even while the location is delayed.
                    notifyRadioEventParts(part);
                }

                // Check DATA State
                EQDataStatus dataState = part.getDataStatus();
                if (dataState != lastRadioKpi.getDataStatus())
                {
                    // Forward event
                    eventDispatcher.onSnapshotEvent(EQKpiEvents.RADIO_DATA_STATE_CHANGED, new EQRadioDataStateChanged(dataState, simIdentifier), timestamp, objSnapshot);

                    // Forward to registered radio event parts
                    notifyRadioEventParts(part);
                }

                // Check RSSI
                int iRssi = part.getRssiDbm();
                // An RSSI of 0 never raises an event, but it is still stored below. With -80, then
                // 0, then -80, the second -80 fires again.
                if (iRssi != 0 && iRssi != lastRadioKpi.getRssiDbm())
                {
                    // Forward event
                    eventDispatcher.onSnapshotEvent(EQKpiEvents.RADIO_RSSI_CHANGED, new EQRadioRssiChanged(iRssi, simIdentifier), timestamp, objSnapshot);

                    // Forward to registered radio event parts
                    notifyRadioEventParts(part);
                }

                // Save value in current KPI and update time
                eventDispatcher.onSnapshotEvent(EQKpiEvents.RADIO_UPDATED, new RadioUpdated(simIdentifier), timestamp, objSnapshot);
                lastRadioKpi.setTimestamp(timestamp);
                lastRadioKpi.setTechnology(currentNetwork);
                lastRadioKpi.setNetState(currentStatus);
                // The stored cid/lac are the adjusted values, which may be 0 while the report is
                // delayed.
                lastRadioKpi.setCid(iCID);
                lastRadioKpi.setLac(iLAC);
                lastRadioKpi.setDataState(dataState);
                lastRadioKpi.setRssiDbm(iRssi);
            }
            else
            {
                EQLog.w("V3D-EQ-RADIO", "[" + simIdentifier.getSlotIndex() + "] Newer KPI has been compute, skip it");
            }
        }
    }

    @NonNull
    public EQRadioKpiPart fetchRadioKpi(@NonNull EQRadioKpiPart part, @NonNull String strProviderId, long lTimeInMs)
    {
        RadioSnapshotSource radioSource = buildRadioSource();
        radioSource.start();
        throw null;
    }

    //*************************************************************************************
    //Should ignore a network swap change.
    //*************************************************************************************

    /**
     * Check whether the cell location can be reported right away after a bearer change.
     *
     * @param previous {@link EQRadioKpiPart} parsed previously
     * @param currentPart Last parsed {@link EQRadioKpiPart}
     * @param registerListener {@link RadioStateListener} instance to check time last CellLocation changed event
     * @param timestamp Current timestamp
     * @return true if the generation is unchanged, the cid has changed or the last CellLocation changed event
     * is at most 1000 ms old; false if the cell location report has to be delayed
     */
    boolean shouldReportChange(EQRadioKpiPart previous, EQRadioKpiPart currentPart, @NonNull RadioStateListener registerListener, long timestamp)
    {
        //@formatter:off
        return currentPart.getTechnology().getGeneration() == previous.getTechnology().getGeneration() ||
                currentPart.getCid() != previous.getCid() ||
                timestamp - registerListener.getCellLocationTime() <= 1000;
        //@formatter:on
    }

    /**
     * Fill registered {@link EQRadioEventKpiPart} with the new radio KPI
     *
     * @param radioKpi {@link EQRadioKpiPart} non null KPI to forward to {@link EQRadioEventKpiPart}
     */
    private void notifyRadioEventParts(EQRadioKpiPart radioKpi)
    {
        synchronized (radioEventParts)
        {
            // Skips logging when no part is registered.
            if (radioEventParts.size() > 0)
            {
                EQLog.v("V3D-EQ-RADIO", "[" + simIdentifier.getSlotIndex() + "] addRadio(" + radioKpi + ")");
                for (Map.Entry<EQRadioEventKpiPart, Void> entry : radioEventParts.entrySet())
                {
                    EQRadioEventKpiPart part = entry.getKey();
                    if (part != null)
                    {
                        part.addRadioEvent(radioKpi);
                    }
                }
            }
        }
    }
}
