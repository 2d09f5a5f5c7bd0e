/*
 * Ties the base KPI to the APPLICATIONS_STATISTICS service and adds one foreign part holding the
 * statistics, which ORMLite creates and refreshes along with the KPI row. The part exists from
 * construction and has no setter, so callers fill the returned object in place. toString appends
 * the part after the base fields.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQApplicationStatisticsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the applications statistics measure, stored in the "appstats_kpi" table.
 */
@DatabaseTable(tableName = "appstats_kpi")
public class EQApplicationStatisticsKpi extends EQKpiBase {

    private static final long serialVersionUID = 1;

    /**
     * Created with the KPI and never replaced here, so for an object built with either constructor
     * the getter never returns null.
     */
    @DatabaseField(columnName = "appstats_application_statistics_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQApplicationStatisticsKpiPart mApplicationStatisticsKpiPart = new EQApplicationStatisticsKpiPart();

    public EQApplicationStatisticsKpi() {
        // This no-argument constructor also serves ORMLite; its mode stays null until the row is
        // read.
        super(EQService.APPLICATIONS_STATISTICS, null);
    }

    public EQApplicationStatisticsKpi(EQServiceMode mode) {
        super(EQService.APPLICATIONS_STATISTICS, mode);
    }

    public EQApplicationStatisticsKpiPart getApplicationStatisticsKpiPart() {
        return mApplicationStatisticsKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mApplicationStatisticsKpiPart);
    }
}
