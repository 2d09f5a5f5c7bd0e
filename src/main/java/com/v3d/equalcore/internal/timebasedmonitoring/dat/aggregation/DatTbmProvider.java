/*
 * Connects the TBM source interface to a DatKpiStore. Start and stop requests write the cube event
 * into the store, with DATE as the date column. getKpis returns the store's aggregated KPIs for
 * one sim slot and mode, and logs whether any were found.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmSource;

import java.util.List;

/**
 * DAT Specific provider.
 *
 * This class stores DAT events in the DAT database and retrieves the aggregated DAT data from it.
 *
 */
public class DatTbmProvider implements TbmSource
{

    /**
     * Database access to TBM tables
     */
    @NonNull
    private final DatKpiStore store;

    /**
     * Main Constructor
     */
    public DatTbmProvider(@NonNull DatKpiStore store)
    {
        this.store = store;
    }

    @Override
    public void requestStart(@NonNull CubeEvent cubeEvent, @Nullable CubeTable.Callback2 cb)
    {
        // Start events go through write with the flag set to true, and the callback is passed on
        // unchanged.
        store.write(true, cubeEvent, "DATE", cb);
    }

    @Override
    public void requestStop(@NonNull CubeEvent cubeEvent, CubeTable.Callback2 cb)
    {
        // Stop events go through storeAsync instead of write.
        store.storeAsync(cubeEvent, "DATE", cb);
    }

    @Override
    public @NonNull List<EQKpiInterface> getKpis(int simSlotId, int mode)
    {
        EQLog.d("V3D-EQ-TBM_DAT", "getData()");
        // The store deletes the slot's reported rows as part of this read, so a second call does
        // not return them again.
        List<EQKpiInterface> list = store.getKpis(simSlotId, mode);

        if(list.size() > 0)
        {
            EQLog.i("V3D-EQ-TBM_DAT", "Found DAT results : " + list.toString());
        }
        else
        {
            EQLog.i("V3D-EQ-TBM_DAT", "No Results Found for DAT");
        }
        return list;
    }
}
