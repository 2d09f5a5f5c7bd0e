package com.v3d.equalcore.internal.provider.impl.applications.volume.filter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl.CoverageFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl.DataActivityFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl.GenerationFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl.NonWifiFilter;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl.TetheringFilter;

import java.util.ArrayList;

/**
 * Based on the trigger data this class is capable of building a chain of filters that will be applied to all elements
 * for processing. The order of the filter is also respected representing how the processing will be realized.
 */
public class FilterChainBuilder {

    /**
     * Based on trigger data it is created a set of possible volume filters enabled and respective order.
     * @param triggerData Current application parse trigger data.
     * @param defTriggerData Other trigger data, checked for data activity.
     * @param isRoaming Second flag passed to the data activity filter.
     * @param parseMethod Current application parse mode.
     * @param generationFilterEnabled True to enable the generation filter.
     * @return Filters chain list.
     */
    @NonNull
    public ArrayList<VolumeFilter> buildFilters(@NonNull TriggerData triggerData, @NonNull TriggerData defTriggerData, boolean isRoaming, int parseMethod, boolean generationFilterEnabled) {
        // Order matters: each filter gets the previous filter's output.
        ArrayList<VolumeFilter> chainList = new ArrayList<>();
        // when the SIM is not the default data SIM, only non-wifi entries are kept.
        if (!triggerData.isDefaultDataSim().orElse(false)) {
            // This runs before tethering, so when both apply, TetheringFilter finds no wifi
            // "com.android.os" rows to add back.
            chainList.add(new NonWifiFilter(parseMethod));
        }
        // tethering is active.
        if (triggerData.getTetheringState() == 1
                && parseMethod != 3) {
            chainList.add(new TetheringFilter());
        }

        // Runs after tethering, so the NORM_GSM tethering rows also get the actual generation.
        if (triggerData.getGeneration() != null && generationFilterEnabled) {
            chainList.add(new GenerationFilter(triggerData.getGeneration()));
        }

        // A value of -1 or lower leaves coverage untouched. Only 2 marks the rows as roaming.
        if (triggerData.getRoamingCoverage() > -1) {
            chainList.add(new CoverageFilter(triggerData.getRoamingCoverage() == 2));
        }
        // force the data activity flag on all entries when data activity was seen.
        if (triggerData.isDataActivity() || defTriggerData.isDataActivity()) {
            // Added last so the flags reach every row that the earlier filters produced.
            chainList.add(new DataActivityFilter(true, isRoaming));
        }
        return chainList;
    }
}
