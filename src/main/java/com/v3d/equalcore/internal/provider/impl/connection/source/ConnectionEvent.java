package com.v3d.equalcore.internal.provider.impl.connection.source;

import com.v3d.equalcore.internal.provider.status.call.VoiceCallEvent;

import java.net.InetAddress;

/**
 * Wrapper class to share connection events
 */
public class ConnectionEvent implements VoiceCallEvent {
    /* ----------------------------------------------------------------- */
    /** ENUM */
    /* ----------------------------------------------------------------- */

    /**
     * Supported state
     */
    public enum State {
        UNKNOWN,
        CONNECTING,
        CONNECTED,
        SUSPENDED,
        DISCONNECTING,
        DISCONNECTED,
        FAILED
    }

    /* ----------------------------------------------------------------- */
    /** Attributes */
    /* ----------------------------------------------------------------- */

    /**
     * System timestamp
     */
    protected final long timestamp;

    /**
     * APN name
     */
    protected String apn;

    /**
     * Current state
     */
    protected State state;

    /**
     * Internal reason message
     */
    protected String reason;

    /**
     * Connection type
     * @see android.net.ConnectivityManager
     */
    protected int type;

    /**
     * Internal IP address
     */
    protected InetAddress ipAddress;
    
    /* ----------------------------------------------------------------- */
    /** Constructor */
    /* ----------------------------------------------------------------- */

    /**
     * Constructor <br>
     * Build an connection event
     * @param timestamp Timestamp
     */
    public ConnectionEvent(long timestamp) {
        // Only the timestamp is set here. Subclasses fill the other fields, which otherwise stay
        // null, and type stays 0.
        this.timestamp = timestamp;
    }

    /* ----------------------------------------------------------------- */
    /** Getters */
    /* ----------------------------------------------------------------- */

    /**
     * @return the Access Point Name
     */
    public String getApn() {
        return apn;
    }

    /**
     * @return the IP address used by interface
     */
    public InetAddress getIpAddress() {
        return ipAddress;
    }

    /**
     * Build connection event key
     *
     * @return event key
     */
    public String getKey() {
        // The key is built from APN and type only, e.g. "internet_0". Events that differ in state
        // or time share a key, and a null APN gives "null_0".
        return apn + "_" + type;
    }

    /**
     * @return the reason why Interface status changed
     */
    public String getReason() {
        return reason;
    }

    /**
     * @return the current connection state
     */
    public State getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the timestamp, so the same state reported at two times is equal.
        // hashCode must keep using exactly the same fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionEvent that = (ConnectionEvent) o;

        if (type != that.type) return false;
        if (apn != null ? !apn.equals(that.apn) : that.apn != null) return false;
        if (state != that.state) return false;
        if (reason != null ? !reason.equals(that.reason) : that.reason != null) return false;
        return ipAddress != null ? ipAddress.equals(that.ipAddress) : that.ipAddress == null;

    }

    /**
     * @return System timestamp in millisecond at which the event was recorded
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return Connection type
     */
    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // These are the same fields as in equals, with the timestamp left out. Adding a field to
        // one of them requires adding it to the other.
        int result = apn != null ? apn.hashCode() : 0;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConnectionEvent{" +
                "mTimestamp=" + timestamp +
                ", mApn='" + apn + '\'' +
                ", mState=" + state +
                ", mReason='" + reason + '\'' +
                ", mType=" + type +
                ", mIpAddress='" + ipAddress + '\'' +
                '}';
    }
}
