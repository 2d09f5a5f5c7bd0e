/*
 * Maps the battery level recorded at the end of a KPI between the SDK's battery part and the
 * BatteryEnd message, in both directions. Writing passes a null part through as null, while
 * reading always returns a new part.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.BatteryEnd;

/**
 * Converts the battery level of a KPI at its end to its protocol buffer message and back.
 */
public class BatteryEndPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public BatteryEnd generateProtocolBufferFromKpi(@Nullable EQBatteryKpiPart part) {
        if (part == null) {
            return null;
        }
        return new BatteryEnd.Builder()
                .bat_level_end(ProtocolBufferWrapper.getValue(part.getBatteryLevel()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives a part with no level
     */
    @NonNull
    public EQBatteryKpiPart generateKpiFromProtocolBuffer(@Nullable BatteryEnd batteryEnd) {
        EQBatteryKpiPart part = new EQBatteryKpiPart();
        // With no message, the new part keeps whatever level its constructor gives, so callers get
        // a part rather than null.
        if (batteryEnd != null) {
            part.setBatteryLevel(ProtocolBufferWrapper.getValue(batteryEnd.bat_level_end));
        }
        return part;
    }
}
