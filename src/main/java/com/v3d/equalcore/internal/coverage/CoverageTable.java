/*
 * Defines the Coverage cube table and feeds it TBM bearer events. Its rows are keyed by date,
 * netstat, technology and subscription id, and carry a DURATION value. The constructor registers
 * these columns through setColumns, which must happen before any call to recordTbmData.
 * recordTbmData filters incoming data and hands the accepted events to store with DATE as the date
 * column.
 */
package com.v3d.equalcore.internal.coverage;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmRATData;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.storage.cube.CubeDimensions;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Manage the coverage CUBE
 */
public class CoverageTable extends CubeTable{

    /** Table name */
    private static final String CUBE_TABLE_NAME = "Coverage";

    /**
     * Constructor
     * @param db db link
     */
    public CoverageTable(SQLiteDatabase db)
    {
        super(db, CUBE_TABLE_NAME, 32L);

        // Configuration tables
        List<Dimension> dimensions = new ArrayList<>(3);
        List<Value>     values = new ArrayList<>(1);

        dimensions.add(CubeDimensions.dateDimension);
        // netstatRule returns no values for netstat 8, -1 or 0, so such events add no netstat
        // entries.
        dimensions.add(CubeRules.netstatRule);
        dimensions.add(CubeRules.technoRule);
        dimensions.add(CubeDimensions.subscriptionIdDimension);
        values.add(DurationRules.durationRule);

        // Update Table configuration
        this.setColumns(dimensions, values);
    }

    /**
     * Stores bearer data received from the TBM service
     */
    public void recordTbmData(@NonNull EQData data)
    {
        // Data of any other type is ignored without logging; only TBM_BEARER events whose SIM
        // status is not ABSENT reach store.
        if(data instanceof EQTbmRATData){
            EQTbmRATData tbmData = (EQTbmRATData)data;
            if(tbmData.getService() != EQService.TBM_BEARER || tbmData.getSim().getStatus() == EQSimStatus.ABSENT){
                // Bypass all non-tbm data
                return;
            }

            // Store
            store(data, "DATE");
        }
    }
}
