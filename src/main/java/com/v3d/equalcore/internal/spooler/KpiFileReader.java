/*
 * Reads spooled kpi files into protobuf Kpi messages and stamps each with the spooler id, the
 * cluster id and, when set, a group id and an advertising id. readKpis walks the candidate list in
 * order, decoding each file through readKpi and enriching it through withIds. It returns two
 * index-aligned lists: the kpis read and the files they came from, so the caller can delete
 * exactly those files. The advertising id is fetched once per readKpis call, and only when the
 * anonymous filter allows it.
 */
package com.v3d.equalcore.internal.spooler;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.advertising.AdvertisingIdHelper;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;

import fr.v3d.model.proto.Kpi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ContextWrapper so the reader itself can be passed as the Context when the advertising id
 * is fetched.
 */
public class KpiFileReader extends ContextWrapper {
    @Nullable
    private final String spoolerId;

    @Nullable
    private final String clusterId;

    @Nullable
    private final Integer groupId;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final AdvertisingIdHelper advertisingIdHelper;

    KpiFileReader(@NonNull Context baseContext,
                  @Nullable String spoolerId,
                  @Nullable String clusterId,
                  @Nullable Integer groupId,
                  @NonNull KpiAnonymousFilter anonymousFilter) {

        super(baseContext);

        this.spoolerId = spoolerId;
        this.clusterId = clusterId;
        this.groupId = groupId;
        this.anonymousFilter = anonymousFilter;
        this.advertisingIdHelper = new AdvertisingIdHelper();
    }

    @NonNull
    Pair<List<Kpi>, List<File>> readKpis(@NonNull List<File> candidateFiles) {
        List<Kpi> collectedKpis = new ArrayList<>(candidateFiles.size());
        List<File> collectedFiles = new ArrayList<>(candidateFiles.size());

        // Without a spooler id nothing is read and both lists come back empty, which the caller
        // treats as a batch to discard.
        if (!hasSpoolerId()) {
            return new Pair<>(collectedKpis, collectedFiles);
        }

        @Nullable String advertisingId = null;

        if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.ADVERTISING_ID)) {
            // Only read the advertising ID if it is not anonymous
            advertisingId = advertisingIdHelper.getAdvertisingId(this);
        }

        for (File candidate : candidateFiles) {
            Kpi kpi = readKpi(candidate);
            // Files that fail to decode are left out of both lists, so the caller does not delete
            // them along with this batch.
            if (kpi != null) {
                kpi = withIds(kpi, advertisingId);
                collectedKpis.add(kpi);
                collectedFiles.add(candidate);

                // Boot kpis are treated individually so we stop here
                if (kpi.boot != null) {
                    // Returning here leaves later candidates untouched: with files A, B (boot) and
                    // C, the result is [A, B] and C is read on a later call.
                    return new Pair<>(collectedKpis, collectedFiles);
                }
            }
        }

        return new Pair<>(collectedKpis, collectedFiles);
    }

    @NonNull
    Kpi withIds(@NonNull Kpi kpi, @Nullable String advertisingId) {
        // Set the information for the kpi
        Kpi.Builder builder = kpi.newBuilder();
        // The group id and advertising id are only set when present, while the spooler and cluster
        // ids are always passed through, even if null.
        if (groupId != null) {
            builder.group_id(ProtocolBufferWrapper.getValue(groupId));
        }

        if (advertisingId != null) {
            builder.advertising_id(ProtocolBufferWrapper.getValue(advertisingId));
        }

        return builder.v3d_id(ProtocolBufferWrapper.getValue(spoolerId)).cluster_id(ProtocolBufferWrapper.getValue(clusterId)).build();
    }

    @Nullable
    Kpi readKpi(File kpiFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(kpiFile);
            // Any IOException from opening or decoding is logged and turns into a null result; the
            // stream is closed in finally either way.
            return Kpi.ADAPTER.decode(fis);
        } catch (IOException e) {
            EQLog.e("ACME-EQ-SPOOLER", e.getLocalizedMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }

        return null;
    }

    private boolean hasSpoolerId() {
        return spoolerId != null;
    }
}
