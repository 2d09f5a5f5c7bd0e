/*
 * Base class for KPI parts: each subclass supplies its row id and its ';'-separated line, and
 * generateBundle wraps the part itself in a Bundle under the key "DATA".
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Bundle;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;

/**
 * A part of a KPI, stored in its own table of the kpis database and filled by the providers.
 */
public abstract class KpiPart implements EQKpiInterface {

    private static final long serialVersionUID = 1;

    /**
     * @return the database id of the part
     */
    @Override
    public abstract int getId();

    /**
     * @return the part as ";"-separated values
     */
    @Override
    public abstract String formatKpi();

    /**
     * @return a Bundle holding this part under "DATA"
     */
    @Override
    public Bundle generateBundle() {
        Bundle bundle = new Bundle();
        // The whole object is serialized, so every non-static, non-transient field of a subclass
        // must be serializable.
        bundle.putSerializable("DATA", this);
        return bundle;
    }
}
