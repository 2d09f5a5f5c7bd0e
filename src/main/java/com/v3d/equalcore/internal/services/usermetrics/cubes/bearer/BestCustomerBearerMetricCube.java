/*
 * Builds the BestCustomerBearerMetricCube table over the database it is given, with one DATE
 * dimension from DateDimensions and one generation value from BearerGenerationMetrics. The
 * constructor passes the lists from createTable and metrics to setColumns, so changing either list
 * changes the table's columns, and the selector's query names this same table and these columns.
 */
package com.v3d.equalcore.internal.services.usermetrics.cubes.bearer;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BestCustomerBearerMetricCube extends CubeTable {
    public BestCustomerBearerMetricCube(SQLiteDatabase database) {
        super(database, "BestCustomerBearerMetricCube", 30L);
        setColumns(createTable(), metrics());
    }

    /* package */ List<Dimension> createTable() {
        List<Dimension> dimensions = new ArrayList<>(1);
        dimensions.add(DateDimensions.dateDimension);
        return dimensions;
    }

    @NonNull
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /* package */ List<Value> metrics() {
        List<Value> values = new ArrayList<>(1);
        values.add(BearerGenerationMetrics.bearerGenerationMetric);
        return values;
    }
}
