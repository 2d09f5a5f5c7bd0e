/*
 * Maps the device information part of a KPI to the DeviceInformation message and back, carrying
 * only whether the part is there. A non-null part gives a message built with no fields set, and a
 * null part gives null.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.DeviceInformationKpiPart;

import fr.v3d.model.proto.DeviceInformation;

/**
 * Converts the device information part of a KPI to its protocol buffer message and back.
 */
public class DeviceInformationPojoAdapter {

    /**
     * @return the message of the part, null when there is no part
     */
    @Nullable
    public DeviceInformation generateProtocolBufferFromKpi(@Nullable DeviceInformationKpiPart part) {
        return part != null ? new DeviceInformation.Builder().build() : null;
    }

    /**
     * Always returns a new part, whatever message it is given, including null.
     */
    @NonNull
    public DeviceInformationKpiPart generateKpiFromProtocolBuffer(@Nullable DeviceInformation deviceInformation) {
        return new DeviceInformationKpiPart();
    }
}
