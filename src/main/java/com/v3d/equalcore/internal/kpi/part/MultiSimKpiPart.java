/*
 * Holds the per-SIM parts of one multi-SIM reading. Only the generated id is a column, and the
 * list of parts lives in memory, starting out empty.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.ArrayList;

/**
 * KPI part stored in the "multi_sim_kpipart" table.
 */
@DatabaseTable(tableName = MultiSimKpiPart.TABLE_NAME)
public class MultiSimKpiPart extends KpiPart {

    public static final String TABLE_NAME = "multi_sim_kpipart";

    public static final String FIELD_ID = "multi_sim_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Not annotated, so ORMLite neither stores nor loads it; a part read back from the table holds
     * only this initial empty list.
     */
    private ArrayList<EQSimKpiPart> mSimKpiParts = new ArrayList<>();

    public MultiSimKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public ArrayList<EQSimKpiPart> getSimKpiParts() {
        return mSimKpiParts;
    }

    /**
     * Replaces the reference, so the caller's list is shared, not copied, and it may be set to
     * null.
     */
    public void setSimKpiParts(ArrayList<EQSimKpiPart> value) {
        mSimKpiParts = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Renders the whole list through StringUtils2.toStringOrNull, without joining values with
        // ';' as the other parts do.
        return StringUtils2.toStringOrNull(mSimKpiParts);
    }
}
