/*
 * Converts the battery level at the start of a KPI to the BatteryBegin message and back, through
 * ProtocolBufferWrapper. A missing part gives no message. A missing message gives a fresh part
 * whose level is never set, so reading what was written for a null part returns an empty part
 * rather than null.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.BatteryBegin;

/**
 * Converts the battery level of a KPI at its start to its protocol buffer message and back.
 */
public class BatteryBeginPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public BatteryBegin generateProtocolBufferFromKpi(@Nullable EQBatteryKpiPart part) {
        // Returning null leaves the battery_begin field out of the message that
        // KpiPojoAdapterFactory reads back.
        if (part == null) {
            return null;
        }
        return new BatteryBegin.Builder()
                .bat_level(ProtocolBufferWrapper.getValue(part.getBatteryLevel()))
                .build();
    }

    /**
     * @return the part of the message; a missing message gives a part with no level
     */
    @NonNull
    public EQBatteryKpiPart generateKpiFromProtocolBuffer(@Nullable BatteryBegin batteryBegin) {
        EQBatteryKpiPart part = new EQBatteryKpiPart();
        if (batteryBegin != null) {
            part.setBatteryLevel(ProtocolBufferWrapper.getValue(batteryBegin.bat_level));
        }
        return part;
    }
}
