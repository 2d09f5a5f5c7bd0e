/*
 * Stores how one event questionnaire ended as a single integer code in its own ORMLite table.
 * formatKpi and toString both return just that code.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * Part of an event questionnaire KPI: how the questionnaire ended.
 */
@DatabaseTable(tableName = EQEventQuestionnaireKpiPart.TABLE_NAME)
public class EQEventQuestionnaireKpiPart extends KpiPart {

    public static final String TABLE_NAME = "event_questionnaire_kpipart";

    public static final String FIELD_ID = "event_questionnaire_part_id";

    private static final long serialVersionUID = 1;

    /**
     * Generated by ORMLite on insert; it is 0 until then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /** Status code of the questionnaire */
    @DatabaseField(columnName = "event_questionnaire_end_id")
    private Integer mEndId;

    public EQEventQuestionnaireKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Integer getEndId() {
        return mEndId;
    }

    /**
     * Accepts null, which leaves the column empty.
     */
    public void setEndId(Integer endId) {
        mEndId = endId;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // With only one field there is no separator, so an end id of 3 formats as "3".
        return StringUtils2.toStringOrNull(mEndId);
    }
}
