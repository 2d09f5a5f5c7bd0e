/*
 * Turns telephony callbacks for one SIM slot into radio readings for a collector. Each callback
 * logs the slot and stamps the current time. Where the listener keeps a value, the callback stores
 * it with that time, then calls handler.dispatch with a source tag so the collector fetches a
 * fresh reading at once. A call-state change also raises a VOICE_CALL_STATE_CHANGED event on the
 * listener before the fetch, with the same timestamp. The getters return the latest stored values
 * and times; each time is 0, and each value holds its default, until its callback first runs,
 * except the service state, which the constructor seeds.
 */
package com.v3d.equalcore.internal.provider.radio.listener;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStateChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

import java.util.List;

/**
 * Callback from phone state listener
 */
public class RadioStateListener extends PhoneStateListener {

    /**
     * LOCAL VARIABLES
     */
    private static String TAG = "V3D-EQ-RADIO";
    /**
     * Used only to trigger fetches through dispatch; this class posts no messages.
     */
    private final RadioHandler handler;
    private final RadioEventListener listener;
    /**
     * Supplies the slot index for logs and the SIM for voice call events.
     */
    private final SimIdentifier simIdentifier;

    /**
     * Time of the last cell info callback; the cell list itself is not stored.
     */
    private long cellInfoTime;
    private CellLocation cellLocation;
    private long cellLocationTime;
    private int dataState;
    private long dataConnectionTime;
    private int networkType;
    /**
     * Set together with dataConnectionTime in the data connection callback, so the two always hold
     * the same value.
     */
    private long dataStateTime;
    /**
     * Seeded by the constructor and replaced on each service state callback; serviceStateTime
     * stays 0 until that first callback.
     */
    private ServiceState serviceState;
    private long serviceStateTime;
    private SignalStrength signalStrength;
    private long signalStrengthTime;

    /**
     * CONSTRUCTOR
     *
     * @param handler        Handler to send message
     * @param cb             Listener notified of KPI events
     * @param simIdentifier  Sim information
     * @param initOprNetType initial service state
     */
    RadioStateListener(
            @NonNull RadioHandler handler,
            @NonNull RadioEventListener cb,
            @NonNull SimIdentifier simIdentifier,
            @Nullable ServiceState initOprNetType) {
        this.handler = handler;
        this.listener = cb;
        this.simIdentifier = simIdentifier;
        // initOprNetType may be null; getServiceState returns it until the first service state
        // callback.
        this.serviceState = initOprNetType;
    }

    public long getCellInfoTime() {
        return cellInfoTime;
    }

    public CellLocation getCellLocation() {
        return cellLocation;
    }

    public long getCellLocationTime() {
        return cellLocationTime;
    }

    public int getDataState() {
        return dataState;
    }

    public long getDataConnectionTime() {
        return dataConnectionTime;
    }

    public int getNetworkType() {
        return networkType;
    }

    public long getDataStateTime() {
        return dataStateTime;
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    public long getServiceStateTime() {
        return serviceStateTime;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public long getSignalStrengthTime() {
        return signalStrengthTime;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        EQLog.d(
                TAG,
                "onCallStateChanged("
                        + state
                        + "), on sim slot "
                        + simIdentifier.getSlotIndex());
        long timestamp = System.currentTimeMillis();
        listener.onKpiEvent(EQKpiEvents.VOICE_CALL_STATE_CHANGED,
                new EQVoiceCallStateChanged(state, simIdentifier)
                , timestamp);
        // The fetch uses the same timestamp as the call event just raised, tagged "CALL".
        handler.dispatch("CALL", timestamp);
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        EQLog.d(TAG, "onCellInfoChanged(" + cellInfo + "), on sim slot " + simIdentifier.getSlotIndex());
        this.cellInfoTime = System.currentTimeMillis();
        // Only the time is kept; the new cell list is only written to the log.
        handler.dispatch("CELLINFO", cellInfoTime);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        EQLog.d(
                TAG,
                "onCellLocationChanged("
                        + location
                        + "), on sim slot "
                        + simIdentifier.getSlotIndex());
        cellLocationTime = System.currentTimeMillis();
        cellLocation = location;
        handler.dispatch("LOCATION", cellLocationTime);
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        EQLog.d(
                TAG,
                "onDataConnectionStateChanged("
                        + state
                        + ", "
                        + networkType
                        + "), on sim slot "
                        + simIdentifier.getSlotIndex());
        dataConnectionTime = System.currentTimeMillis();
        // The state and the network type from the callback are both kept, for getDataState and
        // getNetworkType.
        dataState = state;
        dataStateTime = dataConnectionTime;
        this.networkType = networkType;
        handler.dispatch("DATA", dataConnectionTime);
    }


    @Override
    public void onServiceStateChanged(ServiceState state) {
        EQLog.d(
                TAG,
                "onServiceStateChanged("
                        + state
                        + "), on sim slot "
                        + simIdentifier.getSlotIndex());
        serviceStateTime = System.currentTimeMillis();
        serviceState = state;
        // Tags the fetch "NETSTAT"; the other callbacks use CALL, CELLINFO, LOCATION, DATA and
        // RSSI, so the collector can tell which change caused each reading.
        handler.dispatch("NETSTAT", serviceStateTime);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        EQLog.d(TAG, "onSignalStrengthsChanged(%s), on sim slot " + simIdentifier.getSlotIndex());
        signalStrengthTime = System.currentTimeMillis();
        this.signalStrength = signalStrength;
        // A new signal strength also triggers a reading, tagged "RSSI", with the same time as
        // signalStrengthTime.
        handler.dispatch("RSSI", signalStrengthTime);
    }
}
