/*
 * Stores one netstat measure as a "netstat_kpi" row linked to one EQNetstatKpiPart, with the
 * service fixed to NETSTAT. A caller that has already built the part can hand it in through the
 * two-argument constructor instead of filling the default one.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQNetstatData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQNetstatKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the netstat measure, stored in the "netstat_kpi" table.
 */
@DatabaseTable(tableName = "netstat_kpi")
public class EQNetstatKpi extends EQKpiBase implements EQNetstatData {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "netstat_netstat_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetstatKpiPart mNetstatKpiPart = new EQNetstatKpiPart();

    public EQNetstatKpi() {
        super(EQService.NETSTAT, null);
    }

    public EQNetstatKpi(EQServiceMode mode) {
        super(EQService.NETSTAT, mode);
    }

    public EQNetstatKpiPart getNetstatKpiPart() {
        return mNetstatKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mNetstatKpiPart);
    }

    /**
     * The field initializer runs before this body, so a default part is created and then replaced
     * by the given one. A null argument is stored as given, leaving this KPI with no part.
     */
    public EQNetstatKpi(EQServiceMode mode, EQNetstatKpiPart netstatKpiPart) {
        super(EQService.NETSTAT, mode);
        mNetstatKpiPart = netstatKpiPart;
    }
}
