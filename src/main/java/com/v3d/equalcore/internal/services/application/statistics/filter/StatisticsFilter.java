/*
 * Cuts a list of records down for reporting in two steps. It first drops rows by network
 * technology, then keeps only records that pass at least one usage threshold and whose package
 * name matches a configured pattern. Every other record is handed to StatisticsAggregator, which
 * folds them into "Other apps" buckets. The thresholds, patterns and aggregator are all fixed at
 * construction.
 */
package com.v3d.equalcore.internal.services.application.statistics.filter;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsCubeModel;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StatisticsFilter {

    /**
     * Values other than 0, 1 and 2 make filterByTechnology return an empty list, because neither
     * branch adds anything.
     */
    private final int technologyFilter;
    /**
     * Each threshold is tested with a strict greater-than, so a record exactly at a threshold does
     * not pass it.
     */
    private final int volumeThreshold;
    private final int throughputThreshold;
    private final int useDurationThreshold;

    /**
     * Each entry is a regular expression that must match the whole package name. It is compiled
     * again on every check.
     */
    @NonNull private final ArrayList<String> appPatterns;

    @NonNull private final StatisticsAggregator aggregator;

    @VisibleForTesting
    StatisticsFilter(int technologyFilter, int volumeThreshold, int throughputThreshold,
                            int useDurationThreshold, @NonNull ArrayList<String> appPatterns,
                            @NonNull StatisticsAggregator aggregator) {
        this.technologyFilter = technologyFilter;
        this.volumeThreshold = volumeThreshold;
        this.throughputThreshold = throughputThreshold;
        this.useDurationThreshold = useDurationThreshold;
        this.appPatterns = appPatterns;
        this.aggregator = aggregator;
    }

    public StatisticsFilter(int technologyFilter, int volumeThreshold, int throughputThreshold,
                            int useDurationThreshold, @NonNull ArrayList<String> appPatterns) {
        this(technologyFilter, volumeThreshold, throughputThreshold, useDurationThreshold,
                appPatterns, new StatisticsAggregator());
    }

    @NonNull public ArrayList<ApplicationStatisticsCubeModel> filter(
            @NonNull ArrayList<ApplicationStatisticsCubeModel> statsData) {
        // The technology filter runs first, so rows it drops never reach the aggregated buckets.
        return filterByThreshold(filterByTechnology(statsData));
    }

    // 0: no filter, 1: cellular only, 2: WiFi only
    @NonNull @VisibleForTesting ArrayList<ApplicationStatisticsCubeModel> filterByTechnology(
            @NonNull ArrayList<ApplicationStatisticsCubeModel> statisticsCubeModels) {
        if (technologyFilter == 0) {
            // Returns the caller's own list instance, not a copy.
            return statisticsCubeModels;
        }
        ArrayList<ApplicationStatisticsCubeModel> models = new ArrayList<>();
        for (ApplicationStatisticsCubeModel model : statisticsCubeModels) {
            if (technologyFilter == 1) {
                if (model.getTechnologyNetwork() != EQNetworkGeneration.WIFI) {
                    models.add(model);
                }
            } else if (technologyFilter == 2) {
                if (model.getTechnologyNetwork() == EQNetworkGeneration.WIFI) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    @NonNull @VisibleForTesting ArrayList<ApplicationStatisticsCubeModel> filterByThreshold(
                @NonNull ArrayList<ApplicationStatisticsCubeModel> statisticsCubeModels) {
        // When every threshold is at most 0, the list comes back unchanged, with no pattern check
        // and no aggregation. Once any threshold is positive, a zero threshold still counts as a
        // test. For example, with volumeThreshold 1000 and throughputThreshold 0, a record with
        // volume 500 but maximum throughput 0.5 passes, because 0.5 > 0.
        if (volumeThreshold <= 0 && throughputThreshold <= 0 && useDurationThreshold <= 0) {
            return statisticsCubeModels;
        }
        ArrayList<ApplicationStatisticsCubeModel> models = new ArrayList<>();
        ArrayList<ApplicationStatisticsCubeModel> modelsToAggregate = new ArrayList<>();

        for (ApplicationStatisticsCubeModel model : statisticsCubeModels) {
            // A record is kept on its own only if it passes a threshold and also matches a
            // pattern. With an empty pattern list, every record goes to aggregation.
            if (exceedsVolumeThreshold(model) || exceedsThroughputThreshold(model)
                    || exceedsUseDurationThreshold(model)) {
                if (matchesPattern(model)) {
                    models.add(model);
                } else {
                    modelsToAggregate.add(model);
                }
            } else {
                modelsToAggregate.add(model);
            }
        }
        if (modelsToAggregate.size() > 0) {
            // Kept records stay first, in input order, and the aggregated buckets are added after
            // them.
            models.addAll(aggregator.aggregate(modelsToAggregate));
        }
        return models;
    }

    @VisibleForTesting boolean exceedsVolumeThreshold(
            @NonNull ApplicationStatisticsCubeModel model) {
        return model.getTotalVolume() > volumeThreshold;
    }

    @VisibleForTesting boolean exceedsThroughputThreshold(
            @NonNull ApplicationStatisticsCubeModel model) {
        // Only the download maximum is checked, and it uses the value already cut to two decimals.
        return model.getDownloadMaximumThroughput() > throughputThreshold;
    }

    @VisibleForTesting boolean exceedsUseDurationThreshold(
            @NonNull ApplicationStatisticsCubeModel model) {
        return model.getTotalUseDuration() > useDurationThreshold;
    }

    @VisibleForTesting boolean matchesPattern(ApplicationStatisticsCubeModel model) {
        for (String pattern : appPatterns) {
            try {
                // A pattern that fails to compile is logged and skipped, and the remaining
                // patterns are still tried. Because matches() needs the whole name, "com\\.app"
                // does not match "com.app.x", but "com\\.app.*" does.
                if (Pattern.compile(pattern).matcher(model.getApplicationPackageName()).matches()) {
                    return true;
                }
            } catch (PatternSyntaxException exception) {
                EQLog.w("V3D-APP-STATS", "Unable to match configuration pattern : " + pattern);
            }
        }
        return false;
    }
}
