/*
 * Stores a connection measure with no service set, adding one foreign connection part that is
 * created with the KPI and saved and loaded with it by ORMLite. The part has no setter, so callers
 * fill the returned object, and toString appends it after the base fields.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQConnectionKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the connection measure, stored in the "connection_kpi" table.
 */
@DatabaseTable(tableName = "connection_kpi")
public class EQConnectionKpi extends EQKpiBase {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "connection_connection_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQConnectionKpiPart mConnectionKpiPart = new EQConnectionKpiPart();

    public EQConnectionKpi() {
        // Passes a null service; the two constructors differ only in the mode they pass.
        super(null, null);
    }

    public EQConnectionKpi(EQServiceMode mode) {
        super(null, mode);
    }

    public EQConnectionKpiPart getConnectionKpiPart() {
        return mConnectionKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mConnectionKpiPart);
    }
}
