/*
 * Holds the settings of one HTTP throughput step: target network technology, transfer size,
 * timeout, a numeric test type, socket count, direction and file URL. All fields are final and
 * filled once, either from explicit arguments or by copying a Throughputtesturl server model. They
 * are then read through plain getters and the EQOnClickThroughputStepDetailTechnology methods.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step.http;

import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.server.model.steps.Throughputtesturl;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.io.Serializable;

/**
 * Configuration class for Throughputtesturl
 */
public class HttpStepDetailConfig implements Serializable, EQOnClickThroughputStepDetailTechnology {

    /**
     * Define network technology for which the throughput step is configured
     */
    private final EQNetworkDetailedGeneration mNetworkNorms;

    /**
     * Size of the transfer.
     */
    private final int mSize;

    /**
     * How long the test must wait before considering the test has failed.
     */
    private final int mTimeout;

    /**
     * Test type.
     */
    private final int mType;

    /**
     * Number of sockets.
     */
    private final int mSocket;

    /**
     * Test direction.
     */
    private final EQDirection mDirection;

    /**
     * HTTP URL file
     */
    private final String mUrl;

    public EQDirection getDirection() {
        return mDirection;
    }

    /**
     * Interface name for the same value that getSocket returns.
     */
    @Override
    public int getNbSockets() {
        return mSocket;
    }

    public EQNetworkDetailedGeneration getNetworkNorms() {
        return mNetworkNorms;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    public int getSocket() {
        return mSocket;
    }

    /**
     * Delegates to getUrl, so overriding getUrl would change this result too.
     */
    @Override
    public String getStepUrl() {
        return getUrl();
    }

    /**
     * Interface alias of getNetworkNorms; both read mNetworkNorms.
     */
    @Override
    public EQNetworkDetailedGeneration getTechnology() {
        return mNetworkNorms;
    }

    @Override
    public int getTimeOut() {
        return mTimeout;
    }

    /**
     * The type is kept as a raw int; nothing in this class interprets it.
     */
    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Throughput step constructor.
     */
    public HttpStepDetailConfig(EQNetworkDetailedGeneration networkNorms, int size, int timeout,
                                int type, int socket, EQDirection direction, String url) {
        // Arguments arrive as size, timeout, type and socket, then direction and url; swapping two
        // int arguments still compiles, so call sites must keep this order.
        mNetworkNorms = networkNorms;
        mSize = size;
        mTimeout = timeout;
        mType = type;
        mSocket = socket;
        mDirection = direction;
        mUrl = url;
    }

    /**
     * Throughput step constructor.
     */
    public HttpStepDetailConfig(Throughputtesturl throughputtestAdapter) {
        // The server model's bearer becomes mNetworkNorms; the other values are copied field for
        // field.
        mNetworkNorms = throughputtestAdapter.getBearer();
        mSize = throughputtestAdapter.getSize();
        mTimeout = throughputtestAdapter.getTimeout();
        mType = throughputtestAdapter.getType();
        mSocket = throughputtestAdapter.getSocket();
        mDirection = throughputtestAdapter.getDirection();
        mUrl = throughputtestAdapter.getUrl();
    }
}
