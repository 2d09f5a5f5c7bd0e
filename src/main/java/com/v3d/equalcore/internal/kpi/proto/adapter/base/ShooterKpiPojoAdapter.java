/*
 * Encodes a shooter KPI as the base message plus an mscore that wraps the score module and the
 * shooter part. Decoding fills the base values through KpiPojoAdapterFactory.fillKpiBase, then
 * rebuilds the part. The two static helpers have package access so that ScoringKpiPojoAdapter
 * writes and reads the mscore the same way.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiBasePojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiPojoAdapterFactory;
import com.v3d.equalcore.internal.kpi.proto.adapter.KpiProtoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.ShooterPartPojoAdapter;

import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.Mscore;

/**
 * The adapter for {@link ShooterKpi}: the base KPI with its shooter part in an mscore.
 */
public class ShooterKpiPojoAdapter implements KpiProtoAdapter<ShooterKpi, Kpi> {

    @NonNull
    @Override
    public Kpi generateProtocolBufferFromKpi(@NonNull ShooterKpi kpi) {
        return new KpiBasePojoAdapter().generateProtocolBufferFromKpi(kpi).newBuilder()
                .mscore(generateMscore(kpi.getShooterKpiPart()))
                .build();
    }

    @NonNull
    @Override
    public ShooterKpi generateKpiFromProtocolBuffer(@NonNull Kpi proto, @Nullable Integer userId) {
        ShooterKpi kpi = KpiPojoAdapterFactory.fillKpiBase(new ShooterKpi(), proto);
        kpi.setShooterKpiPart(generateShooterKpiPart(proto.mscore));
        return kpi;
    }

    /**
     * @return the mscore of a shooter part: its score module and the part itself
     */
    @Nullable
    static Mscore generateMscore(@Nullable ShooterKpiPart part) {
        // No part means no mscore, so the message is built without that field.
        if (part == null) {
            return null;
        }
        return new Mscore.Builder()
                .mscore_module(ProtocolBufferWrapper.getValue(part.getScoreModule()))
                .shooter(new ShooterPartPojoAdapter().generateProtocolBufferFromKpi(part))
                .build();
    }

    @NonNull
    static ShooterKpiPart generateShooterKpiPart(@Nullable Mscore mscore) {
        // A missing mscore still passes null to the part adapter, which returns the part this
        // method treats as non-null.
        ShooterKpiPart part = new ShooterPartPojoAdapter().generateKpiFromProtocolBuffer(mscore != null ? mscore.shooter : null);
        if (mscore != null) {
            // The score module is set only when an mscore is present; otherwise the part keeps
            // whatever value the adapter gave it.
            part.setScoreModule(ProtocolBufferWrapper.getValue(mscore.mscore_module));
        }
        return part;
    }
}
