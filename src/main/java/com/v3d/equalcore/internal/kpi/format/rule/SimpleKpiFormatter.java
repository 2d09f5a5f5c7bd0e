/*
 * Formats a KPI event by returning the event's own formatString result unchanged, with no lookup
 * of values or ranges.
 */
package com.v3d.equalcore.internal.kpi.format.rule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import java.util.HashSet;

public class SimpleKpiFormatter extends KpiFormatter {

    public SimpleKpiFormatter(@NonNull EQKpiEvents events, @Nullable HashSet<EQKpiEvents> eventSet) {
        super(events, eventSet);
    }

    @Override
    public String format(EQKpiEventInterface kpi) {
        return kpi.formatString();
    }
}
