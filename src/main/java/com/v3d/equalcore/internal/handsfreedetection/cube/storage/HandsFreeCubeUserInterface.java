package com.v3d.equalcore.internal.handsfreedetection.cube.storage;

import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeColumns;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeMetrics;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Class for CUBE table
 *
 */
public class HandsFreeCubeUserInterface extends CubeTable {

    /**
     * Dimensions and metrics are registered right after the super call, so the table is fully
     * described before the constructor returns.
     */
    public HandsFreeCubeUserInterface(SQLiteDatabase database) {
        super(database, "HandsFreeDetectionCubeUserInterface", 30L);
        setColumns(createTable(), getCubeIndexes());
    }

    /**
     * Create a dimension tables for CUBE table
     *
     * @return Dimension list
     */
    List<Dimension> createTable() {

        // Create multi dimension table
        List<Dimension> dimList = new ArrayList<Dimension>(9);

        // Nine dimensions, matching the initial capacity; they are handed to setColumns in this
        // order, so keep it stable.
        dimList.add(HandsFreeCubeColumns.dateDay);
        dimList.add(HandsFreeCubeColumns.aggregateBearer);
        dimList.add(HandsFreeCubeColumns.netState);
        dimList.add(HandsFreeCubeColumns.proximity);
        dimList.add(HandsFreeCubeColumns.userLocation);
        dimList.add(HandsFreeCubeColumns.voiceCall);
        dimList.add(HandsFreeCubeColumns.wifiStatus);
        dimList.add(HandsFreeCubeColumns.handsFreeType);
        dimList.add(HandsFreeCubeColumns.simSlot);

        return dimList;
    }

    /**
     * Get the list of indexes
     *
     * @return list of indexes
     */
    List<Value> getCubeIndexes() {
        List<Value> valueCubeList = new ArrayList<Value>(2); // size is set to 2 because there are 2 metrics
        // count and useDuration are the only value columns. Adding a metric here only grows the
        // list; the capacity is a hint.
        valueCubeList.add(HandsFreeCubeMetrics.count);
        valueCubeList.add(HandsFreeCubeMetrics.useDuration);
        return valueCubeList;
    }
}
