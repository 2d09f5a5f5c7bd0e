/*
 * Defines the DataPerformance cube table, whose rows are keyed by date, tile, network technology
 * and subscription and carry sums of successes, events and session time. insertPerformanceData
 * feeds it HTTP, shooter and scoring results. The TECHNO, SUCCESS_COUNT, TOTAL_COUNT and TTS
 * columns it declares are the ones CubeDataStore queries read.
 */
package com.v3d.equalcore.internal.cube2;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQHttpData;
import com.v3d.equalcore.external.manager.result.data.full.EQScoringData;
import com.v3d.equalcore.external.manager.result.data.full.EQShooterData;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.storage.cube.CubeDimensions;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataPerformanceTable extends CubeTable {

    public DataPerformanceTable(SQLiteDatabase db) {
        super(db, "DataPerformance", 1l << 5);

        List<Dimension> dimensions = new ArrayList<>(1 + 2);
        List<Value> values = new ArrayList<>(2 + 1);

        dimensions.add(CubeDimensions.dateDimension);
        dimensions.add(CubeDimensions.quadkeyDimension);
        dimensions.add(TechnoColumns.techno);
        dimensions.add(CubeDimensions.subscriptionIdDimension);

        values.add(PerformanceColumns.successCount);
        values.add(PerformanceColumns.totalCount);
        values.add(PerformanceColumns.sessionTime);

        setColumns(dimensions, values);
    }

    public void insertPerformanceData(@NonNull EQData data) {
        // Any other EQData kind is ignored without error. Accepted events are stored with "DATE"
        // passed as the column name to CubeTable.store.
        if (data instanceof EQHttpData || data instanceof EQShooterData || data instanceof EQScoringData) {
            store(data, "DATE");
        }
    }

}
