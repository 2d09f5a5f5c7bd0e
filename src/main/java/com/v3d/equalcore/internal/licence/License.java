package com.v3d.equalcore.internal.licence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.net.URL;

/**
 * Store the current license
 *
 */
public class License {

    /**
     * Dqa ID
     */
    private final String dqaId;

    /**
     * Cluster ID
     */
    private final @Nullable String clusterId;

    /**
     * URL of the server
     */
    private final @NonNull URL server;

    /**
     * EULA version
     */
    private final int eulaVersion;

    /**
     * DQA version
     */
    private final String dqaVersion;

    /**
     * Does license run in anonymous mode
     */
    private final boolean anonymous;

    /**
     * Folder
     */
    private final String folder;


    /**
     * Constructor
     * @param dqaId the dqa id
     * @param clusterId the cluster id
     * @param url the server url
     * @param eulaVersion the eula id version
     * @param anonymous whether the license runs in anonymous mode
     * @param dqaVersion the dqa version
     * @param folder the folder
     */
    public License(String dqaId, @Nullable String clusterId, @NonNull URL url, String folder, int eulaVersion, boolean anonymous, String dqaVersion) {
        // Arguments are positional: folder comes before eulaVersion and dqaVersion comes last,
        // unlike the field order, so callers must follow this order.
        this.dqaId = dqaId;
        this.clusterId = clusterId;
        this.server = url;
        this.eulaVersion = eulaVersion;
        this.anonymous = anonymous;
        this.dqaVersion = dqaVersion;
        this.folder = folder;

    }

    public String getDqaId() {
        return dqaId;
    }

    public @Nullable String getClusterId() {
        return clusterId;
    }

    public int getEulaVersion() {
        return eulaVersion;
    }

    public @NonNull URL getServerUrl() {
        return server;
    }

    public String getFolder() { return folder; }

    public String getDqaVersion() {
        return dqaVersion;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public String toString() {
        // eulaVersion is left out of this text, which LicenseStore.saveLicense2 writes to the
        // verbose log.
        return "License [" +
                "DQA ID=" + dqaId +
                ", Cluster ID=" + clusterId +
                ", Server=" + server +
                ", IsAnonymous=" + anonymous +
                ", DQA Version : "+dqaVersion+
                ", Folder = "+folder+
                "]";
    }

    /**
     * Check if the DQA ID is valid
     *
     * @return true if the DQA ID has 32 or 16 characters
     */
    public boolean isDqaIdValid() {
        // Only the length is checked, not the characters: 16 or 32 passes. Null or any other
        // length fails and is logged with the id.
        boolean mReturn = false;

        if (dqaId != null && (dqaId.length() == 32 || dqaId.length() == 16)) {
            mReturn = true;
        } else {
            EQLog.w("V3D-EQ-AGREEMENT", "DQA ID is not valid: " + dqaId);
        }

        return mReturn;
    }

}
