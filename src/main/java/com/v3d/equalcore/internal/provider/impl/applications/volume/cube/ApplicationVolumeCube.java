/*
 * Defines the ApplicationVolume cube table stored in a SQLCipher database, with eleven dimension
 * columns and a set of value columns. The constructor passes the table name and the number 30 to
 * CubeTable, then registers the columns taken from ApplicationVolumeDimensions and
 * ApplicationVolumeValues. createTable builds an ApplicationVolumeCube2 on the same database
 * handle, and clear2 empties this table's rows.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/***
 *
 * this cube is to store volume usage data for each application detected
 *
 */
public class ApplicationVolumeCube extends CubeTable {

    /**
     * Class constructor.
     * @param pDb Database to create the table into.
     */
    public ApplicationVolumeCube(SQLiteDatabase pDb) {
        super(pDb, "ApplicationVolume", 30L);

        // Columns are registered only after the superclass constructor has run, with the dimension
        // list first and then the value list, each in the order built below.
        setColumns(dimensions(), values());
    }

    /**
     * Build list of dimensionValue for this cube table
     */
    private java.util.List<Dimension> dimensions(){
        // The list fills itself in its constructor, so each call returns a new list holding the
        // same static Dimension objects in this fixed order; the constructor argument is not read.
        class DimensionList extends ArrayList<Dimension> {
            DimensionList(ApplicationVolumeCube applicationVolumeCube) {
                add(ApplicationVolumeDimensions.date);
                add(ApplicationVolumeDimensions.packageName);
                add(ApplicationVolumeDimensions.appName);
                add(ApplicationVolumeDimensions.appVersion);
                add(ApplicationVolumeDimensions.aggregateBearer);
                add(ApplicationVolumeDimensions.roaming);
                add(ApplicationVolumeDimensions.foreground);
                add(ApplicationVolumeDimensions.dataActivity);
                add(ApplicationVolumeDimensions.screenOn);
                add(ApplicationVolumeDimensions.subscriberId);
                add(ApplicationVolumeDimensions.subscriptionId);
            }
        }
        return new DimensionList(this);
    }

    /**
     * Build list of values for this cube table
     */
    private java.util.List<Value> values(){
        // Built the same way as the dimension list: a new list of the shared static Value objects
        // on each call.
        class ValueList extends ArrayList<Value> {
            ValueList(ApplicationVolumeCube applicationVolumeCube) {

                add(ApplicationVolumeValues.downloadedVolume);
                add(ApplicationVolumeValues.uploadedVolume);
                add(ApplicationVolumeValues.duration);
                add(ApplicationVolumeValues.beginDate);
                add(ApplicationVolumeValues.maxThroughputDl);
                add(ApplicationVolumeValues.maxThroughputUl);
                // The percentile fields are collections, so addAll adds every download percentile
                // and then every upload percentile as separate values, in the collections' own
                // order.
                addAll(ApplicationVolumeValues.percentileDownloads);
                addAll(ApplicationVolumeValues.percentileUploads);
                add(ApplicationVolumeValues.downloadDataActivityTime);
                add(ApplicationVolumeValues.uploadDataActivityTime);
                add(ApplicationVolumeValues.parsingMethod);

            }
        }
        return new ValueList(this);
    }

    /**
     * create new table
     */
    @NonNull
    public ApplicationVolumeCube2 createTable() {
       // The new table object shares this cube's database handle rather than opening another one.
       return  new ApplicationVolumeCube2(database);
    }

    public void clear2() {
        // A DELETE with no WHERE clause removes every row but keeps the table and its columns.
        String query ="DELETE FROM " + getTableName() + ";";
        database.execSQL(query);
    }

}
