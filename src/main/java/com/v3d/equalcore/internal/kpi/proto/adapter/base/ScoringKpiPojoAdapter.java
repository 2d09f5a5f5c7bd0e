/*
 * Encodes a scoring KPI as the base message plus an mscore built from its shooter part. It reuses
 * ShooterKpiPojoAdapter's static helpers, so scoring and shooter messages share one mscore layout.
 * Decoding fills the base values first, then rebuilds the shooter part.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiBasePojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiPojoAdapterFactory;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiProtoAdapter;

import fr.v3d.model.proto.Kpi;

/**
 * The adapter for {@link ScoringKpi}: the base KPI with its shooter part in an mscore, as the
 * shooter KPI.
 */
public class ScoringKpiPojoAdapter implements KpiProtoAdapter<ScoringKpi, Kpi> {

    @NonNull
    @Override
    public Kpi generateProtocolBufferFromKpi(@NonNull ScoringKpi kpi) {
        // The base adapter produces the common fields, and newBuilder copies them so only the
        // mscore is added.
        return new KpiBasePojoAdapter().generateProtocolBufferFromKpi(kpi).newBuilder()
                .mscore(ShooterKpiPojoAdapter.generateMscore(kpi.getShooterKpiPart()))
                .build();
    }

    @NonNull
    @Override
    public ScoringKpi generateKpiFromProtocolBuffer(@NonNull Kpi proto, @Nullable Integer userId) {
        ScoringKpi kpi = KpiPojoAdapterFactory.fillKpiBase(new ScoringKpi(), proto);
        // Decoding always produces a shooter part, even when the message has no mscore.
        kpi.setShooterKpiPart(ShooterKpiPojoAdapter.generateShooterKpiPart(proto.mscore));
        return kpi;
    }
}
