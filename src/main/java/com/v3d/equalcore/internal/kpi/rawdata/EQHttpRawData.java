/*
 * Extends the throughput sample with HTTP detail: the rate of the last interval and socket
 * counters for a session that can use several sockets. Every field is a wrapper, so anything never
 * set stays null.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

/**
 * Progress of an HTTP transfer over one or more sockets.
 */
public class EQHttpRawData extends EQThroughputRawData {

    private static final long serialVersionUID = 1;

    /** Throughput of the last interval in kbit/s */
    private Float mInstantThroughput;
    /**
     * The setters from here down take primitives and box them, so once one is called its field can
     * no longer go back to null.
     */
    private Long mSessionId;
    private Integer mRttType;
    private Integer mNbSockets;
    private Integer mActiveSockets;
    private Integer mDropSockets;
    private Integer mFailSockets;

    /**
     * Returns null when setInstantThroughput was never called or was given null.
     */
    public Float getInstantThroughput() {
        return mInstantThroughput;
    }

    public void setInstantThroughput(Float instantThroughput) {
        mInstantThroughput = instantThroughput;
    }

    public void setSessionId(long sessionId) {
        mSessionId = sessionId;
    }

    public void setRttType(int rttType) {
        mRttType = rttType;
    }

    public void setNbSockets(int nbSockets) {
        mNbSockets = nbSockets;
    }

    public void setActiveSockets(int activeSockets) {
        mActiveSockets = activeSockets;
    }

    public void setDropSockets(int dropSockets) {
        mDropSockets = dropSockets;
    }

    public void setFailSockets(int failSockets) {
        mFailSockets = failSockets;
    }
}
