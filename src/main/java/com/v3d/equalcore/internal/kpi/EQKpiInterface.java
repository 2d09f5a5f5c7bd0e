package com.v3d.equalcore.internal.kpi;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A KPI stored in the kpis database and handed across the binder in a Bundle.
 */
public interface EQKpiInterface extends Serializable {

    /**
     * @return the KPI as one line of ";"-separated values
     */
    String formatKpi();

    /**
     * @return a Bundle holding this KPI under "DATA"
     */
    Bundle generateBundle();

    /**
     * @return the database id of the KPI
     */
    int getId();
}
