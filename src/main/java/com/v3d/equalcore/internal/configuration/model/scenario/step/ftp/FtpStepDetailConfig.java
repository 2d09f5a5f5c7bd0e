/*
 * Holds the settings of one FTP throughput step: target network technology, login and password,
 * transfer size, timeout, direction and file URL. Every field is final and set once by one of the
 * two constructors, either from explicit values or by copying a Ftptesturl server model. The
 * values are read back through plain getters and through the
 * EQOnClickThroughputStepDetailTechnology methods.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step.ftp;

import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.server.model.steps.Ftptesturl;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.io.Serializable;

/**
 * Ftp step detail configuration
 */
public class FtpStepDetailConfig implements Serializable, EQOnClickThroughputStepDetailTechnology {

    /**
     * Define network technology for which the ftp throughput step is configured
     */
    private final EQNetworkDetailedGeneration mNetworkTechnology;

    /**
     * Username used for authentication for this transfer
     */
    private final String mLogin;

    /**
     * Password used for authentication
     */
    private final String mPassword;

    /**
     * Size of the transfer.
     */
    private final int mSize;

    /**
     * How long the test must wait before considering the test has failed.
     */
    private final int mTimeout;

    /**
     * Test direction.
     */
    private final EQDirection mDirection;

    /**
     * FTP URL file
     */
    private final String mUrl;


    public EQDirection getDirection() {
        return mDirection;
    }

    public String getLogin() {
        return mLogin;
    }

    public EQNetworkDetailedGeneration getNetworkTechnology() {
        return mNetworkTechnology;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    /**
     * Delegates to getUrl, so both names always return the same mUrl value, and overriding getUrl
     * would change this result too.
     */
    @Override
    public String getStepUrl() {
        return getUrl();
    }

    /**
     * Returns the same field as getNetworkTechnology, so the interface name and the class's own
     * getter always agree.
     */
    @Override
    public EQNetworkDetailedGeneration getTechnology() {
        return mNetworkTechnology;
    }

    @Override
    public int getTimeOut() {
        return mTimeout;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Parameter order differs from field order: size and timeout come before login and password,
     * so positional callers must follow this signature.
     */
    public FtpStepDetailConfig(EQNetworkDetailedGeneration networkTechnology, int size, int timeout, String login,
                               String password, EQDirection direction, String url) {
        mNetworkTechnology = networkTechnology;
        mLogin = login;
        mPassword = password;
        mSize = size;
        mTimeout = timeout;
        mDirection = direction;
        mUrl = url;
    }

    public FtpStepDetailConfig(Ftptesturl ftptesturl) {
        // The server model's bearer is what becomes the network technology; the other six values
        // are copied under matching names.
        mNetworkTechnology = ftptesturl.getBearer();
        mLogin = ftptesturl.getLogin();
        mPassword = ftptesturl.getPassword();
        mSize = ftptesturl.getSize();
        mTimeout = ftptesturl.getTimeout();
        mDirection = ftptesturl.getDirection();
        mUrl = ftptesturl.getUrl();
    }

    /**
     * No socket count is stored for FTP steps, so this is fixed at 0, unlike HttpStepDetailConfig,
     * which returns its configured value.
     */
    @Override
    public int getNbSockets() {
        return 0;
    }
}
