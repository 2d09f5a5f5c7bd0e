/*
 * Produces the application statistics KPIs for one dispatch. It reads models from the query cube,
 * merges them through the bucket aggregator and passes the result through the statistics filter.
 * Each surviving model is mapped to one KPI with its own resolved SIM part. The battery part and
 * call id given by the caller are shared by every KPI in the returned list.
 */
package com.v3d.equalcore.internal.services.application.statistics.kpi;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.base.EQApplicationStatisticsKpi;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.services.application.statistics.BucketAggregator;
import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsCubeModel;
import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsQueryCube;
import com.v3d.equalcore.internal.services.application.statistics.filter.StatisticsFilter;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsKpiGenerator {

    @NonNull
    private final ApplicationStatisticsQueryCube queryCube;

    @NonNull
    private final StatisticsKpiMapper kpiMapper;

    @NonNull
    private final StatisticsFilter queryBuilder;

    @NonNull
    private final SimKpiResolver simResolver;

    @NonNull
    private final BucketAggregator kpiFilter;

    public StatisticsKpiGenerator(@NonNull ApplicationStatisticsQueryCube queryCube,
                                  @NonNull StatisticsFilter queryBuilder,
                                  @NonNull SimKpiResolver simResolver,
                                  @NonNull BucketAggregator kpiFilter, int callId) {

        this.queryCube = queryCube;
        // The mapper is created here rather than injected, so its behaviour cannot be swapped
        // through the constructor.
        this.kpiMapper = new StatisticsKpiMapper();
        this.queryBuilder = queryBuilder;
        this.simResolver = simResolver;
        this.kpiFilter = kpiFilter;
    }

    @NonNull
    public ArrayList<EQApplicationStatisticsKpi> generateKpis(@NonNull EQBatteryKpiPart battery, int callId) {

        final ArrayList<EQApplicationStatisticsKpi> kpis = new ArrayList<>();

        // Only the second query argument is set, to the current time passed through
        // truncateToHour; every other criterion is null.
        final List<ApplicationStatisticsCubeModel> cubeModels = queryCube.queryStatistics(null,
                TimeUtils.truncateToHour(System.currentTimeMillis()), null, null, null, null);

        // Aggregation runs before filtering, so the filter sees merged models rather than raw
        // rows.
        for (ApplicationStatisticsCubeModel model : queryBuilder.filter(kpiFilter.aggregate(cubeModels))) {

            EQLog.i("V3D-APP-STATS", "Model: " + model);
            // Each model triggers its own SIM lookup by subscriber id.
            kpis.add(kpiMapper.toKpi(model, simResolver.resolveSim(model.getSubscriberId()), battery, callId));
        }

        return kpis;
    }
}
