/*
 * Holds one isho measure as an ORMLite row of the "isho_kpi" table, with one extra column linking
 * to an EQIshoKpiPart row. Unlike most sibling KPIs it extends EQKpiBaseFull and passes no service
 * to its base. toString appends the part after the base's fields.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQIshoData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiBaseFull;
import com.v3d.equalcore.internal.kpi.part.EQIshoKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the isho measure, stored in the "isho_kpi" table.
 */
@DatabaseTable(tableName = "isho_kpi")
public class EQIshoKpi extends EQKpiBaseFull implements EQIshoData {

    private static final long serialVersionUID = 1;

    /**
     * ORMLite keeps only the part's id in this column. foreignAutoCreate inserts the part row when
     * this row is created, and foreignAutoRefresh loads it back when this row is read.
     */
    @DatabaseField(columnName = "isho_isho_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIshoKpiPart mIshoKpiPart = new EQIshoKpiPart();

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public EQIshoKpi() {
        super(null, null);
    }

    public EQIshoKpi(EQServiceMode mode) {
        super(null, mode);
    }

    public EQIshoKpiPart getIshoKpiPart() {
        return mIshoKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mIshoKpiPart);
    }
}
