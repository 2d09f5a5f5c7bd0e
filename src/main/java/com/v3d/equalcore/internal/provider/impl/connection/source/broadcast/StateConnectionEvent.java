package com.v3d.equalcore.internal.provider.impl.connection.source.broadcast;

import android.net.ConnectivityManager;

import com.v3d.equalcore.internal.provider.impl.connection.source.ConnectionEvent;

import java.net.InetAddress;

/**
 * Wrapper class to share connection events from network state
 */
public class StateConnectionEvent extends ConnectionEvent {

    /* ----------------------------------------------------------------- */
    /** Constructor */
    /* ----------------------------------------------------------------- */
    
    /**
     * Constructor <br>
     * Build a new connection event from broadcast
     *
     * @param timestamp Event timestamp
     * @param apn Access point name
     * @param extraState Internal extra state
     * @param type Connection type
     * @param reason Internal reason message
     * @param ipAddress Network listener address
     */
    public StateConnectionEvent(long timestamp, String apn, String extraState, int type, String reason, InetAddress ipAddress) {
        super(timestamp);

        // Get network type
        this.type = type;

        // Not mobile connection
        if (this.type == ConnectivityManager.TYPE_WIFI) {
            this.apn = "WIFI";
        } else {
            this.apn = apn;
        }
        this.ipAddress = ipAddress;

        // Switch between extra states
        switch (extraState) {
            case "DISCONNECTED" : {
                state = State.DISCONNECTED; break;
            }
            case "CONNECTED" : {
                state = State.CONNECTED; break;
            }
            case "CONNECTING" : {
                state = State.CONNECTING; break;
            }
            default:
                state = State.UNKNOWN;
        }
        this.reason = reason;
    }


}
