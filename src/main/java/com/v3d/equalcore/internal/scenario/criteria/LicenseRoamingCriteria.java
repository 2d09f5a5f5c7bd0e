/*
 * Gathers license, roaming and cluster values fixed at construction and compares them field by
 * field against another instance of the same class. It always reports itself active whatever the
 * enabled flag holds; that flag is exposed separately through isEnabled. Matching covers the
 * enabled flag, code, license state, flag, count, duration, level, label, URL, roaming flag and
 * roaming mode, but not the cluster info.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.configuration.customer.ClusterIdProvider;
import com.v3d.equalcore.internal.settings.ClusterInfo;

import java.net.URL;

public class LicenseRoamingCriteria implements Criteria2 {

    /**
     * true if enabled
     */
    private final boolean enabled;

    /**
     * The code
     */
    private final int code;

    /**
     * The duration
     */
    private final long durationMs;

    /**
     * The count
     */
    private final int count;

    /**
     * The flag
     */
    private final boolean flagged;

    /**
     * The current license state
     */
    @NonNull
    private final EQLicenseStateIdle licenseState;

    /**
     * The label
     */
    @NonNull
    private final String label;

    /**
     * The level
     */
    private final int level;

    /**
     * The url
     */
    @Nullable
    private final URL url;

    /**
     * true if roaming
     */
    private final boolean roaming;

    /**
     * Roaming mode
     */
    @NonNull
    private final RoamingMode roamingMode;

    /**
     * Cluster info object
     */
    @NonNull
    private final ClusterInfo clusterInfo;

    /**
     * Constructor with given values
     */
    public LicenseRoamingCriteria(boolean isEnabled,
            int code,
            long duration,
            int count,
            boolean isFlagged,
            @NonNull EQLicenseStateIdle state,
            @NonNull String label,
            int level,
            @Nullable URL url,
            boolean isRoaming,
            @NonNull RoamingMode roamingMode,
            @NonNull ClusterIdProvider clusterIdProvider,
            @NonNull ClusterInfo clusterInfo) {
        enabled = isEnabled;
        this.code = code;
        this.durationMs = duration;
        this.count = count;
        flagged = isFlagged;
        licenseState = state;
        this.label = label;
        this.level = level;
        this.url = url;
        // The roaming flag and roamingMode are kept separately and both are compared in matches,
        // so a differing mode alone breaks a match even when the roaming flag agrees.
        this.roaming = isRoaming;
        this.roamingMode = roamingMode;
        // clusterInfo is kept for getClusterInfo but takes no part in matches.
        this.clusterInfo = clusterInfo;

    }

    @Override
    public boolean matches(Criteria2 you) {

        // Null or another criteria type fails before the cast.
        if (!(you instanceof LicenseRoamingCriteria)) {
            return false;
        }

        LicenseRoamingCriteria your = ((LicenseRoamingCriteria) you);

        // The license state, URL and roaming mode use ==, so each matches only when both sides
        // hold the same reference. Two URL objects for the same address do not match, while two
        // null URLs do. Only the label is compared with equals.
        return
                this.enabled == your.enabled &&
                this.code == your.code &&
                this.licenseState == your.licenseState &&
                this.flagged == your.flagged &&
                this.count == your.count &&
                this.durationMs == your.durationMs &&
                this.level == your.level &&
                this.label.equals(your.label) &&
                this.url == your.url &&
                this.roaming == your.roaming &&
                this.roamingMode == your.roamingMode;
    }


    /**
     * Always true regardless of the enabled field, so a disabled instance still counts as active;
     * isEnabled returns the stored flag.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the durationMs
     */
    public long getDurationMs() {
        return durationMs;
    }

    @Nullable
    public URL getUrl() {
        return url;
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    @NonNull
    public EQLicenseStateIdle getLicenseState() {
        return licenseState;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    @NonNull
    public ClusterInfo getClusterInfo() {
        return clusterInfo;
    }

    /**
     * @return true if this object is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRoaming() {
        return roaming;
    }

    /**
     * @return the flagged
     */
    public boolean isFlagged() {
        return flagged;
    }
}
