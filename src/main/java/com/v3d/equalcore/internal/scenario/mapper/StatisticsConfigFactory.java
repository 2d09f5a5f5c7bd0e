/*
 * Produces the two statistics criteria that ManagerConfigFactory appends to its probe list. The
 * first is an application-statistics TimedCriteria built from the server SLM section, device
 * settings and customer flags; the second is a default RangeCriteria. The server config and
 * settings reach the StepConfigBuilder base through its constructor and are read back as
 * serverConfiguration and deviceState, while the customer config is held here.
 */
package com.v3d.equalcore.internal.scenario.mapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmApplicationStatistics;
import com.v3d.equalcore.internal.criteria.Criteria2;
import com.v3d.equalcore.internal.criteria.RangeCriteria;
import com.v3d.equalcore.internal.criteria.TimedCriteria;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;

import java.util.ArrayList;

public class StatisticsConfigFactory extends StepConfigBuilder {

    @NonNull private final DefaultConfig customerConfiguration;

    public StatisticsConfigFactory(@NonNull DefaultConfig customerConfig, @Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings deviceState) {
        super(serverConfiguration, deviceState);
        customerConfiguration = customerConfig;
    }

    @NonNull
    public ArrayList<Criteria2> createStatisticsConfigs(boolean handsFreeFeatureEnabled){
        // Order is fixed: the application-statistics entry first, the default entry second.
        final ArrayList<Criteria2> applicationStatisticsConfigs = new ArrayList<>();

        Criteria2 applicationStatisticsConfig = applicationStatisticsConfig(serverConfiguration, deviceState, customerConfiguration, handsFreeFeatureEnabled);
        applicationStatisticsConfigs.add(applicationStatisticsConfig);

        Criteria2 defaultStatisticsConfig = defaultStatisticsConfig(serverConfiguration, deviceState, customerConfiguration);

        applicationStatisticsConfigs.add(defaultStatisticsConfig);

        return applicationStatisticsConfigs;
    }

    /**
     * All three parameters are ignored; the result is always a RangeCriteria from the no-argument
     * constructor.
     */
    @NonNull
    private RangeCriteria defaultStatisticsConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings, @NonNull DefaultConfig customerConfiguration)
    {
        return new RangeCriteria();
    }
    
    @NonNull
    private TimedCriteria applicationStatisticsConfig(@Nullable ServerConfiguration pConfig, @NonNull ConfigSettings pSettings, @NonNull DefaultConfig customerConfiguration, boolean pDetectCriteria)
    {
        // Active needs a server config, report data enabled and non-null application statistics,
        // slm and parameters. Short-circuit && keeps each later getter from running once an
        // earlier part is null.
        boolean isActive = pConfig != null && pSettings.isReportDataEnabled() && pConfig.getConfiguration().getApplicationStatistics() != null
                && pConfig.getConfiguration().getApplicationStatistics().getSlm() != null
                && pConfig.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsParameters() != null;

        // The first argument is always false. The third is true only when the hands-free flag
        // passed in is true and the technology detail equals 0. Inactive cases return the
        // no-argument TimedCriteria.
        return isActive ?
                new TimedCriteria(
                        false,
                        customerConfiguration.isUserInterfaceCube(),
                        Boolean.logicalAnd(pDetectCriteria,  pConfig.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsParameters().getTechnologyDetail() == 0),
                        throughputLevel(pConfig.getConfiguration().getApplicationStatistics().getSlm())) : new TimedCriteria();
    }

    /**
     * Returns -1 when the services or throughput section is missing, 2 when screen equals 1, and 1
     * for any other screen value; for example, screen 0 gives 1.
     */
    private int throughputLevel(@NonNull SlmApplicationStatistics pApplicationStatisticsCfg) {
        int lThroughputLevel = -1;

        if (pApplicationStatisticsCfg.getApplicationStatisticsServices() != null && pApplicationStatisticsCfg.getApplicationStatisticsServices().getApplicationStatisticsThroughput() != null) {
            if (pApplicationStatisticsCfg.getApplicationStatisticsServices().getApplicationStatisticsThroughput().getScreen() == 1) {
                lThroughputLevel = 2;
            } else {
                lThroughputLevel = 1;
            }
        }

        return lThroughputLevel;
    }
    
}
