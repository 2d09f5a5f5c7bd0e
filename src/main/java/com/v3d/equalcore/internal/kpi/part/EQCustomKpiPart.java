/*
 * Provides a generic KPI row with three Double, three Integer and three String slots that callers
 * fill with their own values. Each slot has its own column in an ORMLite table and its own
 * position in the semicolon-joined line shared by formatKpi and toString. Nothing links the slots
 * to each other, and any combination may be left null.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "custom_kpipart" table.
 */
@DatabaseTable(tableName = EQCustomKpiPart.TABLE_NAME)
public class EQCustomKpiPart extends KpiPart {

    public static final String TABLE_NAME = "custom_kpipart";

    public static final String FIELD_ID = "custom_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite sets this generated key on insert; it reads 0 before the part is saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Boxed types let an unused slot stay null in its column instead of being stored as 0 or 0.0.
     */
    @DatabaseField(columnName = "custom_custom_double1")
    private Double mCustomDouble1;

    @DatabaseField(columnName = "custom_custom_double2")
    private Double mCustomDouble2;

    @DatabaseField(columnName = "custom_custom_double3")
    private Double mCustomDouble3;

    @DatabaseField(columnName = "custom_custom_integer1")
    private Integer mCustomInteger1;

    @DatabaseField(columnName = "custom_custom_integer2")
    private Integer mCustomInteger2;

    @DatabaseField(columnName = "custom_custom_integer3")
    private Integer mCustomInteger3;

    @DatabaseField(columnName = "custom_custom_string1")
    private String mCustomString1;

    @DatabaseField(columnName = "custom_custom_string2")
    private String mCustomString2;

    @DatabaseField(columnName = "custom_custom_string3")
    private String mCustomString3;

    public EQCustomKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Double getCustomDouble1() {
        return mCustomDouble1;
    }

    public Double getCustomDouble2() {
        return mCustomDouble2;
    }

    public Double getCustomDouble3() {
        return mCustomDouble3;
    }

    public Integer getCustomInteger1() {
        return mCustomInteger1;
    }

    public Integer getCustomInteger2() {
        return mCustomInteger2;
    }

    public Integer getCustomInteger3() {
        return mCustomInteger3;
    }

    public String getCustomString1() {
        return mCustomString1;
    }

    public String getCustomString2() {
        return mCustomString2;
    }

    public String getCustomString3() {
        return mCustomString3;
    }

    /**
     * Setters are plain assignments with no validation, and passing null clears the slot.
     */
    public void setCustomDouble1(Double value) {
        mCustomDouble1 = value;
    }

    public void setCustomDouble2(Double value) {
        mCustomDouble2 = value;
    }

    public void setCustomDouble3(Double value) {
        mCustomDouble3 = value;
    }

    public void setCustomInteger1(Integer value) {
        mCustomInteger1 = value;
    }

    public void setCustomInteger2(Integer value) {
        mCustomInteger2 = value;
    }

    public void setCustomInteger3(Integer value) {
        mCustomInteger3 = value;
    }

    public void setCustomString1(String value) {
        mCustomString1 = value;
    }

    public void setCustomString2(String value) {
        mCustomString2 = value;
    }

    public void setCustomString3(String value) {
        mCustomString3 = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Output order is the three doubles, then the three integers, then the three strings. If
        // only mCustomInteger1 is set, to 7, the fourth of the nine positions holds 7. Nothing
        // here escapes the separator, so a string slot containing a semicolon shifts every later
        // position.
        return StringUtils2.toStringOrNull(mCustomDouble1) + ";"
                + StringUtils2.toStringOrNull(mCustomDouble2) + ";"
                + StringUtils2.toStringOrNull(mCustomDouble3) + ";"
                + StringUtils2.toStringOrNull(mCustomInteger1) + ";"
                + StringUtils2.toStringOrNull(mCustomInteger2) + ";"
                + StringUtils2.toStringOrNull(mCustomInteger3) + ";"
                + StringUtils2.toStringOrNull(mCustomString1) + ";"
                + StringUtils2.toStringOrNull(mCustomString2) + ";"
                + StringUtils2.toStringOrNull(mCustomString3);
    }
}
