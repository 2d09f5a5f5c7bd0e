/*
 * Pairs a CellInformation with the instant it was sampled, as a CubeEvent that CellColumns reads
 * from. The public constructor stamps the sample with the current time, and the private one is
 * reachable only from it. getDate returns the stored Date object itself.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.equalcore.internal.cube.CubeEvent;

import java.util.Date;

/**
 * Holder of a cell information and the date it was sampled.
 */

public class CellSample implements CubeEvent  {

    @NonNull
    private final Date date;
    @NonNull
    private final CellInformation cellInformation;

    @NonNull
    public CellInformation getCellInformation() {
        return cellInformation;
    }

    @NonNull
    public Date getDate() {
        return date;
    }

    public CellSample(@NonNull CellInformation cellInformation) {
        this(new Date(), cellInformation);
    }

    private CellSample(@NonNull Date date, @NonNull CellInformation cellInformation) {
        this.date = date;
        this.cellInformation = cellInformation;
    }

}
