/*
 * Stores one ticket measure as a "ticket_kpi" row linked to one EQTicketKpiPart, passing no
 * service to the base. The part is created with the row and reloaded on read. toString appends it
 * after the base fields.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQTicketKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the ticket measure, stored in the "ticket_kpi" table.
 */
@DatabaseTable(tableName = "ticket_kpi")
public class EQTicketKpi extends EQKpiBase {

    private static final long serialVersionUID = 1;

    /**
     * This is the class's only column of its own. The getter returns this instance, so callers
     * fill it in place.
     */
    @DatabaseField(columnName = "ticket_ticket_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQTicketKpiPart mTicketKpiPart = new EQTicketKpiPart();

    public EQTicketKpi() {
        super(null, null);
    }

    public EQTicketKpi(EQServiceMode mode) {
        super(null, mode);
    }

    public EQTicketKpiPart getTicketKpiPart() {
        return mTicketKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mTicketKpiPart);
    }
}
