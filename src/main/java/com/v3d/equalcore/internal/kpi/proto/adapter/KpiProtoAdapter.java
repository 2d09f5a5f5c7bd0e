/*
 * Two-way contract between a KPI type and its message: encoding takes only the KPI, while decoding
 * also receives an optional user id that implementations may use or ignore.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Converts a KPI (or a KPI part) to its protocol buffer message and back.
 *
 * @param <K> the KPI type
 * @param <P> the protocol buffer message type
 */
public interface KpiProtoAdapter<K, P> {

    @NonNull
    P generateProtocolBufferFromKpi(@NonNull K kpi);

    @NonNull
    K generateKpiFromProtocolBuffer(@NonNull P proto, @Nullable Integer userId);
}
