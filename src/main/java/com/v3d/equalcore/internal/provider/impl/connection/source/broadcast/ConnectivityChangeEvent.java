/*
 * Adapts a connectivity broadcast into the common connection event: it copies the type, APN,
 * address and reason, and maps the network's state onto the event's own states.
 */
package com.v3d.equalcore.internal.provider.impl.connection.source.broadcast;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.v3d.equalcore.internal.provider.impl.connection.source.ConnectionEvent;

import java.net.InetAddress;

/**
 * Connection event built from a connectivity change broadcast, in the network's own state
 */
public class ConnectivityChangeEvent extends ConnectionEvent {

    /**
     * @param timestamp Event timestamp
     * @param apn Access point name (the network's extra info)
     * @param type Connection type
     * @param reason Internal reason message
     * @param networkState State of the network
     * @param ipAddress Network listener address
     */
    public ConnectivityChangeEvent(long timestamp, String apn, int type, String reason, NetworkInfo.State networkState, InetAddress ipAddress) {
        super(timestamp);
        this.type = type;
        // Same naming as the state events: a Wi-Fi connection has no APN
        this.apn = type == ConnectivityManager.TYPE_WIFI ? "WIFI" : apn;
        this.ipAddress = ipAddress;
        this.reason = reason;
        // Each network state maps to the state of the same name, and anything else, such as the
        // network's own UNKNOWN, becomes UNKNOWN. FAILED is never produced here. Of these states
        // only DISCONNECTED, or a CONNECTING after CONNECTED, stops a Connection; SUSPENDED and
        // DISCONNECTING only update its state.
        switch (networkState) {
            case CONNECTING:
                state = State.CONNECTING;
                break;
            case CONNECTED:
                state = State.CONNECTED;
                break;
            case SUSPENDED:
                state = State.SUSPENDED;
                break;
            case DISCONNECTING:
                state = State.DISCONNECTING;
                break;
            case DISCONNECTED:
                state = State.DISCONNECTED;
                break;
            default:
                state = State.UNKNOWN;
        }
    }
}
