/*
 * Contract for converting one kind of KPI formatter to and from a JSON object; fromJson may return
 * null for invalid input.
 */
package com.v3d.equalcore.internal.serializer.timebasedmonitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.format.KpiFormatter;

import org.json.JSONObject;

public interface TimeBasedMonitoringEntitySerializer<T extends KpiFormatter> {

    @NonNull
    JSONObject toJson(@NonNull T kpiFormatter);

    @Nullable
    T fromJson(JSONObject jsonEntity);
}
