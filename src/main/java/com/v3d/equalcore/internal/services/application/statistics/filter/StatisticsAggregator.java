/*
 * Folds a list of records into one "Other apps" record for each pair of roaming state and network
 * technology. aggregate walks the input once: the first record for a key starts a new bucket, and
 * each later record for that key is merged into the bucket by mergeModels. Only the background and
 * foreground volumes, use duration, launches and usage percentiles are added up. All other fields
 * keep what the bucket was created with.
 */
package com.v3d.equalcore.internal.services.application.statistics.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsCubeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class StatisticsAggregator {

    @NonNull public Collection<ApplicationStatisticsCubeModel> aggregate(
            @NonNull ArrayList<ApplicationStatisticsCubeModel> statisticsCubeModels) {
        // Maps each key to the bucket being built for it. Because it is a HashMap, the output
        // order does not follow the input order.
        HashMap<String, ApplicationStatisticsCubeModel> map = new HashMap<>();
        for (ApplicationStatisticsCubeModel model : statisticsCubeModels) {
            String key = keyOf(model);
            ApplicationStatisticsCubeModel aggregated = map.get(key);
            // map.get returns null for the first record of a key, which sends mergeModels down its
            // creation branch.
            map.put(key, mergeModels(aggregated, model));
        }
        // Returns the map's values view rather than a new list. StatisticsFilter copies it out
        // with addAll.
        return map.values();
    }

    @NonNull private ApplicationStatisticsCubeModel mergeModels(
            @Nullable ApplicationStatisticsCubeModel model1, @NonNull ApplicationStatisticsCubeModel model2) {
        if (model1 == null) {
            // The new bucket gets the name "Other apps" and an empty version, and copies model2's
            // grouping, time, subscriber and additive fields. Activity times, total and screen-on
            // volumes and throughputs are set to 0, and the download and upload percentiles to
            // zero-filled arrays.
            return new ApplicationStatisticsCubeModel(
                    model2.getParserMethod(),
                    "com.app.others",
                    "Other apps",
                    "",
                    model2.getRoaming(),
                    model2.getTechnologyNetwork(),
                    model2.getDate(),
                    model2.getEndTime(),
                    model2.getSubscriberId(),
                    model2.getSubscriptionId(),
                    model2.getDownloadVolumeInBackground(),
                    model2.getUploadVolumeInBackground(),
                    model2.getDownloadVolumeInForeground(),
                    model2.getUploadVolumeInForeground(),
                    (int) model2.getTotalUseDuration(),
                    model2.getLaunches(),
                    model2.getUsagePercentile(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    new int[9],
                    new int[9]);
        } else {
            // model1 is always the bucket, so the zeros set at creation stay, and the date and end
            // time remain those of the first record. For example, launches 3 + 2 give 5, and
            // durations 120 + 30 give 150.
            return new ApplicationStatisticsCubeModel(
                    model1.getParserMethod(),
                    model1.getApplicationPackageName(),
                    model1.getApplicationName(),
                    model1.getApplicationVersion(),
                    model1.getRoaming(),
                    model1.getTechnologyNetwork(),
                    model1.getDate(),
                    model1.getEndTime(),
                    model1.getSubscriberId(),
                    model1.getSubscriptionId(),
                    model1.getDownloadVolumeInBackground()
                            + model2.getDownloadVolumeInBackground(),
                    model1.getUploadVolumeInBackground() + model2.getUploadVolumeInBackground(),
                    model1.getDownloadVolumeInForeground()
                            + model2.getDownloadVolumeInForeground(),
                    model1.getUploadVolumeInForeground() + model2.getUploadVolumeInForeground(),
                    (int) model1.getTotalUseDuration() + (int) model2.getTotalUseDuration(),
                    model1.getLaunches() + model2.getLaunches(),
                    addPercentiles(model1.getUsagePercentile(), model2.getUsagePercentile()),
                    model1.getDownloadActivityTime(),
                    model1.getUploadActivityTime(),
                    model1.getTotalDownloadVolume(),
                    model1.getTotalUploadVolume(),
                    model1.getScreenOnDownloadVolume(),
                    model1.getScreenOnUploadVolume(),
                    model1.getDownloadMaximumThroughput(),
                    model1.getUploadMaximumThroughput(),
                    model1.getDownloadPercentile(),
                    model1.getUploadPercentile());
        }
    }

    /**
     * The array length comes from the first array. For example, [1,2,0,...] plus [0,1,4,...] gives
     * [1,3,4,...]. A new array is built, so neither input is written to.
     */
    @NonNull private int[] addPercentiles(@NonNull int[] model1, @NonNull int[] model2) {
        int[] percentiles = new int[model1.length];
        for (int i = 0; i < model1.length; i++){
            percentiles[i] = model1[i] + model2[i];
        }
        return percentiles;
    }

    // Models are grouped by roaming state and network technology
    @NonNull private String keyOf(@NonNull ApplicationStatisticsCubeModel model) {
        return model.getRoaming() + "-" + model.getTechnologyNetwork();
    }
}
