/*
 * Builds, from a server configuration, one set of enabled services per service mode, and answers
 * whether a service is active in a mode. The constructor fills the sets once and nothing changes
 * them afterwards, so an instance is fixed at creation. The no-argument constructor leaves all
 * three sets empty, and then every query returns false. Only the slm set gets regular services;
 * the ssm and ocm sets can hold at most the chained test.
 */
package com.v3d.equalcore.internal.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.configuration.server.model.Configuration;
import com.v3d.equalcore.internal.configuration.server.model.slm.Slm;

import java.util.EnumSet;
import java.util.Objects;

/**
 * Which services the server configuration turns on, by mode: the services whose slm section is
 * enabled, chained tests when the ssm or ocm chained tests are enabled. Nothing without a
 * configuration.
 */
public class ClusterInfo {

    @NonNull
    private final EnumSet<EQService> slm = EnumSet.noneOf(EQService.class);
    @NonNull
    private final EnumSet<EQService> ssm = EnumSet.noneOf(EQService.class);
    @NonNull
    private final EnumSet<EQService> ocm = EnumSet.noneOf(EQService.class);

    public ClusterInfo() {
    }

    public ClusterInfo(@NonNull Configuration c) {
        // Any service section may be absent, so a null section is passed on and add leaves that
        // service out.
        add(EQService.VOICE, c.getVoice() != null ? c.getVoice().getSlmVoice() : null);
        add(EQService.SMS, c.getSms() != null ? c.getSms().getSlm() : null);
        add(EQService.MMS, c.getMms() != null ? c.getMms().getSlm() : null);
        add(EQService.NETSTAT, c.getNetstat() != null ? c.getNetstat().getSlm() : null);
        add(EQService.COVERAGE, c.getCoverage() != null ? c.getCoverage().getSlm() : null);
        add(EQService.HANDSFREE_DETECTION, c.getHandsFree() != null ? c.getHandsFree().getSlm() : null);
        add(EQService.APPLICATIONS_STATISTICS, c.getApplicationStatistics() != null ? c.getApplicationStatistics().getSlm() : null);
        if (c.getChainedTests() != null && c.getChainedTests().getSsm() != null && c.getChainedTests().getSsm().isEnable()) {
            ssm.add(EQService.CHAINED_TEST);
        }
        if (c.getChainedTests() != null && c.getChainedTests().getOcm() != null && c.getChainedTests().getOcm().isEnabled()) {
            ocm.add(EQService.CHAINED_TEST);
        }
    }

    /**
     * A service joins the slm set only when its slm section exists and is enabled. For example, a
     * voice section whose slm part is disabled leaves VOICE out.
     */
    private void add(@NonNull EQService service, @Nullable Slm section) {
        if (section != null && section.isEnable()) {
            slm.add(service);
        }
    }

    /**
     * A null mode or service gives false. Any mode other than SLM and SSM falls to the ocm set, so
     * a new mode value is answered from ocm.
     */
    public boolean isServiceActive(@Nullable EQServiceMode mode, @Nullable EQService service) {
        if (mode == null || service == null) {
            return false;
        }
        switch (mode) {
            case SLM:
                return slm.contains(service);
            case SSM:
                return ssm.contains(service);
            default:
                return ocm.contains(service);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClusterInfo)) {
            return false;
        }
        ClusterInfo other = (ClusterInfo) o;
        // Two instances are equal when all three sets match element for element. hashCode hashes
        // the same three sets, so equal instances share a hash.
        return slm.equals(other.slm) && ssm.equals(other.ssm) && ocm.equals(other.ocm);
    }

    @Override
    public int hashCode() {
        return Objects.hash(slm, ssm, ocm);
    }
}
