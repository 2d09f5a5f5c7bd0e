/*
 * Builds the voice cube table named "Voice" on a given database by registering the date, contact
 * and subscription id dimensions and the eleven value columns from VoiceCubeColumns. It then
 * stores voice events through the base CubeTable. Only EQVoiceData events are stored, which the
 * unchecked casts in ContactDimension and VoiceCubeColumns rely on. VoiceCubeReader queries the
 * resulting columns by their names.
 */
package com.v3d.equalcore.internal.cube.voice;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.storage.cube.CubeDimensions;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements voice cube table
 */
public class VoiceCubeTable extends CubeTable {

    /**
     * Constructor
     * @param db The SQLite database
     */
    public VoiceCubeTable(SQLiteDatabase db) {
        super(db, "Voice", 32L);

        // Set the dimensions and values of the voice cube
        List<Dimension> dimensionList = new ArrayList<>(2);
        // The capacities 2 and 8 are only initial sizes; the lists grow to hold the three
        // dimensions and eleven values added below.
        List<Value> valueList = new ArrayList<>(8);

        dimensionList.add(CubeDimensions.dateDimension);
        dimensionList.add(ContactDimension.contactDimension);
        dimensionList.add(CubeDimensions.subscriptionIdDimension);

        valueList.add(VoiceCubeColumns.inDurationColumn);
        valueList.add(VoiceCubeColumns.outDurationColumn);
        valueList.add(VoiceCubeColumns.inCountColumn);
        valueList.add(VoiceCubeColumns.outCountColumn);
        valueList.add(VoiceCubeColumns.connectedCountColumn);
        valueList.add(VoiceCubeColumns.notConnectedCountColumn);
        valueList.add(VoiceCubeColumns.speechCountColumn);
        valueList.add(VoiceCubeColumns.failedCountColumn);
        valueList.add(VoiceCubeColumns.lastFailedDateColumn);
        valueList.add(VoiceCubeColumns.lastFailedLatitudeColumn);
        valueList.add(VoiceCubeColumns.lastFailedLongitudeColumn);

        setColumns(dimensionList, valueList);
    }

    /**
     * Add a cube event.
     * @param eqData The data
     */
    public void addVoiceEvent(@NonNull EQData eqData) {
        // Any other EQData type is silently ignored. "DATE" is the same column name
        // VoiceCubeReader compares its since value against.
        if(eqData instanceof EQVoiceData) {
            store(eqData, "DATE");
        }
    }
}
