/*
 * Builds the user metrics processor for a numeric type. Only type 0 produces one: a bearer
 * processor wired with the cellular filter, the max value selector, the bearer cube table taken
 * from the cube database, a cube selector over that table's own database, a boot KPI sender and
 * the KPI provider. Any other type yields null.
 */
package com.v3d.equalcore.internal.usermetrics;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.usermetrics.bearer.select.CellularNetworkFilter;
import com.v3d.equalcore.internal.usermetrics.bearer.select.MaxValueSelector;
import com.v3d.equalcore.internal.usermetrics.bootkpi.BootKpiSender;
import com.v3d.equalcore.internal.usermetrics.processor.UserMetricsProcessor;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.services.usermetrics.cubes.bearer.BestCustomerBearerMetricCube;
import com.v3d.equalcore.internal.services.usermetrics.cubes.bearer.BestCustomerBearerMetricCubeSelector;
import com.v3d.equalcore.internal.services.usermetrics.processors.bearer.BearerMetricProcessor;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;

public class BearerMetricProcessorFactory {

    private final SdkCubeDatabase cubeRegistry;
    private final KpiProviderService provider;

    public BearerMetricProcessorFactory(SdkCubeDatabase cubeRegistry, KpiProviderService provider) {
        this.cubeRegistry = cubeRegistry;
        this.provider = provider;
    }

    /**
     * Returns null for any type but 0. A NotInitializedException from the table lookup is passed
     * on to the caller, and UserMetricsService catches it and stops itself.
     */
    @Nullable
    UserMetricsProcessor createProcessor(int type) throws NotInitializedException {

        // only type 0 (bearer) is supported
        if (type != 0) {
            return null;
        }

        // The same cube instance is given to the processor directly and, through its database, to
        // the selector.
        BestCustomerBearerMetricCube bestCustomerBearerMetricCube = cubeRegistry.getTable(BestCustomerBearerMetricCube.class);
        return new BearerMetricProcessor(new CellularNetworkFilter(), new MaxValueSelector(),bestCustomerBearerMetricCube, new BestCustomerBearerMetricCubeSelector(bestCustomerBearerMetricCube.getDatabase()), new BootKpiSender(), provider);
    }
}
