/*
 * Gathers the radio parts seen during one measure under a row of its own. Its text form is always
 * empty, so formatKpi carries none of the collected events.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.ArrayList;

/**
 * KPI part stored in the "radio_event_kpipart" table.
 */
@DatabaseTable(tableName = EQRadioEventKpiPart.TABLE_NAME)
public class EQRadioEventKpiPart extends KpiPart {

    public static final String TABLE_NAME = "radio_event_kpipart";

    public static final String FIELD_ID = "radio_event_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    public EQRadioEventKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        return "";
    }

    /** Radio changes seen during the measure, in the order they came */
    private ArrayList<EQRadioKpiPart> mRadioEvents = new ArrayList<>();

    /**
     * Null and repeated parts are kept as given. The list has no DatabaseField annotation, so
     * ORMLite neither writes it nor reloads it with the row.
     */
    public void addRadioEvent(EQRadioKpiPart radioKpi) {
        mRadioEvents.add(radioKpi);
    }

    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes this part's
     * events.
     */
    public ArrayList<EQRadioKpiPart> getRadioEventList() {
        return mRadioEvents;
    }
}
