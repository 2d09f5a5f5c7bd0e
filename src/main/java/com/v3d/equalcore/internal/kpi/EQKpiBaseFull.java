/*
 * Adds no columns of its own to EQKpiBase; it only names the eqkpibasefull table and forwards both
 * constructors, the no-argument one for ORMLite and the other with a possibly null service and
 * mode.
 */
package com.v3d.equalcore.internal.kpi;

import androidx.annotation.Nullable;

import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;

/**
 * KPI of a full measure: one session of a scenario, with start and end parts.
 */
@DatabaseTable(tableName = "eqkpibasefull")
public abstract class EQKpiBaseFull extends EQKpiBase {

    private static final long serialVersionUID = 1;

    protected EQKpiBaseFull() {
    }

    protected EQKpiBaseFull(@Nullable EQService service, @Nullable EQServiceMode mode) {
        super(service, mode);
    }
}
