/*
 * Turns a KPI event's integer value into the code of the first ValueRange that lists that value,
 * written as a decimal string.
 */
package com.v3d.equalcore.internal.kpi.format.rule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import java.util.ArrayList;
import java.util.HashSet;

public class MappedKpiFormatter extends KpiFormatter {

    @NonNull
    private final ArrayList<ValueRange> ranges;

    public MappedKpiFormatter(@NonNull EQKpiEvents events, @Nullable HashSet<EQKpiEvents> eventSet, @NonNull ArrayList<ValueRange> ranges) {
        super(events, eventSet);
        this.ranges = ranges;
    }

    @Override
    public String format(EQKpiEventInterface kpi) {
        // Ranges are tried in list order and the first hit wins: with ranges {code 3: [1, 2]} then
        // {code 5: [2]}, a value of 2 gives "3", and a value found in none gives null.
        for (ValueRange range : ranges) {
            if (range.getValues().contains(kpi.getIntValue())) {
                return String.valueOf(range.getCode());
            }
        }
        return null;
    }

    @NonNull
    public ArrayList<ValueRange> getRanges() {
        return ranges;
    }
}
