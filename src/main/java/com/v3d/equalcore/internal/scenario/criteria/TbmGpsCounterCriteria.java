package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;

import java.util.HashMap;

/**
 * Same fields and matching rules as TbmGpsCriteria, but a separate type, so the two never match
 * each other.
 */
public class TbmGpsCounterCriteria extends BaseCriterion {


    /**
     * Gps configuration
     */
    @NonNull
    private final GpsConfiguration gpsConfiguration;

    /**
     * Mode used to collect data
     */
    @NonNull
    private final TbmCollectMode collectMode;

    /**
     * Kpi to collect and its formatter
     */
    @NonNull
    private final HashMap<EQKpiEvents, KpiFormatter> kpiMap;

    /**
     * Limit size
     */
    private int limit;

    /**
     * Constructor with given values
     * @param enabled true for enable mode
     * @param gpsConfiguration Gps configuration
     * @param priority the priority
     */
    public TbmGpsCounterCriteria(boolean enabled,
                                 @NonNull GpsConfiguration gpsConfiguration,
                                 int priority,
                                 @NonNull TbmCollectMode collectMode,
                                 @NonNull HashMap<EQKpiEvents, KpiFormatter> kpiMap,
                                 int limit
    ) {
        super(enabled, priority);

        this.gpsConfiguration = gpsConfiguration;
        this.collectMode = collectMode;
        // The map is stored by reference, and getKpiMap returns this same instance.
        this.kpiMap = kpiMap;
        this.limit = limit;
    }

    /**
     * Default constructor for empty criteria
     */
    public TbmGpsCounterCriteria() {
        // Empty criteria: disabled, priority 0, RAW collection, an empty KPI map and limit -1.
        this(false, new GpsConfiguration(), 0, TbmCollectMode.RAW, new HashMap<EQKpiEvents, KpiFormatter>(), -1);
    }

    @Override
    public boolean matches(@NonNull Criteria2 you) {

        // Only another TbmGpsCounterCriteria can match.
        if (!(you instanceof TbmGpsCounterCriteria)) {
            return false;
        }

        final TbmGpsCounterCriteria your = ((TbmGpsCounterCriteria) you);

        // limit is not part of the match, so criteria that differ only in limit match. The KPI map
        // is compared by content with HashMap.equals.
        return
                this.enabled == your.isActive() &&
                        this.gpsConfiguration.equals(your.getGpsConfiguration()) &&
                        this.priority == your.priority &&
                        this.collectMode == your.collectMode &&
                        this.kpiMap.equals(your.kpiMap);
    }

    /**
     * @return the limit size
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @return the collect mode
     */
    @NonNull
    public TbmCollectMode getCollectMode() {
        return collectMode;
    }

    /**
     * @return the kpi map
     */
    @NonNull
    public HashMap<EQKpiEvents, KpiFormatter> getKpiMap() {
        return kpiMap;
    }

    /**
     * @return the gps configuration
     */
    @NonNull
    public GpsConfiguration getGpsConfiguration() {
        return gpsConfiguration;
    }
}
