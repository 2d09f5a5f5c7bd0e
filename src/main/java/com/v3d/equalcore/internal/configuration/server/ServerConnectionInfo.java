package com.v3d.equalcore.internal.configuration.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

import java.net.URL;

/**
 * Holds the values ServerConfigLoader turns into configuration request parameters. For example,
 * name feeds the installation directory and port feeds the DQA version. All fields are final and
 * are set only in the constructor.
 */
public class ServerConnectionInfo {

    /**
     * Server URl
     */
    private final @NonNull URL url;

    /**
     * The name
     */
    private final @NonNull
    String name;

    /**
     * The port
     */
    private final int port;

    /**
     * The GPS coordinate
     */
    private final @Nullable
    EQGpsKpiPart gpsPart;

    /**
     * The configuration time stamp
     */
    private final long timestamp;

    /**
     * The configuration attempts
     */
    private final int attempts;

    /**
     * Configuration timeOut
     */
    private final int timeout;

    /**
     * Roaming status
     */
    private final boolean roaming;

    /**
     * Secured setting
     */
    private final boolean secure;

    /**
     * Cluster status.
     */
    private final ClusterStatus clusterStatus;

    /**
     * Retry limit
     */
    private final int retryLimit;

    /**
     * Public constructor
     *
     * @param url          The url used to connect to the server
     * @param path         The name
     * @param gpsPart      The current GPS coordinates
     * @param timestamp    The configuration timestamp
     * @param attempts     The configuration attempts
     * @param timeOut      The configuration timeout
     * @param isSecured    Secured flag
     */
    public ServerConnectionInfo(@NonNull final URL url, @NonNull final String path, int port, @Nullable final EQGpsKpiPart gpsPart, final long timestamp, final int attempts, final int timeOut, boolean isRoaming, boolean isSecured, ClusterStatus clusterStatus, int retryLimit) {
        // The public ServerConfigLoader constructor builds its ConfigurationWebService from this
        // URL.
        this.url = url;
        // The constructor's path argument is stored and exposed as name.
        this.name = path;
        this.port = port;
        this.gpsPart = gpsPart;
        this.timestamp = timestamp;
        this.attempts = attempts;
        this.timeout = timeOut;
        this.roaming = isRoaming;
        this.secure = isSecured;
        this.clusterStatus = clusterStatus;
        this.retryLimit = retryLimit;
    }

    /**
     * Port getter
     *
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * Cluster status getter
     *
     * @return the cluster status
     */
    public ClusterStatus getClusterStatus() {
        // Has no nullability annotation and is passed to the request as it was given.
        return clusterStatus;
    }

    /**
     * Timestamp getter
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        // A value of -1 stops the configuration request from using the cache, whatever the secure
        // flag says.
        return timestamp;
    }

    /**
     * Name getter
     *
     * @return the name
     */
    public @NonNull
    String getName() {
        return name;
    }

    /**
     * Retry limit used
     *
     * @return retry limit
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Gps getter
     *
     * @return the gps part if needed
     */
    public @Nullable
    EQGpsKpiPart getGpsPart() {
        // When null, the request carries no latitude, longitude or position timestamp.
        return gpsPart;
    }

    /**
     * Timeout getter
     *
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Url getter
     *
     * @return the sever url
     */
    public @NonNull
    URL getUrl() {
        return url;
    }

    /**
     * Attempts getter
     *
     * @return the attempts
     */
    public int getAttempts() {
        return attempts;
    }

    /**
     * Secure flag getter
     *
     * @return the secure flag
     */
    public boolean isSecure() {
        // The cache is used only when this flag is true and the timestamp is not -1.
        return secure;
    }

    /**
     * Roaming
     *
     * @return the roaming status
     */
    public boolean isRoaming() {
        return roaming;
    }
}
