package com.v3d.equalcore.internal.kpi.part;

import androidx.annotation.VisibleForTesting;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ScreenKpiPart
 * Contain all information about Screen (ON / OFF)
 */
@SuppressWarnings({"WeakerAccess"})
@DatabaseTable(tableName = "screen_kpipart")
public class EQScreenKpiPart extends KpiPart {

    /**
     * Name of database's table
     */
    public static final String TABLE_NAME = "screen_kpipart";

    /**
     * Name of database's ID column on the table
     */
    public static final String FIELD_ID = "screen_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    // Defaults to false, so a part built with the no-arg constructor reports the screen as off
    // until setScreenOn is called.
    @DatabaseField(columnName = "screen_ison")
    private boolean mScreenOn = false;

    /**
     * Constructor
     */
    public EQScreenKpiPart(){

    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Indicate if the screen is ON or OFF
     * @return boolean
     */
    public boolean isScreenOn() {
        return mScreenOn;
    }

    /**
     * Change the screen state
     * @param screenOn boolean
     */
    public void setScreenOn(boolean screenOn) {
        this.mScreenOn = screenOn;
    }

    @Override
    public String formatKpi() {
        // Returns null instead of a formatted line, so callers of formatKpi must handle null for
        // this part.
        return null;
    }

    // Sets the state directly, for tests.
    @VisibleForTesting
    public EQScreenKpiPart(boolean screenON){
        mScreenOn = screenON;
    }

}
