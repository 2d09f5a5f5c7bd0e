/*
 * Stores one mms measure as a "mms_kpi" row linked to one EQMmsKpiPart, with the service fixed to
 * MMS in both constructors. The part is created and reloaded together with the row. toString
 * appends it after the base fields, separated by ';'.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQMmsData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQMmsKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the mms measure, stored in the "mms_kpi" table.
 */
@DatabaseTable(tableName = "mms_kpi")
public class EQMmsKpi extends EQKpiBase implements EQMmsData {

    private static final long serialVersionUID = 1;

    /**
     * Only the part's id lives in this column. The part row is inserted with this one and loaded
     * back on read.
     */
    @DatabaseField(columnName = "mms_mms_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQMmsKpiPart mMmsKpiPart = new EQMmsKpiPart();

    public EQMmsKpi() {
        super(EQService.MMS, null);
    }

    public EQMmsKpi(EQServiceMode mode) {
        super(EQService.MMS, mode);
    }

    public EQMmsKpiPart getMmsKpiPart() {
        return mMmsKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mMmsKpiPart);
    }
}
