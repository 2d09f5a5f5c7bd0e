/*
 * Persists one handover KPI part row with a generated id, a change type taken from the nested enum
 * and an optional voice identifier. formatKpi returns toString, which joins the two values with a
 * semicolon.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "isho_kpipart" table.
 */
@DatabaseTable(tableName = EQIshoKpiPart.TABLE_NAME)
public class EQIshoKpiPart extends KpiPart {

    public static final String TABLE_NAME = "isho_kpipart";

    public static final String FIELD_ID = "isho_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * ORMLite stores an enum column by the constant's name by default, so renaming VOICE or DATA
     * would stop existing rows from reading back.
     */
    @DatabaseField(columnName = "isho_change_type")
    private EQIshoKpiPart.EQIshoChangeType mChangeType;

    @DatabaseField(columnName = "isho_voice_identifier")
    private Long mVoiceIdentifier;

    public EQIshoKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setChangeType(EQIshoKpiPart.EQIshoChangeType value) {
        mChangeType = value;
    }

    public void setVoiceIdentifier(Long value) {
        mVoiceIdentifier = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Example: DATA with voice identifier 42 gives "DATA;42". The separator is always present,
        // and each side goes through toStringOrNull, including when that field is unset.
        return StringUtils2.toStringOrNull(mChangeType) + ";"
                + StringUtils2.toStringOrNull(mVoiceIdentifier);
    }

    /** What the handover happened on */
    public enum EQIshoChangeType {
        VOICE,
        DATA
    }
}
