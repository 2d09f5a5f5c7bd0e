/*
 * Defines the devicebattery cube table, keyed by the ten-minute UTC date slot from
 * BatteryDateFields and holding the three battery values from BatteryLevelFields, and stores only
 * battery-service data into it.
 */
package com.v3d.equalcore.internal.cube.ui.battery;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmBatteryData;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DeviceBatteryCube extends CubeTable {

    public DeviceBatteryCube(SQLiteDatabase database) {
        super(database, "devicebattery", 2L);

        // One dimension and three values; the lists built here are what setColumns receives, so
        // adding a field here changes the table's columns.
        List<Dimension> ldim = new ArrayList<>(1);
        List<Value> lval = new ArrayList<>(1);

        ldim.add(BatteryDateFields.dateField);

        lval.add(BatteryLevelFields.batteryLevelField);
        lval.add(BatteryLevelFields.batteryLevelLostField);
        lval.add(BatteryLevelFields.batteryLevelLostDurationField);

        this.setColumns(ldim, lval);
    }

    /**
     * Delegating method to insert into the cube a class of type {@link EQCommonData}
     */
    public void insertTbmBatteryData(@NonNull EQData data) {
        // Check type
        if (!(data instanceof EQTbmBatteryData)) {
            // Any data that is not EQTbmBatteryData is dropped without a log or error.
            return;
        }

        // Insert
        EQCommonData batteryData = (EQCommonData) data;

        if (batteryData.getService() == EQService.TBM_BATTERY && batteryData.getService() == EQService.TBM_BATTERY) {
            // Passes "DATE", the same name as the table's single dimension, as the date column for
            // the stored row.
            store(batteryData, "DATE");
        }
    }
}
