/*
 * Resolves the device cluster id from the configured provider, caches changes and announces them
 * with a cluster-id boot KPI. The constructor picks one generator per provider (IMEI or SSAID,
 * none otherwise) and registers itself as that generator's callback, so ids the generator reports
 * arrive in onIdGenerated. Both that callback and resolveClusterId pass new ids to
 * persistIfChanged, which saves them to the cache and sends the boot KPI through the kernel's
 * registry when one is available.
 */
package com.v3d.equalcore.internal.agent;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.agent.cluster.ClusterIdGenerator;
import com.v3d.equalcore.internal.agent.cluster.imei.ImeiClusterIdGenerator;
import com.v3d.equalcore.internal.agent.cluster.ssaid.SsaidClusterIdGenerator;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.customer.ClusterIdProvider;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.licence.LicenseStore;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

public class ClusterIdManager implements ClusterIdGenerator.ClusterIdCallback {

    @Nullable
    private final ClusterIdGenerator generator;
    @NonNull
    private final LicenseProvider clusterIdStore;
    @NonNull
    private final Kernel bootKpiProvider;
    @NonNull
    private final LicenseStore clusterIdCache;
    @NonNull
    private ClusterIdProvider provider;

    public ClusterIdManager(@NonNull Context context,  @NonNull ClusterIdProvider selectedProvider,
                            @NonNull PermissionChecker internalPermissionsWrapper,
                            @NonNull LicenseProvider clusterIdStore,
                            @NonNull LicenseStore clusterIdCache,
                            @NonNull Kernel bootKpiProvider) {
        this.provider = selectedProvider;
        this.clusterIdStore = clusterIdStore;
        this.clusterIdCache = clusterIdCache;
        this.bootKpiProvider = bootKpiProvider;

        // The generator is chosen once here; for any other provider it stays null, and
        // fetchCurrentClusterId then yields null.
        switch (selectedProvider) {

            case IMEI:
                this.generator = new ImeiClusterIdGenerator(context, internalPermissionsWrapper, this);
                break;
            case SSAID:
                this.generator = new SsaidClusterIdGenerator(context, this);
                break;
            default:
                this.generator = null;

        }

    }

    /**
     * Generate the cluster id
     * @param sendEventIdBootKpi true if we have to send EventIdBootKpi
     * @return the cluster id, null otherwise
     */
    @Nullable
    public String resolveClusterId(boolean sendEventIdBootKpi) throws ImeiClusterIdGenerator.InvalidImeiException,
            ImeiClusterIdGenerator.MissingPermissionException,
            ClusterIdGenerator.MissingAlgorithmException,
            SsaidClusterIdGenerator.InvalidSsaidException {

        //Load and check current cluster id
        String previousClusterId = clusterIdStore.loadLicense().getClusterId();
        // Any of the generator's exceptions propagates to the caller unchanged.
        String currentClusterId = fetchCurrentClusterId();
        //Check new and cached cluster id are different
        if (currentClusterId != null && (previousClusterId == null || !previousClusterId.equals(currentClusterId))) {

            // Reached only for a non-null id that differs from the stored licence id, e.g. stored
            // "A" and current "B" returns "B"; a null current id or an equal one falls through and
            // returns the stored id.
            persistIfChanged(currentClusterId);

            // persistIfChanged may already have sent the boot KPI; the flag adds a send whatever
            // the provider state or save result.
            if (sendEventIdBootKpi) {
                sendClusterIdKpi();
            }
            return currentClusterId;
        }

        return previousClusterId;
    }

    public void persistIfChanged(@NonNull String currentClusterId) {
        // The KPI goes out only when the provider is enabled and the cache save returns true; with
        // a disabled provider the save is skipped by short-circuit.
        if (provider.isEnabled() && (clusterIdCache.saveClusterId(currentClusterId))) {
            sendClusterIdKpi();
        }
    }

    @Nullable
    public String getClusterId(){
        // Never requests the extra boot KPI, and turns any of the four generator failures into
        // null rather than the stored id.
        try {
            return resolveClusterId(false);
        }
        catch(ImeiClusterIdGenerator.InvalidImeiException | ImeiClusterIdGenerator.MissingPermissionException |
                ClusterIdGenerator.MissingAlgorithmException | SsaidClusterIdGenerator.InvalidSsaidException  e){
            return null;
        }
    }

    void resetImeiGenerator() {
        // Does nothing unless the generator is the IMEI variant.
        if (generator != null && generator instanceof ImeiClusterIdGenerator) {
            ((ImeiClusterIdGenerator) generator).reportId();
        }
    }

    @VisibleForTesting
    void sendClusterIdKpi() {
        // Fire the boot envelope
        ManagerRegistry registry = bootKpiProvider.getCustomerState();
        // Without a customer registry from the kernel no KPI is sent and no error is raised.
        if (registry != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("isResult", false);
            KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance()
                    .createBootKpi(EQBootFlag.CLUSTER_ID, registry.getProviderManager())), registry);
        }
    }

    @Nullable
    String fetchCurrentClusterId() throws ImeiClusterIdGenerator.InvalidImeiException,
            ImeiClusterIdGenerator.MissingPermissionException, ClusterIdGenerator.MissingAlgorithmException,
            SsaidClusterIdGenerator.InvalidSsaidException {

        String clusterId = null;

        // Provider and generator type must agree; the null check also covers providers that got no
        // generator.
        if (provider == ClusterIdProvider.IMEI  && generator != null && generator instanceof ImeiClusterIdGenerator) {
            clusterId = ((ImeiClusterIdGenerator) generator).generateId();
        }

        if (provider == ClusterIdProvider.SSAID  && generator != null && generator instanceof SsaidClusterIdGenerator) {
            clusterId = ((SsaidClusterIdGenerator) generator).generateId();
        }

        return clusterId;
    }

    @Override
    public void onIdGenerated(@NonNull String clusterId) {
        // Ids reported by the generator take the same save-and-announce path, without comparing
        // against the stored licence id.
        persistIfChanged(clusterId);
    }
}
