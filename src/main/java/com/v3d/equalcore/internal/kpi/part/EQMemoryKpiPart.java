/*
 * Stores used and total amounts for three kinds of memory (general storage, SD storage and RAM) in
 * memory_kpipart through ORMLite. The class only accepts values through setters and exposes them
 * only through formatKpi, which writes the six numbers as used/total pairs separated by
 * semicolons.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "memory_kpipart" table.
 */
@DatabaseTable(tableName = EQMemoryKpiPart.TABLE_NAME)
public class EQMemoryKpiPart extends KpiPart {

    public static final String TABLE_NAME = "memory_kpipart";

    public static final String FIELD_ID = "memory_part_id";

    private static final long serialVersionUID = 1;

    /**
     * The database generates the key on insert; mId stays 0 until then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "memory_memory_used")
    private Long mMemoryUsed;

    @DatabaseField(columnName = "memory_memory_total")
    private Long mMemoryTotal;

    @DatabaseField(columnName = "memory_sd_memory_used")
    private Long mSdMemoryUsed;

    @DatabaseField(columnName = "memory_sd_memory_total")
    private Long mSdMemoryTotal;

    @DatabaseField(columnName = "memory_ram_used")
    private Long mRamUsed;

    @DatabaseField(columnName = "memory_ram_total")
    private Long mRamTotal;

    /**
     * Lets ORMLite build an instance before filling it from a row.
     */
    public EQMemoryKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setMemoryUsed(Long value) {
        mMemoryUsed = value;
    }

    public void setMemoryTotal(Long value) {
        mMemoryTotal = value;
    }

    public void setSdMemoryUsed(Long value) {
        mSdMemoryUsed = value;
    }

    public void setSdMemoryTotal(Long value) {
        mSdMemoryTotal = value;
    }

    public void setRamUsed(Long value) {
        mRamUsed = value;
    }

    public void setRamTotal(Long value) {
        mRamTotal = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Each used value comes right before its matching total, and each value goes to
     * StringUtils2.toStringOrNull exactly as the setter left it.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mMemoryUsed) + ";"
                + StringUtils2.toStringOrNull(mMemoryTotal) + ";"
                + StringUtils2.toStringOrNull(mSdMemoryUsed) + ";"
                + StringUtils2.toStringOrNull(mSdMemoryTotal) + ";"
                + StringUtils2.toStringOrNull(mRamUsed) + ";"
                + StringUtils2.toStringOrNull(mRamTotal);
    }
}
