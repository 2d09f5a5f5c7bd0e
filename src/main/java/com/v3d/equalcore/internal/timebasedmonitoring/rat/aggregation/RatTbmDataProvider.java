/*
 * Adapts a RatTbmTable to the TbmSource interface. A start request writes the cube event keyed on
 * the DATE column, and a stop request stores it asynchronously under the same key. getKpis passes
 * the query to the table and only adds logging.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmSource;

import java.util.List;

/**
 * Provide RAT data as a {@link TbmSource}
 */
public class RatTbmDataProvider implements TbmSource {

    /** Table used to request data in database */
    @NonNull
    private final RatTbmTable table;

    /**
     * Constructor
     * @param table table to request data
     */
    public RatTbmDataProvider(@NonNull RatTbmTable table)
    {
        this.table = table;
    }

    @Override
    public void requestStart(@NonNull CubeEvent cubeEvent, @Nullable CubeTable.Callback2 callback) {
        // "DATE" must match the name given to RatBaseColumns.DATE_COLUMN; the callback may be
        // null, as the annotation allows.
        table.write(true, cubeEvent , "DATE", callback);
    }

    @Override
    public void requestStop(@NonNull CubeEvent cubeEvent, CubeTable.Callback2 callback) {
        // Uses the same DATE key column as requestStart, so a start and a stop for one event
        // address the same rows.
        table.storeAsync(cubeEvent, "DATE", callback);
    }

    @NonNull
    @Override
    public List<EQKpiInterface> getKpis(int simSlotId, int tbmType) {

        EQLog.d("V3D-EQ-TBM_RAT", "getData()");

        // The table deletes this slot's rows older than the current truncated period after reading
        // them, so a second call returns nothing for those periods.
        List<EQKpiInterface> kpiTbmList = table.getKpis(simSlotId, tbmType);
        if(kpiTbmList.size() > 0) {
            EQLog.i("V3D-EQ-TBM_RAT", "Found RAT results : " + kpiTbmList.toString());
        }else{
            EQLog.i("V3D-EQ-TBM_RAT", "No Results Found for RAT");
        }

        return kpiTbmList;

    }
}
