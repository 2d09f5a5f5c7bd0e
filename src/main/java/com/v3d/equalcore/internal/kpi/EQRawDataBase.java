/*
 * Lets progress data travel the same path as a stored KPI: formatKpi reuses toString,
 * generateBundle serializes the object under DATA, and getId always answers -1.
 */
package com.v3d.equalcore.internal.kpi;

import android.os.Bundle;

/**
 * Progress data of a running test step, handed to the listeners of the step like a KPI.
 */
public abstract class EQRawDataBase implements EQKpiInterface {

    private static final long serialVersionUID = 1;

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public Bundle generateBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", this);
        return bundle;
    }

    @Override
    public int getId() {
        // Progress data is never stored, so it has no row id
        return -1;
    }
}
